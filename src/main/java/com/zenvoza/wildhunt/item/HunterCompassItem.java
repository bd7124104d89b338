package com.zenvoza.wildhunt.item;

import net.minecraft.world.item.Item;

/** Handed out with a hunt and taken back at its end; the client points its needle at the hunt's target. */
public class HunterCompassItem extends Item {

    public HunterCompassItem(Properties properties) {
        super(properties);
    }
}
