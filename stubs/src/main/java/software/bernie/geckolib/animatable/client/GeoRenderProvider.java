// Stand-in for GeckoLib 4: GeoRenderProvider.
package software.bernie.geckolib.animatable.client;

public interface GeoRenderProvider {
}
