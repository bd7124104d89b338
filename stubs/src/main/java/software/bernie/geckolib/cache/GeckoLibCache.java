// Stand-in for GeckoLib 4: GeckoLibCache.
package software.bernie.geckolib.cache;

public final class GeckoLibCache {
}
