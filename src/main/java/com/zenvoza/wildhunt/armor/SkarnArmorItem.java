/*
 * Gives the Skarn set its armor material and its worn renderer; the renderer is made on the
 * client, once per provider, on first request.
 */
package com.zenvoza.wildhunt.armor;

import com.zenvoza.wildhunt.client.renderer.SkarnArmorRenderer;
import com.zenvoza.wildhunt.registry.ModArmorMaterials;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** A piece of the Skarn armor set. */
public class SkarnArmorItem extends GeoArmorItem {

    public SkarnArmorItem(Type type, Properties properties) {
        super(ModArmorMaterials.SKARN, type, properties);
    }

    @Override
    protected GeoArmorRenderer<?> newRenderer() {
        return new SkarnArmorRenderer();
    }
}
