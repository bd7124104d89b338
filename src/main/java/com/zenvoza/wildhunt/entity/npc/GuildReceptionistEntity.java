/*
 * Defines a guild NPC who serves players on right-click: a staged story beat runs first, and
 * otherwise she sends a random translated greeting and opens the guild screen, all on the server.
 * An outfit id is kept in synced entity data, checked on every set and saved only when it is not
 * the default. She refuses nearly all damage, pushing, leashing and riding. For her routine she
 * supplies paperwork spots, a sign-board check for posting, tick ranges for work and rest, and
 * sounds for work effects that are heard on the client.
 */
package com.zenvoza.wildhunt.entity.npc;

import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.story.StoryService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallSignBlock;

/**
 * The guild receptionist: right-click runs any staged story beat, otherwise greets the
 * player and opens the guild screen.
 */
public class GuildReceptionistEntity extends GuildNpcEntity {
    /**
     * Number of greeting lines: mobInteract rolls 0 to 3 and builds the keys greet0 to greet3, so
     * adding a translated line means raising this count.
     */
    private static final int GREETINGS = 4;
    /** Outfit id; "" = the default skin. */
    private static final EntityDataAccessor<String> DATA_OUTFIT =
            SynchedEntityData.defineId(GuildReceptionistEntity.class, EntityDataSerializers.STRING);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The empty default means a new receptionist shows the default skin until setOutfit stores
        // an id.
        builder.define(DATA_OUTFIT, "");
    }

    public String getOutfit() { return entityData.get(DATA_OUTFIT); }

    /**
     * An empty string also fails the pattern and so stays empty; for example "Maid" or "bar-maid"
     * is stored as "", while "barmaid_2" is kept.
     */
    public void setOutfit(String outfit) {
        // Lowercase ids only, up to 32 chars; anything else falls back to the default.
        entityData.set(DATA_OUTFIT, outfit != null && outfit.matches("[a-z0-9_]{1,32}") ? outfit : "");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (!getOutfit().isEmpty()) tag.putString("Outfit", getOutfit());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // getString returns an empty string for a missing key, so saves without Outfit load with
        // the default skin, and any stored value passes through setOutfit's check again.
        setOutfit(tag.getString("Outfit"));
    }

    public GuildReceptionistEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Persistence stops her from despawning, and the invulnerable flag works together with the
        // damage overrides below.
        this.setPersistenceRequired();
        this.setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.MOVEMENT_SPEED, 0.42)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand is served, so one click does not run the interaction a second time
        // for the off hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The story beat, greeting and screen run only on the server; on the client the method
        // falls through to the shared success result.
        if (player instanceof ServerPlayer sp) {
            attend(sp);
            // Story beats first; with nothing staged she answers with a random greeting
            // and the guild screen.
            if (StoryService.onTalk(sp, "receptionist")) {
                triggerAnim("main", "greet");
                this.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.35F);
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            // For example a roll of 2 sends the receptionist's name in gold, followed by the text
            // of npc.wildhunt.receptionist.greet2 in white.
            int line = random.nextInt(GREETINGS);
            sp.sendSystemMessage(Component.translatable("npc.wildhunt.receptionist.name").withStyle(ChatFormatting.GOLD)
                    .append(Component.translatable("npc.wildhunt.receptionist.greet" + line).withStyle(ChatFormatting.WHITE)));
            HuntService.openGuildScreen(sp);
            triggerAnim("main", "greet");
            this.playSound(SoundEvents.VILLAGER_YES, 1.0F, 1.35F);
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server, so the click counts
        // as handled on both sides and is not passed on.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    // --- Only damage that bypasses invulnerability hurts her; no pushing, leashing or riding ---
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The && short-circuits, so super.hurt runs only for sources tagged as bypassing
        // invulnerability; every other source is refused with false.
        return source.is(DamageTypeTags.BYPASSES_INVULNERABILITY) && super.hurt(source, amount);
    }

    @Override public boolean isInvulnerableTo(DamageSource source) { return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY); }
    @Override public boolean attackable() { return false; }
    @Override public boolean fireImmune() { return true; }
    @Override public boolean canBeLeashed() { return false; }
    @Override public boolean isPushable() { return false; }
    /**
     * An empty doPush stops her from shoving other entities, just as isPushable stops them from
     * shoving her.
     */
    @Override protected void doPush(Entity entity) { }
    @Override public boolean removeWhenFarAway(double distance) { return false; }
    @Override protected boolean canRide(Entity vehicle) { return false; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.VILLAGER_AMBIENT; }
    /**
     * Pitch ranges from 1.35 to 1.45, close to the 1.35 used for her greeting sound.
     */
    @Override public float getVoicePitch() { return 1.35F + random.nextFloat() * 0.1F; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VILLAGER_HURT; }

    // --- Routine ---------------------------
    @Override
    public List<WorkSpot> workSpots() {
        // Paperwork: write at a lectern, stamp at the bell, and pin a chit at the quest
        // board ("post").
        return List.of(
                new WorkSpot(s -> s.is(Blocks.LECTERN), "write", 0, null, 3),
                new WorkSpot(s -> s.is(Blocks.BELL), "stamp", 0, null, 3),
                new WorkSpot(s -> s.is(Blocks.BOOKSHELF), "shelve", 0, null, 2),
                new WorkSpot(s -> s.is(Blocks.BARREL), "file", 0, null, 1),
                // Any wall sign can mark the post; workSpotAt narrows it to a board of signs.
                new WorkSpot(s -> s.getBlock() instanceof net.minecraft.world.level.block.WallSignBlock, "post", 0, null, 1));
    }

    /** She only posts at a wall sign with another wall sign close by (a board), not a lone sign. */
    @Override
    public boolean workSpotAt(WorkSpot kind, BlockPos pos) {
        // Only the post kind is filtered here; every other spot is accepted wherever its block
        // matches.
        if (!"post".equals(kind.anim())) return true;
        // Ten cells are checked: directly above and below, the four horizontal neighbours, and two
        // blocks out in each horizontal direction, with no diagonals. For example signs at pos and
        // pos.east(2) count as a board, but a sign one block away on a diagonal does not.
        for (BlockPos n : new BlockPos[]{ pos.above(), pos.below(),
                pos.east(), pos.west(), pos.north(), pos.south(),
                pos.east(2), pos.west(2), pos.north(2), pos.south(2) }) {
            if (level().getBlockState(n).getBlock() instanceof net.minecraft.world.level.block.WallSignBlock) return true;
        }
        return false;
    }

    /**
     * Tick ranges at 20 ticks per second: first rest 40 to 139 (2 to about 7 s), work 180 to 379,
     * rest 80 to 239.
     */
    @Override public int firstRestTicks() { return 40 + random.nextInt(100); }

    @Override public int workTicks() { return 180 + random.nextInt(200); }
    @Override public int restTicks() { return 80 + random.nextInt(160); }

    /** Gesture played while she rests. */
    @Override public String restGesture() { return "tuck"; }

    /** Local sounds for the work animation effects. */
    @Override
    protected void workSound(String effect) {
        // Each case sets all three values; an unknown effect name returns early and plays nothing.
        SoundEvent sound; float volume; float pitch;
        switch (effect) {
            case "scribble" -> { sound = SoundEvents.VILLAGER_WORK_CARTOGRAPHER; volume = 0.35F; pitch = 1.2F + random.nextFloat() * 0.15F; }
            case "page" -> { sound = SoundEvents.BOOK_PAGE_TURN; volume = 0.5F; pitch = 0.95F + random.nextFloat() * 0.15F; }
            case "stamp" -> { sound = SoundEvents.WOOD_PLACE; volume = 0.45F; pitch = 1.35F + random.nextFloat() * 0.1F; }
            // Filing: books and the barrel.
            case "book" -> { sound = SoundEvents.BOOK_PUT; volume = 0.6F; pitch = 1.0F; }
            case "barrel_open" -> { sound = SoundEvents.BARREL_OPEN; volume = 0.35F; pitch = 1.05F; }
            case "barrel_close" -> { sound = SoundEvents.BARREL_CLOSE; volume = 0.35F; pitch = 1.05F; }
            // Pinning a chit at the board.
            case "pin" -> { sound = SoundEvents.WOODEN_BUTTON_CLICK_ON; volume = 0.4F; pitch = 1.5F + random.nextFloat() * 0.2F; }
            default -> { return; }
        }
        // playLocalSound makes a sound only in a client level, so these effects are heard only
        // when workSound runs on the client; the sound comes from 1.1 blocks above her feet.
        level().playLocalSound(getX(), getY() + 1.1, getZ(), sound, SoundSource.NEUTRAL, volume, pitch, false);
    }
}
