// Stand-in for Minecraft 1.21.1: BakedModel, a resolved item/block model; here only its display transforms.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.model.ItemTransforms;

public interface BakedModel {
    ItemTransforms getTransforms();
}
