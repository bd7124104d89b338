// Stand-in for GeckoLib 4: AnimationState.
package software.bernie.geckolib.animation;

public class AnimationState<T extends software.bernie.geckolib.animatable.GeoAnimatable> {
}
