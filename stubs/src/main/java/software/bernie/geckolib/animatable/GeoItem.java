// Stand-in for GeckoLib 4: an animated item; one manager per rendered stack, renderers supplied through createGeoRenderer.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** Hands the item's renderers to GeckoLib; called once per item on the client. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }

    /** Items have no tick counter of their own: they run on a 20-per-second clock. */
    @Override
    default double getTick(Object object) {
        return System.nanoTime() / 50_000_000.0;
    }
}
