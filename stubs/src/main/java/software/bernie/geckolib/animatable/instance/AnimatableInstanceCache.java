// Stand-in for GeckoLib 4: AnimatableInstanceCache.
package software.bernie.geckolib.animatable.instance;

public abstract class AnimatableInstanceCache {
}
