// Stand-in for GeckoLib 4: AnimatableManager.
package software.bernie.geckolib.animation;

public class AnimatableManager<T extends software.bernie.geckolib.animatable.GeoAnimatable> {
    public record ControllerRegistrar(java.util.List<AnimationController<? extends software.bernie.geckolib.animatable.GeoAnimatable>> controllers) {}
}
