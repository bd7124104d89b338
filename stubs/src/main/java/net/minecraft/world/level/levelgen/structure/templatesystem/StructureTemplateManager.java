// Stand-in for Minecraft 1.21.1: structure templates by id. Templates are level data the mod does not ship,
// so get() is empty unless a template was stored here.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return Optional.ofNullable(templates.get(id));
    }

    /** The stored template, or a new empty one stored under the id (as a structure block's save would). */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        return templates.computeIfAbsent(id, k -> new StructureTemplate());
    }
}
