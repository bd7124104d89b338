// Stand-in for GeckoLib 4: GeoRenderLayer.
package software.bernie.geckolib.renderer.layer;

public abstract class GeoRenderLayer<T extends software.bernie.geckolib.animatable.GeoAnimatable> {
}
