/*
 * Gives the Vorrath set its armor material and its worn renderer; GeoArmorItem builds it lazily,
 * when the client first asks to draw.
 */
package com.zenvoza.wildhunt.armor;

import com.zenvoza.wildhunt.client.renderer.VorrathArmorRenderer;
import com.zenvoza.wildhunt.registry.ModArmorMaterials;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** A piece of the Vorrath armor set. */
public class VorrathArmorItem extends GeoArmorItem {

    public VorrathArmorItem(Type type, Properties properties) {
        super(ModArmorMaterials.VORRATH, type, properties);
    }

    @Override
    protected GeoArmorRenderer<?> newRenderer() {
        return new VorrathArmorRenderer();
    }
}
