/*
 * Gives the Ashfang set its armor material and its worn renderer; GeoArmorItem asks newRenderer
 * once per render provider, on the first client request.
 */
package com.zenvoza.wildhunt.armor;

import com.zenvoza.wildhunt.client.renderer.AshfangArmorRenderer;
import com.zenvoza.wildhunt.registry.ModArmorMaterials;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** A piece of the Ashfang armor set. */
public class AshfangArmorItem extends GeoArmorItem {

    public AshfangArmorItem(Type type, Properties properties) {
        super(ModArmorMaterials.ASHFANG, type, properties);
    }

    @Override
    protected GeoArmorRenderer<?> newRenderer() {
        return new AshfangArmorRenderer();
    }
}
