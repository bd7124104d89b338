// Stand-in for Minecraft 1.21.1: an element of a jigsaw template pool (here: single templates), with its codec.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class StructurePoolElement {
    /** Encodes an element as {element_type, location, projection}; decodes single pool elements. */
    public static final Codec<StructurePoolElement> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, StructurePoolElement input) {
            // Only single elements encode, and without the processors field Minecraft writes.
            if (!(input instanceof SinglePoolElement single)) {
                return DataResult.error(() -> "Unknown pool element " + input);
            }
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("element_type"), ops.createString("minecraft:single_pool_element"));
            map.put(ops.createString("location"), ops.createString(single.getTemplateLocation().toString()));
            map.put(ops.createString("projection"), ops.createString(single.getProjection().getName()));
            return DataResult.success(ops.createMap(map));
        }

        @Override
        public <T> DataResult<StructurePoolElement> parse(DynamicOps<T> ops, T input) {
            // element_type is never read, so any map with a location decodes as a single element;
            // Minecraft dispatches on element_type.
            return ops.get(input, "location").flatMap(ops::getStringValue).flatMap(location -> {
                ResourceLocation id = ResourceLocation.tryParse(location);
                if (id == null) return DataResult.error(() -> "Bad template location " + location);
                // A missing projection becomes RIGID, where Minecraft's codec requires the field.
                StructureTemplatePool.Projection projection = ops.get(input, "projection").flatMap(ops::getStringValue)
                        .result().map(StructureTemplatePool.Projection::byName).orElse(StructureTemplatePool.Projection.RIGID);
                return DataResult.success(new SinglePoolElement(id, projection));
            });
        }
    };

    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public StructureTemplatePool.Projection getProjection() { return projection; }

    public abstract BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos pos, Rotation rotation);

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(String id) {
        return projection -> new SinglePoolElement(ResourceLocation.parse(id), projection);
    }
}
