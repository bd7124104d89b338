// Stand-in for NeoForge 21.1: fired when a stack's attribute modifiers are gathered; starts from the stack's own and listeners add (or remove) modifiers for slot groups.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class ItemAttributeModifierEvent extends net.neoforged.bus.api.Event {
    private final ItemStack stack;
    private final ItemAttributeModifiers defaultModifiers;
    private final List<ItemAttributeModifiers.Entry> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaultModifiers) {
        this.stack = stack;
        this.defaultModifiers = defaultModifiers;
        this.modifiers = new ArrayList<>(defaultModifiers.modifiers());
    }

    public ItemStack getItemStack() { return stack; }

    /** Adds the modifier unless one with the same id is already there for that attribute. */
    public boolean addModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        for (ItemAttributeModifiers.Entry e : modifiers) {
            if (e.attribute().equals(attribute) && e.modifier().id().equals(modifier.id())) return false;
        }
        return modifiers.add(new ItemAttributeModifiers.Entry(attribute, modifier, slot));
    }

    public List<ItemAttributeModifiers.Entry> getModifiers() { return modifiers; }

    /** The gathered modifiers, as the stack then reports them. */
    public ItemAttributeModifiers build() {
        return new ItemAttributeModifiers(List.copyOf(modifiers), defaultModifiers.showInTooltip());
    }
}
