// Stand-in for GeckoLib 4: AnimationController.
package software.bernie.geckolib.animation;

public class AnimationController<T extends software.bernie.geckolib.animatable.GeoAnimatable> {
}
