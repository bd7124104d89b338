package com.zenvoza.wildhunt.item;

import com.zenvoza.wildhunt.combat.AmmoType;

import net.minecraft.world.item.Item;

/** Bowgun shells of one ammo type; BowgunCombat loads and spends them. */
public class BowgunAmmoItem extends Item {
    private final AmmoType type;

    public BowgunAmmoItem(Properties properties, AmmoType type) {
        super(properties);
        this.type = type;
    }

    public AmmoType type() {
        return type;
    }
}
