// Stand-in for Minecraft 1.21.1: ItemAttributeModifiers.
package net.minecraft.world.item.component;

public record ItemAttributeModifiers(java.util.List<ItemAttributeModifiers.Entry> modifiers, boolean showInTooltip) {
    public record Entry(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier modifier, net.minecraft.world.entity.EquipmentSlotGroup slot) {}
}
