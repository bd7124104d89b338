// Stand-in for Minecraft 1.21.1: a pool element that places one structure template.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class SinglePoolElement extends StructurePoolElement {
    private final ResourceLocation template;

    /**
     * Carries no processor list or liquid settings, unlike Minecraft's element.
     */
    protected SinglePoolElement(ResourceLocation template, StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
    }

    public ResourceLocation getTemplateLocation() { return template; }

    @Override
    public BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos pos, Rotation rotation) {
        return templates.getOrCreate(template).getBoundingBox(new StructurePlaceSettings().setRotation(rotation), pos);
    }

    @Override
    public String toString() { return "Single[Left[" + template + "]]"; }
}
