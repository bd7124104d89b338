// Stand-in for Minecraft 1.21.1: which loot parameters a kind of roll requires and allows.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> allowed;

    /**
     * This constructor is public here, while Minecraft builds these sets through
     * LootContextParamSet.Builder.
     */
    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        java.util.Set<LootContextParam<?>> all = new java.util.HashSet<>(required);
        all.addAll(optional);
        this.allowed = Set.copyOf(all);
    }

    public Set<LootContextParam<?>> getRequired() { return required; }

    public Set<LootContextParam<?>> getAllowed() { return allowed; }
}
