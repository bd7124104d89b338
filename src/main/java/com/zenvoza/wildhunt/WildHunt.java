/*
 * Serves as the mod entry point, which the loader builds with the mod's event bus and container.
 * It attaches each deferred register to that bus and adds the listener for entity attributes. It
 * then registers the client and server config specs.
 */
package com.zenvoza.wildhunt;

import com.zenvoza.wildhunt.hall.KeepExistingProcessor;
import com.zenvoza.wildhunt.registry.ModArmorMaterials;
import com.zenvoza.wildhunt.registry.ModAttachments;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModCreativeTabs;
import com.zenvoza.wildhunt.registry.ModDataComponents;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(WildHunt.MODID)
public class WildHunt {
    public static final String MODID = "wildhunt";
    public static final Logger LOGGER = LoggerFactory.getLogger("WildHunt");

    public WildHunt(IEventBus modEventBus, ModContainer modContainer) {
        // Deferred registers only collect entries until the bus fires its registration events, so
        // each one must be attached here during construction, or its entries are never registered.
        ModBlocks.BLOCKS.register(modEventBus);
        KeepExistingProcessor.PROCESSORS.register(modEventBus);
        ModArmorMaterials.ARMOR_MATERIALS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModSounds.SOUNDS.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ModAttachments.ATTACHMENTS.register(modEventBus);
        ModDataComponents.COMPONENTS.register(modEventBus);
        // Entity types that need attributes get them when this mod-bus event fires.
        modEventBus.addListener(ModEntities::onEntityAttributeCreation);
        // Presentation settings are client-only; tuning values are server-side.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        LOGGER.info("Wild Hunt loaded. The hunt begins.");
    }
}
