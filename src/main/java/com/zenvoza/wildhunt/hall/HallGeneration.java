package com.zenvoza.wildhunt.hall;

import com.zenvoza.wildhunt.WildHunt;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * The Guild Hall main building generations, each with its record version and
 * template, and the means to tell one apart from another.
 */
public enum HallGeneration {

    /** The starting building (template {@code wildhunt:guild_hall}). */
    FIRST_HALL(1, "guild_hall"),

    /** The HQ building (template {@code wildhunt:guild_hall_main_v2}). */
    HEADQUARTERS(2, "guild_hall_main_v2");

    /**
     * Where the hall's anchor sits relative to the HQ piece's position in a hall
     * that built its garden, under the default ({@code Rotation.NONE}) placement.
     */
    public static final BlockPos HQ_ORIGIN = new BlockPos(17, 0, 22);

    /** The same offset in a hall that never built its garden. */
    private static final BlockPos HQ_ORIGIN_NO_GARDEN = new BlockPos(1, 0, 22);

    /** The longer horizontal span at which the HQ piece is taken to hold its garden. */
    private static final int HQ_WIDTH_WITH_GARDEN = 59;
    /** The shorter horizontal span at which a garden-bearing HQ also holds its training yard. */
    private static final int HQ_DEPTH_WITH_YARD = 55;
    /** The height at which an HQ with a training yard also holds its kennel. */
    private static final int HQ_HEIGHT_WITH_KENNEL = 29;
    /** The shorter horizontal span at which an HQ with a kennel also holds its habitat. */
    private static final int HQ_SIZE_WITH_HABITAT = 67;

    /** The first hall's height; a taller unnamed piece is taken as the HQ. */
    private static final int FIRST_HALL_HEIGHT = 13;

    private final int version;
    private final ResourceLocation template;

    HallGeneration(int version, String template) {
        this.version = version;
        this.template = ResourceLocation.fromNamespaceAndPath("wildhunt", template);
    }

    /** The version number a hall of this generation records. */
    public int version() {
        return version;
    }

    /** The main building's template. */
    public ResourceLocation template() {
        return template;
    }

    /** The generation that recorded this version, or null for an unknown one. */
    @Nullable
    public static HallGeneration byVersion(int version) {
        for (HallGeneration g : values()) {
            if (g.version == version) {
                return g;
            }
        }
        return null;
    }

    /** Frame-local boxes of the main building that no plot reserve may reach. */
    public List<BoundingBox> protectedFrameBoxes() {
        return switch (this) {
            // Bounding boxes are inclusive, so a height of 13 covers y 0 to 12.
            case FIRST_HALL -> List.of(new BoundingBox(0, 0, 0, 20, FIRST_HALL_HEIGHT - 1, 16));
            case HEADQUARTERS -> List.of(
                    new BoundingBox(-1, 0, -22, 22, 28, 18),
                    new BoundingBox(-2, 0, 6, -2, 6, 13),
                    new BoundingBox(-12, 0, 17, -3, 6, 19),
                    new BoundingBox(23, 0, 18, 33, 1, 18));
        };
    }

    /** What {@link #identify} says about one existing hall. */
    public record Identified(HallGeneration generation, BlockPos anchor, BoundingBox mainBox,
                             Set<HallPlot> builtIn, BlockPos corner) {
    }

    /**
     * Work out which generation built a hall from its main pool piece, and
     * which plots are already built into it.
     *
     * <p>The template the piece names decides the generation; a piece naming no
     * known template is taken by its height, with a warning.
     */
    @Nullable
    public static Identified identify(PoolElementStructurePiece piece) {
        ResourceLocation template = templateOf(piece.getElement());
        BoundingBox box = piece.getBoundingBox();

        HallGeneration gen = null;
        // There is no break, so if two generations named the same template the later one would
        // win. Templates must stay distinct.
        for (HallGeneration g : values()) {
            if (g.template.equals(template)) {
                gen = g;
            }
        }
        if (gen == null) {
            // Anything taller than 13 blocks is taken as the HQ.
            gen = box.getYSpan() > FIRST_HALL_HEIGHT ? HEADQUARTERS : FIRST_HALL;
            WildHunt.LOGGER.warn("Guild Hall piece at {} names template {}; taken as {} by its size",
                    piece.getPosition(), template, gen);
        }

        // A first hall has no built-in plots, and its anchor and corner are both the piece
        // position.
        if (gen == FIRST_HALL) {
            return new Identified(gen, piece.getPosition(), box, EnumSet.noneOf(HallPlot.class),
                    piece.getPosition());
        }

        // Which HQ plots are built in, told by the piece's size; each one
        // requires the one before it.
        boolean garden = Math.max(box.getXSpan(), box.getZSpan()) >= HQ_WIDTH_WITH_GARDEN;
        boolean yard = garden && Math.min(box.getXSpan(), box.getZSpan()) >= HQ_DEPTH_WITH_YARD;
        boolean kennel = yard && box.getYSpan() >= HQ_HEIGHT_WITH_KENNEL;
        boolean habitat = kennel && Math.min(box.getXSpan(), box.getZSpan()) >= HQ_SIZE_WITH_HABITAT;
        // Every HQ has its canteen built in.
        Set<HallPlot> builtIn = EnumSet.of(HallPlot.CANTEEN);
        if (garden) {
            builtIn.add(HallPlot.GARDEN);
        }
        if (yard) {
            builtIn.add(HallPlot.TRAINING_YARD);
        }
        if (kennel) {
            builtIn.add(HallPlot.KENNEL);
        }
        if (habitat) {
            builtIn.add(HallPlot.HABITAT);
        }

        // The anchor, offset from the piece's position by the origin turned
        // with the piece.
        BlockPos origin = piece.getPosition().offset(StructureTemplate.transform(
                garden ? HQ_ORIGIN : HQ_ORIGIN_NO_GARDEN,
                Mirror.NONE, piece.getRotation(), BlockPos.ZERO));
        return new Identified(gen, origin, box, builtIn, piece.getPosition());
    }

    /**
     * Where a hall's main building's corner sits in the world: the recorded one,
     * else worked back from the anchor, or null for an unknown generation.
     */
    @Nullable
    public static BlockPos mainCorner(GuildHallData.Hall hall) {
        // A recorded corner always takes precedence over one worked back from the anchor.
        if (hall.mainCorner != null) {
            return hall.mainCorner;
        }
        HallGeneration gen = hall.generation();
        if (gen == null) {
            return null;
        }
        if (gen == FIRST_HALL) {
            // The first hall's anchor is its corner.
            return hall.anchor;
        }
        // The HQ's anchor lies at its origin offset, turned with the hall.
        BlockPos origin = hall.isBuiltIn(HallPlot.GARDEN) ? HQ_ORIGIN : HQ_ORIGIN_NO_GARDEN;
        BlockPos turned = StructureTemplate.transform(origin, Mirror.NONE, hall.rotation, BlockPos.ZERO);
        // The inverse of identify: there, anchor = corner + turned offset.
        return hall.anchor.subtract(turned);
    }

    /**
     * The template a pool element names: the {@code location} of its encoded
     * form, else read from its string form, or null when neither names one.
     */
    @Nullable
    static ResourceLocation templateOf(StructurePoolElement element) {
        try {
            // An encoding that yields no result gives null here and falls through to reading the
            // element's string form.
            Tag tag = StructurePoolElement.CODEC.encodeStart(NbtOps.INSTANCE, element)
                    .result().orElse(null);
            if (tag instanceof CompoundTag c && c.contains("location", Tag.TAG_STRING)) {
                // A location that does not parse returns null without trying the string form.
                return ResourceLocation.tryParse(c.getString("location"));
            }
        } catch (RuntimeException e) {
            WildHunt.LOGGER.warn("Could not encode a Guild Hall piece's element; reading its name instead", e);
        }
        // Takes the first "Left[namespace:path]" in the element's string form.
        Matcher m = Pattern.compile("Left\\[([a-z0-9_.-]+:[a-z0-9_./-]+)]")
                .matcher(String.valueOf(element));
        return m.find() ? ResourceLocation.tryParse(m.group(1)) : null;
    }
}
