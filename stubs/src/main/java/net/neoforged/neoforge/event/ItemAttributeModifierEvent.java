// Stand-in for NeoForge 21.1: fired when a stack's attribute modifiers are worked out; listeners add modifiers for slot groups.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;

public class ItemAttributeModifierEvent extends net.neoforged.bus.api.Event {
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {}

    private final ItemStack stack;
    private final List<Entry> modifiers = new ArrayList<>();

    public ItemAttributeModifierEvent(ItemStack stack) {
        this.stack = stack;
    }

    public ItemStack getItemStack() { return stack; }

    /** Adds the modifier unless one with the same id is already there for that attribute. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (Entry e : modifiers) {
            if (e.attribute().equals(attribute) && e.modifier().id().equals(modifier.id())) return false;
        }
        return modifiers.add(new Entry(attribute, modifier, slot));
    }

    /** The modifiers listeners added, for the host to apply on top of the stack's defaults. */
    public List<Entry> getModifiers() { return modifiers; }
}
