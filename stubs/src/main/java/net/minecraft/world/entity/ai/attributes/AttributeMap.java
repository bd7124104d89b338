// Stand-in for Minecraft 1.21.1: AttributeMap: the live attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new LinkedHashMap<>();
    private final AttributeSupplier supplier;

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        // The no-op dirty callback means changes to an instance are recorded nowhere. The game's
        // map passes its own callback, which collects changed attributes so they can be synced to
        // clients.
        return instances.computeIfAbsent(attribute, a -> supplier.createInstance(i -> {}, a));
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return instances.get(attribute) != null || supplier.hasAttribute(attribute);
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.getValue() : supplier.getValue(attribute);
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance inst = instances.get(attribute);
        return inst != null ? inst.getBaseValue() : supplier.getBaseValue(attribute);
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (AttributeInstance inst : instances.values()) {
            if (inst == null) continue;
            CompoundTag tag = inst.save();
            tag.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(inst.getAttribute().value()).toString());
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) continue;
            BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
                AttributeInstance inst = getInstance(holder);
                if (inst != null) inst.load(tag);
            });
        }
    }

}
