// Stand-in for GeckoLib 4: RawAnimation.
package software.bernie.geckolib.animation;

public final class RawAnimation {
}
