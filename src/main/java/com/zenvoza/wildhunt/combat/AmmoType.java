/*
 * Lists the bowgun ammo kinds, each with fixed firing numbers, its registered ammo item and a
 * translation key built from its short key; byIndex maps any integer onto a kind by wrapping
 * around.
 */
package com.zenvoza.wildhunt.combat;

import com.zenvoza.wildhunt.registry.ModItems;

import net.minecraft.world.item.Item;

/** Bowgun ammo types and their firing stats. */
public enum AmmoType {
    /**
     * Arguments are key, clip size, fire ticks, damage multiplier, pierce count and pellets;
     * SPREAD fires 5 pellets at 0.45 each.
     */
    NORMAL("normal", 6, 6, 1.0f, 1, 1),
    PIERCE("pierce", 4, 12, 0.8f, 3, 1),
    SPREAD("spread", 3, 10, 0.45f, 1, 5),
    CLUSTER("cluster", 2, 16, 2.4f, 1, 1),
    STICKY("sticky", 3, 14, 1.6f, 1, 1);

    public final String key;
    public final int clipSize;
    public final int fireTicks;
    public final float damageMult;
    public final int pierceCount;
    public final int pellets;

    AmmoType(String key, int clipSize, int fireTicks, float damageMult, int pierceCount, int pellets) {
        this.key = key;
        this.clipSize = clipSize;
        this.fireTicks = fireTicks;
        this.damageMult = damageMult;
        this.pierceCount = pierceCount;
        this.pellets = pellets;
    }

    public Item item() {
        return switch (this) {
            case NORMAL -> ModItems.BOWGUN_AMMO_NORMAL.get();
            case PIERCE -> ModItems.BOWGUN_AMMO_PIERCE.get();
            case SPREAD -> ModItems.BOWGUN_AMMO_SPREAD.get();
            case CLUSTER -> ModItems.BOWGUN_AMMO_CLUSTER.get();
            case STICKY -> ModItems.BOWGUN_AMMO_STICKY.get();
        };
    }

    public String nameKey() {
        // SPREAD gives item.wildhunt.bowgun_ammo_spread.
        return "item.wildhunt.bowgun_ammo_" + key;
    }

    public static AmmoType byIndex(int index) {
        AmmoType[] values = values();
        // floorMod keeps negatives in range: with five kinds, -1 gives STICKY and 5 wraps to
        // NORMAL.
        return values[Math.floorMod(index, values.length)];
    }
}
