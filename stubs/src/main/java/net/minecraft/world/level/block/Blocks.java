// Stand-in for Minecraft 1.21.1: the vanilla blocks the mod names, each registered under its id with the block tags it belongs to.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Registers only the vanilla blocks declared here, in field order, and binds each one's tags at
 * registration time. In the game, block tags come from data-pack tag files loaded later and hold
 * many more members, so here a tag holds only the blocks whose register call passes it. Many
 * blocks that have their own classes in the game are plain Block here, and no block gets a light
 * level.
 */
public class Blocks {
    /**
     * AIR is a plain Block here, unlike the game, which makes it an AirBlock.
     */
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()), BlockTags.REPLACEABLE);
    public static final Block STONE = register("stone", new Block(stone(1.5F)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block ANDESITE = register("andesite", new Block(stone(1.5F)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DIORITE = register("diorite", new Block(stone(1.5F)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block(stone(1.5F)));
    public static final Block TUFF = register("tuff", new Block(stone(1.5F)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DEEPSLATE = register("deepslate", new RotatedPillarBlock(stone(3.0F)), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(stone(3.5F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(stone(3.5F)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(stone(3.5F)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(stone(3.5F)));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(stone(3.5F)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(stone(3.5F)));
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", new Block(stone(3.5F)));
    public static final Block DEEPSLATE_TILE_WALL = register("deepslate_tile_wall", new WallBlock(stone(3.5F)));
    public static final Block POLISHED_DEEPSLATE_WALL = register("polished_deepslate_wall", new WallBlock(stone(3.5F)));
    public static final Block CALCITE = register("calcite", new Block(stone(0.75F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(stone(2.0F)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(stone(2.0F)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(stone(1.5F)));
    public static final Block BEDROCK = register("bedrock", new Block(stone(-1.0F).strength(-1.0F, 3600000.0F)));
    public static final Block BARRIER = register("barrier", new Block(Properties.of().strength(-1.0F, 3600000.8F).noOcclusion()));
    public static final Block STRUCTURE_VOID = register("structure_void", new Block(Properties.of().noCollission().replaceable()), BlockTags.REPLACEABLE);
    public static final Block BASALT = register("basalt", new RotatedPillarBlock(stone(1.25F)));
    public static final Block POLISHED_BASALT = register("polished_basalt", new RotatedPillarBlock(stone(1.25F)));
    public static final Block SMOOTH_BASALT = register("smooth_basalt", new Block(stone(1.25F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(stone(1.5F)));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(stone(1.5F)));
    public static final Block NETHERRACK = register("netherrack", new Block(stone(0.4F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(stone(0.5F)));
    public static final Block SOUL_SAND = register("soul_sand", new Block(soft(0.5F, SoundType.SAND)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(soft(0.5F, SoundType.SAND)));
    public static final Block NETHER_WART_BLOCK = register("nether_wart_block", new Block(soft(1.0F, SoundType.WOOD)));
    public static final Block DRIPSTONE_BLOCK = register("dripstone_block", new Block(stone(1.5F)));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new PointedDripstoneBlock(stone(1.5F).noOcclusion()));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", new Block(stone(1.5F).sound(SoundType.GLASS)));
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", new Block(stone(1.5F).sound(SoundType.GLASS)));
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", new AmethystClusterBlock(stone(1.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block LARGE_AMETHYST_BUD = register("large_amethyst_bud", new AmethystClusterBlock(stone(1.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block SMALL_AMETHYST_BUD = register("small_amethyst_bud", new AmethystClusterBlock(stone(1.5F).sound(SoundType.GLASS).noOcclusion()));
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block(stone(3.0F).sound(SoundType.METAL)));
    public static final Block WEATHERED_COPPER = register("weathered_copper", new Block(stone(3.0F).sound(SoundType.METAL)));
    public static final Block RAW_COPPER_BLOCK = register("raw_copper_block", new Block(stone(5.0F)));
    /**
     * Lightning rod is a fixed upright post with no FACING, POWERED or WATERLOGGED state, unlike
     * the game's LightningRodBlock, which can face any of the six directions.
     */
    public static final Block LIGHTNING_ROD = register("lightning_rod", shaped(stone(3.0F).sound(SoundType.METAL).noOcclusion(), Block.box(6, 0, 6, 10, 16, 10)));
    public static final Block CHAIN = register("chain", new RotatedPillarBlock(stone(5.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block ANVIL = register("anvil", new Block(stone(5.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block GRINDSTONE = register("grindstone", new Block(stone(2.0F).noOcclusion()));
    public static final Block BELL = register("bell", new Block(stone(5.0F).sound(SoundType.METAL).noOcclusion()));
    public static final Block SANDSTONE = register("sandstone", new Block(stone(0.8F)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(stone(2.0F)));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(stone(0.8F)));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(stone(1.25F)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(stone(1.0F)));
    public static final Block DIRT = register("dirt", new Block(soft(0.5F, SoundType.GRAVEL)), BlockTags.DIRT);
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(soft(0.5F, SoundType.GRAVEL)), BlockTags.DIRT);
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(soft(0.5F, SoundType.GRAVEL)), BlockTags.DIRT);
    public static final Block GRASS_BLOCK = register("grass_block", new Block(soft(0.6F, SoundType.GRASS)), BlockTags.DIRT);
    public static final Block PODZOL = register("podzol", new Block(soft(0.5F, SoundType.GRAVEL)), BlockTags.DIRT);
    public static final Block MUD = register("mud", shaped(soft(0.5F, SoundType.GRAVEL), Block.box(0, 0, 0, 16, 14, 16)), BlockTags.DIRT);
    public static final Block MOSS_BLOCK = register("moss_block", new Block(soft(0.1F, SoundType.GRASS)), BlockTags.DIRT);
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", new RotatedPillarBlock(soft(0.7F, SoundType.GRAVEL)), BlockTags.DIRT);
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", new Block(soft(0.7F, SoundType.WOOD).noOcclusion()));
    public static final Block DIRT_PATH = register("dirt_path", shaped(soft(0.65F, SoundType.GRASS), Block.box(0, 0, 0, 16, 15, 16)));
    public static final Block CLAY = register("clay", new Block(soft(0.6F, SoundType.GRAVEL)));
    public static final Block GRAVEL = register("gravel", new Block(soft(0.6F, SoundType.GRAVEL)));
    public static final Block SAND = register("sand", new Block(soft(0.5F, SoundType.SAND)), BlockTags.SAND);
    public static final Block RED_SAND = register("red_sand", new Block(soft(0.5F, SoundType.SAND)), BlockTags.SAND);
    public static final Block SNOW_BLOCK = register("snow_block", new Block(soft(0.2F, SoundType.WOOL)), BlockTags.SNOW);
    /**
     * The snow layer has no LAYERS property and is always one layer thick, unlike the game's
     * SnowLayerBlock, which stacks from 1 to 8 layers.
     */
    public static final Block SNOW = register("snow", shapedNoCollision(soft(0.1F, SoundType.WOOL).replaceable(), Block.box(0, 0, 0, 16, 2, 16)), BlockTags.SNOW, BlockTags.REPLACEABLE);
    public static final Block POWDER_SNOW = register("powder_snow", new Block(soft(0.25F, SoundType.WOOL).noCollission()), BlockTags.SNOW);
    public static final Block BLACK_CONCRETE_POWDER = register("black_concrete_powder", new Block(soft(0.5F, SoundType.SAND)));
    public static final Block WHITE_CONCRETE_POWDER = register("white_concrete_powder", new Block(soft(0.5F, SoundType.SAND)));
    public static final Block BONE_BLOCK = register("bone_block", new RotatedPillarBlock(stone(2.0F)));
    public static final Block OAK_LOG = register("oak_log", new RotatedPillarBlock(wood(2.0F)), BlockTags.LOGS);
    public static final Block BIRCH_LOG = register("birch_log", new RotatedPillarBlock(wood(2.0F)), BlockTags.LOGS);
    public static final Block SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(wood(2.0F)), BlockTags.LOGS);
    public static final Block STRIPPED_BIRCH_LOG = register("stripped_birch_log", new RotatedPillarBlock(wood(2.0F)), BlockTags.LOGS);
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new RotatedPillarBlock(wood(2.0F)), BlockTags.LOGS);
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new RotatedPillarBlock(wood(2.0F)), BlockTags.LOGS);
    public static final Block OAK_PLANKS = register("oak_planks", new Block(wood(2.0F)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(wood(2.0F)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(wood(2.0F)));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", new StairBlock(SPRUCE_PLANKS.defaultBlockState(), wood(2.0F)));
    public static final Block SPRUCE_FENCE = register("spruce_fence", new FenceBlock(wood(2.0F).noOcclusion()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(soft(0.2F, SoundType.GRASS).noOcclusion()), BlockTags.LEAVES, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block BOOKSHELF = register("bookshelf", new Block(wood(1.5F)));
    public static final Block BARREL = register("barrel", new BarrelBlock(wood(2.5F)));
    public static final Block CHEST = register("chest", new ChestBlock(wood(2.5F).noOcclusion()));
    public static final Block LECTERN = register("lectern", new Block(wood(2.5F).noOcclusion()));
    public static final Block RED_BED = register("red_bed", new BedBlock(wood(0.2F).noOcclusion()));
    public static final Block BEE_NEST = register("bee_nest", new BeehiveBlock(wood(0.3F)));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(wood(0.2F)));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(wood(0.2F)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(wood(0.2F)));
    public static final Block PUMPKIN = register("pumpkin", new Block(wood(1.0F)));
    public static final Block MELON = register("melon", new Block(wood(1.0F)));
    public static final Block CACTUS = register("cactus", shaped(soft(0.4F, SoundType.WOOL), Block.box(1, 0, 1, 15, 15, 15)));
    public static final Block WHITE_WOOL = register("white_wool", new Block(soft(0.8F, SoundType.WOOL)));
    public static final Block BLUE_WOOL = register("blue_wool", new Block(soft(0.8F, SoundType.WOOL)));
    public static final Block CYAN_WOOL = register("cyan_wool", new Block(soft(0.8F, SoundType.WOOL)));
    public static final Block LIGHT_GRAY_WOOL = register("light_gray_wool", new Block(soft(0.8F, SoundType.WOOL)));
    public static final Block ORANGE_WOOL = register("orange_wool", new Block(soft(0.8F, SoundType.WOOL)));
    public static final Block WHITE_CARPET = register("white_carpet", shaped(soft(0.1F, SoundType.WOOL), Block.box(0, 0, 0, 16, 1, 16)));
    public static final Block MOSS_CARPET = register("moss_carpet", shaped(soft(0.1F, SoundType.GRASS), Block.box(0, 0, 0, 16, 1, 16)));
    public static final Block GLASS = register("glass", new Block(soft(0.3F, SoundType.GLASS).noOcclusion()));
    /**
     * Sea lantern, froglight, lanterns, torches, campfires and fire set no lightLevel here, so
     * none of them gives light, unlike the game, where they all do.
     */
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(soft(0.3F, SoundType.GLASS)));
    public static final Block OCHRE_FROGLIGHT = register("ochre_froglight", new RotatedPillarBlock(soft(0.3F, SoundType.WOOD)));
    public static final Block LANTERN = register("lantern", new LanternBlock(stone(3.5F).sound(SoundType.METAL).noOcclusion()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new LanternBlock(stone(3.5F).sound(SoundType.METAL).noOcclusion()));
    public static final Block CAMPFIRE = register("campfire", new CampfireBlock(wood(2.0F).noOcclusion()));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", new CampfireBlock(wood(2.0F).noOcclusion()));
    /**
     * Torches are plain Blocks here, with grass sound and no rules about what they attach to,
     * unlike the game's TorchBlock and WallTorchBlock; the wall torch also has no FACING.
     */
    public static final Block TORCH = register("torch", new Block(plant()));
    public static final Block WALL_TORCH = register("wall_torch", new Block(plant()));
    public static final Block FIRE = register("fire", new FireBlock(plant().replaceable()), BlockTags.REPLACEABLE);
    public static final Block SOUL_FIRE = register("soul_fire", new SoulFireBlock(plant().replaceable()), BlockTags.REPLACEABLE);
    public static final Block CAULDRON = register("cauldron", new CauldronBlock(stone(2.0F).noOcclusion()));
    public static final Block WATER_CAULDRON = register("water_cauldron", new CauldronBlock(stone(2.0F).noOcclusion()));
    public static final Block FLOWER_POT = register("flower_pot", new FlowerPotBlock(Properties.of().instabreak().noOcclusion()));
    public static final Block CAKE = register("cake", shaped(soft(0.5F, SoundType.WOOL).noOcclusion(), Block.box(1, 0, 1, 15, 8, 15)));
    public static final Block SKELETON_SKULL = register("skeleton_skull", shaped(soft(1.0F, SoundType.STONE).noOcclusion(), Block.box(4, 0, 4, 12, 8, 12)));
    public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull", shaped(soft(1.0F, SoundType.STONE).noOcclusion(), Block.box(4, 0, 4, 12, 8, 12)));
    public static final Block CYAN_BANNER = register("cyan_banner", new Block(wood(1.0F).noCollission()));
    public static final Block ORANGE_BANNER = register("orange_banner", new Block(wood(1.0F).noCollission()));
    /**
     * Cobweb is a plain Block with no collision here, unlike the game's WebBlock, which also slows
     * entities passing through it.
     */
    public static final Block COBWEB = register("cobweb", new Block(soft(4.0F, SoundType.WOOL).noCollission()));
    public static final Block WATER = register("water", new LiquidBlock(FluidState.WATER, Properties.of().noCollission().replaceable().strength(100.0F)), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block LAVA = register("lava", new LiquidBlock(FluidState.LAVA, Properties.of().noCollission().replaceable().strength(100.0F)), BlockTags.REPLACEABLE);
    public static final Block SHORT_GRASS = register("short_grass", new Block(plant().replaceable()), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block FERN = register("fern", new Block(plant().replaceable()), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block LARGE_FERN = register("large_fern", new Block(plant().replaceable()), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block DEAD_BUSH = register("dead_bush", new Block(plant().replaceable()), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block VINE = register("vine", new Block(plant().replaceable()), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block GLOW_LICHEN = register("glow_lichen", new Block(plant().replaceable()), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    public static final Block HANGING_ROOTS = register("hanging_roots", new Block(plant().replaceable()), BlockTags.REPLACEABLE, BlockTags.REPLACEABLE_BY_TREES);
    /**
     * Flowers are plain Blocks here with no check of the ground they stand on, unlike the game's
     * FlowerBlock.
     */
    public static final Block DANDELION = register("dandelion", new Block(plant()), BlockTags.FLOWERS);
    public static final Block POPPY = register("poppy", new Block(plant()), BlockTags.FLOWERS);
    public static final Block BLUE_ORCHID = register("blue_orchid", new Block(plant()), BlockTags.FLOWERS);
    public static final Block ORANGE_TULIP = register("orange_tulip", new Block(plant()), BlockTags.FLOWERS);
    public static final Block WHITE_TULIP = register("white_tulip", new Block(plant()), BlockTags.FLOWERS);
    public static final Block SPORE_BLOSSOM = register("spore_blossom", new Block(plant()), BlockTags.FLOWERS);
    /**
     * The azalea shape here is only the upper half box, whereas the game's azalea also adds a thin
     * stem below it.
     */
    public static final Block AZALEA = register("azalea", shaped(soft(0.0F, SoundType.GRASS).noOcclusion(), Block.box(0, 8, 0, 16, 16, 16)), BlockTags.SAPLINGS);
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", shaped(soft(0.0F, SoundType.GRASS).noOcclusion(), Block.box(0, 8, 0, 16, 16, 16)), BlockTags.SAPLINGS, BlockTags.FLOWERS);
    /**
     * Saplings are plain Blocks here, with no STAGE property and no growth, unlike the game's
     * SaplingBlock.
     */
    public static final Block OAK_SAPLING = register("oak_sapling", new Block(plant()), BlockTags.SAPLINGS);
    public static final Block BIRCH_SAPLING = register("birch_sapling", new Block(plant()), BlockTags.SAPLINGS);
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new Block(plant()));
    public static final Block RED_MUSHROOM = register("red_mushroom", new Block(plant()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new SweetBerryBushBlock(plant()));
    public static final Block BAMBOO = register("bamboo", shaped(wood(1.0F).noOcclusion(), Block.box(6.5, 0, 6.5, 9.5, 16, 9.5)));
    public static final Block BAMBOO_SAPLING = register("bamboo_sapling", new Block(plant()));
    public static final Block SUGAR_CANE = register("sugar_cane", new Block(plant()));
    public static final Block KELP = register("kelp", new Block(plant()));
    public static final Block KELP_PLANT = register("kelp_plant", new Block(plant()));
    public static final Block LILY_PAD = register("lily_pad", shaped(soft(0.0F, SoundType.GRASS).noOcclusion(), Block.box(1, 0, 1, 15, 1.5, 15)));
    public static final Block SEA_PICKLE = register("sea_pickle", shaped(soft(0.0F, SoundType.WOOL).noOcclusion(), Block.box(6, 0, 6, 10, 6, 10)));
    public static final Block BIG_DRIPLEAF = register("big_dripleaf", shaped(soft(0.1F, SoundType.GRASS).noOcclusion(), Block.box(0, 11, 0, 16, 15, 16)));
    public static final Block BIG_DRIPLEAF_STEM = register("big_dripleaf_stem", new Block(plant()));
    public static final Block SMALL_DRIPLEAF = register("small_dripleaf", new Block(plant()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(plant()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(plant()));
    public static final Block COCOA = register("cocoa", shaped(soft(0.2F, SoundType.WOOD).noOcclusion(), Block.box(4, 3, 11, 12, 12, 15)));

    @SafeVarargs
    private static Block register(String id, Block block, TagKey<Block>... tags) {
        ResourceLocation key = ResourceLocation.withDefaultNamespace(id);
        Registry.register(BuiltInRegistries.BLOCK, key, block);
        for (TagKey<Block> tag : tags) BuiltInRegistries.BLOCK.bindTag(tag, key);
        return block;
    }

    private static Properties stone(float strength) {
        return Properties.of().strength(strength, 6.0F).sound(SoundType.STONE);
    }

    private static Properties wood(float strength) {
        return Properties.of().strength(strength, 3.0F).sound(SoundType.WOOD);
    }

    private static Properties soft(float strength, SoundType sound) {
        return Properties.of().strength(strength).sound(sound);
    }

    private static Properties plant() {
        return Properties.of().noCollission().instabreak().sound(SoundType.GRASS);
    }

    /** A block whose outline and collision are one smaller box (carpets, paths, cakes, skulls...). */
    private static Block shaped(Properties properties, VoxelShape shape) {
        return new Block(properties) {
            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return shape;
            }
        };
    }

    /** A thin layer you walk through (a snow layer of height one). */
    private static Block shapedNoCollision(Properties properties, VoxelShape shape) {
        return new Block(properties) {
            @Override
            protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return shape;
            }

            @Override
            protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
                return Shapes.empty();
            }
        };
    }
}
