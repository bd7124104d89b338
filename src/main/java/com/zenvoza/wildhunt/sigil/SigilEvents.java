package com.zenvoza.wildhunt.sigil;

import com.zenvoza.wildhunt.network.SigilsPayload;
import com.zenvoza.wildhunt.registry.ModDataComponents;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "wildhunt")
public final class SigilEvents {
    private SigilEvents() {}

    /** Sends every definition and the socket table to the players being synced. */
    @SubscribeEvent
    public static void onDatapackSync(OnDatapackSyncEvent event) {
        // Definitions go in the order from Sigils.all(): by grade, then by id.
        var payload = new SigilsPayload(new ArrayList<>(Sigils.all()), Sigils.socketTable());
        event.getRelevantPlayers().forEach(p -> PacketDistributor.sendToPlayer(p, payload));
    }

    /**
     * Turns the traits socketed into a stack into attribute modifiers for the
     * slot it is worn or held in, recomputed from the current sockets each time.
     */
    @SubscribeEvent
    public static void onItemAttributes(ItemAttributeModifierEvent event) {
        var stack = event.getItemStack();
        // setSocket removes this component once every socket is empty, so its presence means at
        // least one socket is filled.
        if (!stack.has(ModDataComponents.SOCKETS.get())) return; // nothing socketed

        EquipmentSlotGroup group;
        String slotName;
        // Armour is checked first, so armour goes to its own slot group.
        if (stack.getItem() instanceof ArmorItem armor) {
            var slot = armor.getEquipmentSlot();
            group = EquipmentSlotGroup.bySlot(slot);
            slotName = slot.getName();
        } else if (Sigils.isWeapon(stack)) {
            group = EquipmentSlotGroup.MAINHAND;
            slotName = "hand";
        } else {
            return;
        }

        var loadout = Loadout.of(stack);
        for (var stat : Stat.values()) {
            // Stats without an attribute or operation give no modifier here.
            if (stat.attribute() == null || stat.operation() == null) continue;
            float amount = loadout.get(stat);
            if (amount == 0f) continue;
            // One id per stat and slot.
            var id = ResourceLocation.fromNamespaceAndPath("wildhunt", "sigil_" + stat.key() + "_" + slotName);
            event.addModifier(stat.attribute(),
                    new AttributeModifier(id, amount * stat.scale(), stat.operation()),
                    group);
        }
    }
}
