// Stand-in for GeckoLib 4: GeoRenderer.
package software.bernie.geckolib.renderer;

public interface GeoRenderer<T extends software.bernie.geckolib.animatable.GeoAnimatable> {
}
