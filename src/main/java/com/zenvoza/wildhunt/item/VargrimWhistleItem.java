package com.zenvoza.wildhunt.item;

import net.minecraft.world.item.Item;

/** The companion answers the whistle (V key, companion screen) only while it is in the inventory. */
public class VargrimWhistleItem extends Item {

    public VargrimWhistleItem(Properties properties) {
        super(properties);
    }
}
