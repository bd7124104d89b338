// Stand-in for GeckoLib 4: the baked models by .geo resource; empty, since the mod's .geo files (art) are not shipped.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;

public final class GeckoLibCache {
    private static final Map<ResourceLocation, BakedGeoModel> BAKED_MODELS = new HashMap<>();

    private GeckoLibCache() {}

    /** Filled by whoever loads .geo files (nothing does here); keyed by the model's resource path. */
    public static Map<ResourceLocation, BakedGeoModel> getBakedModels() {
        return BAKED_MODELS;
    }
}
