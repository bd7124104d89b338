/*
 * Gives the Kharzul set its armor material and its worn renderer; the shared base class builds
 * that renderer lazily, the first time the client asks.
 */
package com.zenvoza.wildhunt.armor;

import com.zenvoza.wildhunt.client.renderer.KharzulArmorRenderer;
import com.zenvoza.wildhunt.registry.ModArmorMaterials;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** A piece of the Kharzul armor set. */
public class KharzulArmorItem extends GeoArmorItem {

    public KharzulArmorItem(Type type, Properties properties) {
        super(ModArmorMaterials.KHARZUL, type, properties);
    }

    @Override
    protected GeoArmorRenderer<?> newRenderer() {
        return new KharzulArmorRenderer();
    }
}
