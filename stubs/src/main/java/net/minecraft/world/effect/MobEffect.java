// Stand-in for Minecraft 1.21.1: MobEffect: an effect kind with its periodic tick and the attribute modifiers it applies.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private record Template(ResourceLocation id, double amount, AttributeModifier.Operation operation) {}

    private final int color;
    private final Map<Holder<Attribute>, Template> modifiers = new LinkedHashMap<>();

    /**
     * No category argument here; Minecraft's MobEffect constructor also takes a beneficial,
     * harmful or neutral category.
     */
    public MobEffect(int color) {
        this.color = color;
    }

    public int getColor() { return color; }

    public MobEffect addAttributeModifier(Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new Template(id, amount, operation));
        return this;
    }

    /** Applies the effect once; false removes it. */
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }

    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }

    public void onEffectStarted(LivingEntity entity, int amplifier) {}

    public void addAttributeModifiers(AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, t) -> {
            AttributeInstance inst = map.getInstance(attribute);
            if (inst == null) return;
            inst.removeModifier(t.id());
            inst.addTransientModifier(new AttributeModifier(t.id(), t.amount() * (amplifier + 1), t.operation()));
        });
    }

    public void removeAttributeModifiers(AttributeMap map) {
        modifiers.forEach((attribute, t) -> {
            AttributeInstance inst = map.getInstance(attribute);
            if (inst != null) inst.removeModifier(t.id());
        });
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        return "effect." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }
}
