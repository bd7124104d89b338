/*
 * Gives the Maegroth set its armor material and its worn renderer; GeoArmorItem calls newRenderer
 * only once per provider, when the first draw is requested.
 */
package com.zenvoza.wildhunt.armor;

import com.zenvoza.wildhunt.client.renderer.MaegrothArmorRenderer;
import com.zenvoza.wildhunt.registry.ModArmorMaterials;

import software.bernie.geckolib.renderer.GeoArmorRenderer;

/** A piece of the Maegroth armor set. */
public class MaegrothArmorItem extends GeoArmorItem {

    public MaegrothArmorItem(Type type, Properties properties) {
        super(ModArmorMaterials.MAEGROTH, type, properties);
    }

    @Override
    protected GeoArmorRenderer<?> newRenderer() {
        return new MaegrothArmorRenderer();
    }
}
