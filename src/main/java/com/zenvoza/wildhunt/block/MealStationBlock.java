/*
 * A stove block that lets a player trade inventory items for a timed set of potion effects, with
 * stronger meals gated by a Canteen level read from guild hall data. On a server click, the block
 * either opens the menu by sending OpenMealScreenPayload with the current level, or, if a chef
 * entity is within six blocks, shows a prompt and has that chef gesture. serve handles a chosen
 * meal index: it rechecks the block, distance and level, spends the meal's Making entries, and
 * replaces every meal effect on the player with the chosen meal's. It then feeds the player, plays
 * particles and sounds, and resends the menu payload.
 */
package com.zenvoza.wildhunt.block;

import com.mojang.serialization.MapCodec;
import com.zenvoza.wildhunt.entity.npc.GuildChefEntity;
import com.zenvoza.wildhunt.hall.GuildHallData;
import com.zenvoza.wildhunt.hall.HallPlot;
import com.zenvoza.wildhunt.network.OpenMealScreenPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The guild stove. Meals are unlocked by the hall's Canteen level. Eating a
 * meal swaps the hunter's meal effects, so only the last meal eaten works.
 */
public class MealStationBlock extends HorizontalDirectionalBlock {

    /**
     * One making. {@code any} lists the accepted item ids; any mix of them
     * counts toward {@code count}.
     */
    public record Making(List<ResourceLocation> any, int count) {
        /**
         * Puts the count first so the ids can be passed as varargs. Each string is parsed into a
         * resource location, and toList gives an unmodifiable list.
         */
        Making(int count, String... ids) {
            this(Arrays.stream(ids).map(ResourceLocation::parse).toList(), count);
        }

        /** One stack per accepted item, for display. An id
         *  the loaded registry does not know is simply skipped. */
        public List<ItemStack> stacks() {
            List<ItemStack> out = new ArrayList<>();
            for (ResourceLocation id : any) {
                BuiltInRegistries.ITEM
                        .getOptional(id).ifPresent(item -> out.add(new ItemStack(item)));
            }
            return out;
        }

        /**
         * Adds up stack counts over every inventory slot whose item id is in any, including armour
         * and offhand slots, so a mix counts together. For example, 1 beef and 1 porkchop give 2,
         * which is enough for ROAST.
         */
        public int have(Inventory inv) {
            int n = 0;
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (!s.isEmpty() && any.contains(BuiltInRegistries.ITEM.getKey(s.getItem()))) n += s.getCount();
            }
            return n;
        }

        /** Take {@code count} matching items, across as many stacks as it takes. */
        void take(Inventory inv) {
            // Takes from matching stacks in slot order until count is met, without checking the
            // total first; serve calls it only after canMake has passed. With 1 herb in slot 0 and
            // 3 in slot 4, a count of 2 takes 1 from each and leaves 2 in slot 4.
            int left = count;
            for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
                ItemStack s = inv.getItem(i);
                if (s.isEmpty() || !any.contains(BuiltInRegistries.ITEM.getKey(s.getItem()))) continue;
                int t = Math.min(left, s.getCount());
                s.shrink(t);
                left -= t;
            }
        }
    }

    /**
     * Declaration order sets the index used by byIndex, from ROAST at 0 to BROTH at 4. ROAST, STEW
     * and LOAF need Canteen level 1, which canteenLevel always returns at minimum; CUT and BROTH
     * need level 2.
     */
    public enum Meal {
        /**
         * Every effect has ambient off, particles hidden and its icon shown. Amplifier 0 means
         * level I, so CUT's Health Boost, with amplifier 1, is level II.
         */
        ROAST("roast", 1, List.of(new Making(2,
                "wildhunt:raw_meat", "minecraft:beef", "minecraft:porkchop", "minecraft:mutton")),
                TEN_MIN, "minecraft:cooked_beef", List.of(
                new MobEffectInstance(MobEffects.HEALTH_BOOST, TEN_MIN, 0, false, false, true),
                new MobEffectInstance(MobEffects.ABSORPTION, TEN_MIN, 0, false, false, true))),
        STEW("stew", 1, List.of(new Making(2, "wildhunt:wild_herb")),
                TEN_MIN, "minecraft:mushroom_stew", List.of(
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, TEN_MIN, 0, false, false, true))),
        LOAF("loaf", 1, List.of(new Making(2, "minecraft:bread")),
                TEN_MIN, "minecraft:bread", List.of(
                new MobEffectInstance(MobEffects.MOVEMENT_SPEED, TEN_MIN, 0, false, false, true))),
        CUT("cut", 2, List.of(
                new Making(1, "wildhunt:well_done_steak"), new Making(1, "minecraft:bread")),
                TWELVE_MIN, "minecraft:cooked_mutton", List.of(
                new MobEffectInstance(MobEffects.HEALTH_BOOST, TWELVE_MIN, 1, false, false, true),
                new MobEffectInstance(MobEffects.ABSORPTION, TWELVE_MIN, 0, false, false, true))),
        BROTH("broth", 2, List.of(
                new Making(2, "wildhunt:wild_herb"), new Making(1, "wildhunt:ashfang_scale")),
                TWELVE_MIN, "minecraft:rabbit_stew", List.of(
                new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, TWELVE_MIN, 0, false, false, true),
                new MobEffectInstance(MobEffects.FIRE_RESISTANCE, TWELVE_MIN, 0, false, false, true)));

        private final String key;
        private final int level;
        private final List<Making> makings;
        private final int ticks;
        private final ResourceLocation icon;
        private final List<MobEffectInstance> effects;

        Meal(String key, int level, List<Making> makings, int ticks, String icon, List<MobEffectInstance> fx) {
            this.key = key;
            this.level = level;
            this.makings = makings;
            this.ticks = ticks;
            // Only the id is parsed here. The item lookup waits until icon() is called, which
            // returns an empty stack for an id the registry lacks.
            this.icon = ResourceLocation.parse(icon);
            this.effects = fx;
        }

        public String key() { return key; }

        public int level() { return level; }

        public List<Making> makings() { return makings; }

        public int ticks() { return ticks; }

        public List<MobEffectInstance> effects() { return effects; }

        public Component title() { return Component.translatable("meal.wildhunt." + key); }

        public Component effectLine() { return Component.translatable("meal.wildhunt." + key + ".effect"); }

        public ItemStack icon() {
            Item item = BuiltInRegistries.ITEM.getOptional(icon).orElse(null);
            return item == null ? ItemStack.EMPTY : new ItemStack(item);
        }

        /** Whether the inventory holds enough of every making. */
        public boolean canMake(Inventory inv) {
            // Returns false as soon as one making falls short. Each making is checked against the
            // whole inventory independently.
            for (Making m : makings) if (m.have(inv) < m.count) return false;
            return true;
        }

        public static Meal byIndex(int index) {
            Meal[] all = values();
            // floorMod wraps any int into range, so with five meals, -1 selects BROTH and 5
            // selects ROAST.
            return all[Math.floorMod(index, all.length)];
        }
    }

    public static final MapCodec<MealStationBlock> CODEC = simpleCodec(MealStationBlock::new);

    /**
     * Effect durations in ticks: 12000 is ten minutes and 14400 is twelve, at 20 ticks per second.
     * Because they are compile-time constants, the Meal constants above can use them.
     */
    private static final int TEN_MIN = 12000;
    private static final int TWELVE_MIN = 14400;

    /** How far a hunter may stand from the stove to be served. */
    private static final double REACH = 8.0;

    /** Radius searched for a chef around the stove. */
    private static final double CHEF_NEAR = 6.0;

    public MealStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces opposite the placer's horizontal direction, so the front points back at the player
        // who placed it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /** The hall's Canteen level, at least 1; 1 when no hall covers the position. */
    public static int canteenLevel(ServerLevel level, BlockPos pos) {
        var hall = GuildHallData.get(level.getServer()).hallWithPlotAt(level, pos, HallPlot.CANTEEN);
        // A hall with Canteen level 0 still gives 1, and level 3 gives 3.
        return hall == null ? 1 : Math.max(1, hall.level(HallPlot.CANTEEN));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On the client, or for a non-server player, nothing happens except the success result
        // that swings the hand.
        if (!(player instanceof ServerPlayer hunter) || !(level instanceof ServerLevel server)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // With a chef nearby the hunter is told to ask the chef; otherwise the menu opens directly.
        List<GuildChefEntity> chefs = server.getEntitiesOfClass(GuildChefEntity.class,
                new AABB(pos).inflate(CHEF_NEAR));
        // The search box is the block's cube grown by 6 on every side, 13 blocks across.
        if (chefs.isEmpty()) {
            openMenu(hunter, pos);
        } else {
            hunter.displayClientMessage(Component.translatable("meal.wildhunt.ask_chef")
                    .withStyle(ChatFormatting.GOLD), true);
            // Only the first chef in the search result gestures.
            chefs.get(0).gesture("point");
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Open the menu at the hall's current Canteen level. */
    public static void openMenu(ServerPlayer hunter, BlockPos pos) {
        // The payload carries the position and the level; the client builds the screen from them.
        PacketDistributor.sendToPlayer(hunter,
                new OpenMealScreenPayload(pos, canteenLevel(hunter.serverLevel(), pos)));
    }

    /**
     * Cook a meal for the hunter: spend its makings from their bags, swap
     * their active meal effects, and set the particles and sounds going.
     * Validates the station, the distance, the meal level, and the makings.
     */
    public static void serve(ServerPlayer hunter, BlockPos pos, int index) {
        ServerLevel server = hunter.serverLevel();
        // The position and index arrive as plain values, so the block at pos must still be a meal
        // station before anything is spent.
        if (!(server.getBlockState(pos).getBlock() instanceof MealStationBlock)) return;
        // Squared distances avoid a square root. The limit is 8 × 8 = 64, so a player 8.1 blocks
        // away, at 65.61, is refused.
        if (hunter.distanceToSqr(pos.getCenter()) > REACH * REACH) return;

        int canteen = canteenLevel(server, pos);
        Meal meal = Meal.byIndex(index);
        // For example, CUT at Canteen level 1 fails because 2 > 1, and the message names the meal
        // and the level it needs.
        if (meal.level > canteen) {
            hunter.sendSystemMessage(Component.translatable("meal.wildhunt.locked",
                    meal.title(), meal.level).withStyle(ChatFormatting.RED));
            return;
        }
        Inventory inv = hunter.getInventory();
        // Creative-mode players pay no makings.
        boolean free = hunter.getAbilities().instabuild;
        if (!free && !meal.canMake(inv)) {
            hunter.sendSystemMessage(Component.translatable("meal.wildhunt.need", meal.title())
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // This runs only after canMake succeeded, so each take finds enough items.
        if (!free) for (Making m : meal.makings) m.take(inv);
        // Only the last meal eaten works: swap the meal effects.
        for (Meal other : Meal.values()) {
            // Removal goes by effect type across all meals. Eating STEW after ROAST therefore
            // clears Health Boost and Absorption, whatever applied them.
            for (MobEffectInstance e : other.effects) hunter.removeEffect(e.getEffect());
        }
        // Each player gets a new copy with the full duration, so the shared instance stored in the
        // enum is never handed out.
        for (MobEffectInstance e : meal.effects) hunter.addEffect(new MobEffectInstance(e));
        hunter.getFoodData().eat(8, 0.8F);

        // Eight particles spread around a point just above the block's centre.
        server.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 8, 0.3, 0.2, 0.3, 0.0);
        server.playSound(null, pos, SoundEvents.GENERIC_EAT, SoundSource.BLOCKS, 1.0F, 1.0F);
        server.playSound(null, pos, SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 0.5F, 1.0F);
        hunter.sendSystemMessage(Component.translatable("meal.wildhunt.eat", meal.title())
                .withStyle(ChatFormatting.GOLD));
        // The first chef nearby presents the meal.
        for (GuildChefEntity chef : server.getEntitiesOfClass(GuildChefEntity.class,
                new AABB(pos).inflate(CHEF_NEAR))) {
            chef.presentItem(meal.icon(), 40);
            // break stops after the first chef, so only one presents the meal.
            break;
        }
        // Resends the menu payload with the level already computed at the start of serve.
        PacketDistributor.sendToPlayer(hunter, new OpenMealScreenPayload(pos, canteen));
    }
}
