// Stand-in for GeckoLib 4: the client renderers of a GeoItem, collected once per item from createGeoRenderer.
package software.bernie.geckolib.animatable.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {};

    @Nullable
    default BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
        return null;
    }

    /** The worn model for an armor piece, or null when the item has none. */
    @Nullable
    default <T extends LivingEntity> HumanoidModel<?> getGeoArmorRenderer(@Nullable T livingEntity, ItemStack itemStack,
                                                                        @Nullable EquipmentSlot equipmentSlot,
                                                                        @Nullable HumanoidModel<T> original) {
        return null;
    }

    /** The provider the item handed over in createGeoRenderer, or DEFAULT (no renderers). */
    static GeoRenderProvider of(Item item) {
        return Providers.BY_ITEM.computeIfAbsent(item, i -> {
            GeoRenderProvider[] found = {DEFAULT};
            if (i instanceof GeoItem geoItem) geoItem.createGeoRenderer(p -> found[0] = p);
            return found[0];
        });
    }

    final class Providers {
        private static final Map<Item, GeoRenderProvider> BY_ITEM = new HashMap<>();

        private Providers() {}
    }
}
