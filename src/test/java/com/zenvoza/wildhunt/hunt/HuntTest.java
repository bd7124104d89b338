/*
 * Plays hunts through as a hunter would: accepting on the board, reading tracks, finding and
 * killing the monster, dying, running out of time, joining another hunter's party, and the
 * server's own refusals. Before each test any hunt is abandoned and the story chapter and rank are
 * set to 2 and 1. Most tests enter through Board.startHunt, then read the hunter's HuntState for
 * the lair, tracks, monster id and timers. walkTo teleports the player onto the ground near a
 * target and ticks, and findMonster uses it to bring the lair's monster into sight.
 */
package com.zenvoza.wildhunt.hunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.HuntResultsScreen;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;
import com.zenvoza.wildhunt.network.HuntActionPayload;
import com.zenvoza.wildhunt.network.HuntActionPayload.Action;
import com.zenvoza.wildhunt.registry.ModBlocks;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HuntTest extends HostTest {
    /**
     * The hunt startHunt takes at story 2 and rank 1, compared after each accept.
     */
    private static final ResourceLocation ASHFANG = ResourceLocation.parse("wildhunt:ashfang");

    @BeforeEach
    void noHuntAtHome() {
        // Clears any hunt an earlier test left before the story and rank are set.
        HuntService.abandon(host.player);
        host.command("/wildhunt story 2");
        host.command("/wildhunt rank 1");
        host.tick();
    }

    private static boolean inGrounds() {
        return HuntingGrounds.isHuntingGrounds(host.player.level());
    }

    /** Walks to the ground {@code dx} blocks east of {@code pos}. */
    private static void walkTo(BlockPos pos, int dx) {
        // The heightmap that ignores leaves puts the player on the top solid surface of that
        // column rather than in a tree or underground.
        BlockPos at = host.player.serverLevel().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.offset(dx, 0, 0));
        // The 0.5 offsets stand the player in the block's centre.
        host.player.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        host.tick();
    }

    /** Walks within sight of the lair: the monster spawns there and is found. */
    private static LivingEntity findMonster(HuntState s) {
        // Thirty blocks west of the lair; after a tick there the hunt must count as sighted and
        // the monster id must resolve to a living entity.
        walkTo(s.getLair(), -30);
        host.tick();
        assertTrue(s.isSighted());
        return (LivingEntity) host.player.serverLevel().getEntity(s.getMonsterId());
    }

    @Test
    void acceptingOnTheBoardSendsTheHunterToCampAndAbandoningBringsThemHome() {
        HuntState s = Board.startHunt(host);
        assertEquals(ASHFANG, s.getActiveHunt());
        assertTrue(inGrounds());
        // A squared distance under 25 means within 5 blocks of the camp.
        assertTrue(host.player.blockPosition().distSqr(s.getCamp()) < 25, host.player.blockPosition().toString());
        // The block under the hunter must not be air.
        assertFalse(host.player.level().getBlockState(host.player.blockPosition().below()).isAir()); // built ground
        // Accepting gives exactly one hunter compass.
        assertEquals(1, count(ModItems.HUNTER_COMPASS.get()));

        // The board, asked again, offers only to abandon.
        Board.open(host);
        // Abandoning from the board ends the hunt, sends the hunter to the overworld and takes the
        // compass back.
        assertTrue(host.client.clickButton("screen.wildhunt.guild.abandon"));
        assertFalse(s.hasActiveHunt());
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
        assertEquals(0, count(ModItems.HUNTER_COMPASS.get()));
    }

    @Test
    void usingScorchedTracksReadsThemAndTheThirdRevealsTheLair() {
        // A track that belongs to no hunt of the player's is left where it is.
        BlockPos stray = host.player.blockPosition().offset(2, 0, 0);
        // A stray track is placed at home before any hunt exists.
        host.player.serverLevel().setBlockAndUpdate(stray, ModBlocks.SCORCHED_TRACK.get().defaultBlockState());
        host.client.aimAt(stray, Direction.UP);
        assertTrue(said(host.client::use).contains("hunt.wildhunt.track_not_yours"));
        assertTrue(host.player.level().getBlockState(stray).is(ModBlocks.SCORCHED_TRACK.get()));

        HuntState s = Board.startHunt(host);
        for (int found = 1; found <= 3; found++) {
            // With no tracks placed yet, the player goes two blocks east of the first track point
            // so the hunt places tracks near them.
            if (s.getPlacedTracks().isEmpty()) walkTo(s.getTrackPoints().get(0), 2); // tracks show within 64 blocks
            BlockPos track = s.getPlacedTracks().get(0);
            assertTrue(host.player.level().getBlockState(track).is(ModBlocks.SCORCHED_TRACK.get()));
            walkTo(track, 2);
            // A track scorched on top of a post is read from its own height, not from the ground below.
            host.player.teleportTo(host.player.getX(), Math.max(host.player.getY(), track.getY()), host.player.getZ());
            host.client.aimAt(track, Direction.UP);
            String said = said(host.client::use);
            assertTrue(said.contains("hunt.wildhunt.track_found"), said);
            // Each track read raises tracksFound by one and removes the block, and only the third
            // reveals the lair.
            assertEquals(found, s.getTracksFound());
            assertTrue(host.player.level().getBlockState(track).isAir());
            assertEquals(found == 3, s.isLairRevealed());
        }
    }

    /**
     * The hunt must still be active two ticks before concludeAt and over once it passes, with its
     * rewards paid.
     */
    @Test
    void theMonstersDeathOpensTheCarveWindowAndItsEndCompletesTheHunt() {
        HuntState s = Board.startHunt(host);
        int points = s.getRankPoints();
        LivingEntity monster = findMonster(s);
        assertTrue(host.player.getReceivedMessages().stream().anyMatch(m -> m.getString().equals("hunt.wildhunt.monster_near")));

        // A million damage as a player attack kills the monster in one hit and starts the
        // conclusion.
        monster.hurt(host.player.damageSources().playerAttack(host.player), 1e6f);
        assertTrue(s.isConcluding());
        ServerLevel grounds = host.player.serverLevel();
        // Runs to two ticks short of the concludeAt game time.
        host.runTicks((int) (s.getConcludeAt() - grounds.getGameTime()) - 2);
        assertTrue(s.hasActiveHunt());

        // Three more ticks carry the game time past concludeAt.
        host.runTicks(3);
        assertFalse(s.hasActiveHunt());
        // This hunt pays 60 rank points and 20 guild coins, takes the compass and opens the
        // results screen while the hunter is still in the grounds.
        assertEquals(points + 60, s.getRankPoints());
        assertEquals(1, s.getHuntsCompleted());
        assertEquals(20, count(ModItems.GUILD_COIN.get()));
        assertEquals(0, count(ModItems.HUNTER_COMPASS.get()));
        assertInstanceOf(HuntResultsScreen.class, host.client.screen);
        assertTrue(inGrounds());
        // After RETURN_DELAY plus one tick the hunter is back in the overworld.
        host.runTicks(HuntService.RETURN_DELAY + 1);
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
    }

    /**
     * The first two deaths each count a cart and respawn the hunter at camp with the compass; the
     * third fails the hunt and sends them home.
     */
    @Test
    void eachDeathCostsTheHuntACartAndTheThirdFailsIt() {
        Board.startHunt(host);
        for (int cart = 1; cart <= 3; cart++) {
            ServerPlayer dying = host.player;
            // A thousand generic-kill damage kills the hunter outright.
            dying.hurt(dying.damageSources().genericKill(), 1000f);
            host.tick();
            if (cart == 1) { // the server stops before the respawn: what the death kept is in the save
                ServerPlayer loaded = new ServerPlayer(host.server, host.server.overworld(), dying.getGameProfile());
                // A new player is loaded from the dead player's saved tag; restoreInventory must
                // report true and give back the compass.
                loaded.load(dying.saveWithoutId(new CompoundTag()));
                assertTrue(HuntService.restoreInventory(loaded));
                assertTrue(loaded.getInventory().contains(new ItemStack(ModItems.HUNTER_COMPASS.get())));
            }
            // Respawn makes a new player object, so the state is looked up again from host.player
            // each round.
            assertTrue(host.client.clickButton("deathScreen.respawn"));
            host.tick();
            HuntState s = HuntService.state(host.player);
            if (cart < 3) {
                assertEquals(cart, s.getCarts());
                assertTrue(inGrounds());
                assertTrue(host.player.blockPosition().distSqr(s.getCamp()) < 25);
                assertEquals(1, count(ModItems.HUNTER_COMPASS.get()));
            } else {
                // The failure message is read from the player object that died, since it was sent
                // before the respawn.
                String said = String.join("\n", dying.getReceivedMessages().stream().map(m -> m.getString()).toList());
                assertTrue(said.contains("hunt.wildhunt.failed_carts"), said);
                assertFalse(s.hasActiveHunt());
                assertEquals(Level.OVERWORLD, host.player.level().dimension());
                assertEquals(0, count(ModItems.HUNTER_COMPASS.get()), "the failed hunt took the compass");
            }
        }
    }

    @Test
    void runningOutOfTimeFailsTheHuntAndTakesTheMonsterAway() {
        HuntState s = Board.startHunt(host);
        LivingEntity monster = findMonster(s);
        // A deadline one tick ahead is passed by the two ticks run next.
        s.setDeadline(host.player.level().getGameTime() + 1); // the 50 minutes are up
        String said = said(() -> host.runTicks(2));
        assertTrue(said.contains("hunt.wildhunt.failed"), said);
        assertFalse(s.hasActiveHunt());
        // The failure also removes the monster.
        assertTrue(monster.isRemoved());
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
    }

    @Test
    void aMonsterThatVanishesNearTheHunterEndsTheHuntAndSendsThemHome() {
        HuntState s = Board.startHunt(host);
        // Discarding the monster right after it is found makes it vanish near the hunter.
        findMonster(s).discard();
        String said = said(() -> host.runTicks(2));
        assertTrue(said.contains("hunt.wildhunt.monster_lost"), said);
        assertFalse(s.hasActiveHunt());
        host.runTicks(HuntService.RETURN_DELAY + 1);
        assertEquals(Level.OVERWORLD, host.player.level().dimension());
    }

    /**
     * A second player is built and added by hand, accepts ashfang through HuntService, and the
     * hunter then joins that hunt from the board.
     */
    @Test
    void aHunterJoinsAnotherHuntersPartyFromTheBoard() {
        ServerPlayer ally = new ServerPlayer(host.server, host.server.overworld(),
                new GameProfile(UUID.randomUUID(), "Ally"));
        ally.moveTo(host.player.getX() - 3, host.player.getY(), host.player.getZ());
        host.server.overworld().addNewPlayer(ally);
        // The ally is also put in the server's player list, and removed from it at the end.
        host.server.getPlayerList().getPlayers().add(ally);
        HuntService.state(ally).setStoryChapter(1);
        HuntService.accept(ally, ASHFANG);
        // Waits up to 200 ticks for the ally's grounds to be ready, as startHunt does for the
        // hunter.
        for (int i = 0; i < 200 && !HuntService.state(ally).isLocaleReady(); i++) host.tick();

        Board.open(host); // the ally's hunt is the first row
        assertTrue(host.client.clickButton("screen.wildhunt.guild.join"));
        HuntState s = HuntService.state(host.player);
        // The hunter's party host is the ally, both hunt ashfang, the party counts two and both
        // stand in the same level.
        assertEquals(ally.getUUID(), s.getPartyHost());
        assertEquals(ASHFANG, s.getActiveHunt());
        assertEquals(2, HuntService.party(ally).size());
        assertTrue(inGrounds());
        assertEquals(ally.level(), host.player.level());

        HuntService.abandon(ally);
        host.server.getPlayerList().remove(ally);
    }

    @Test
    void theServerRefusesHuntsTheHunterMayNotTake() {
        HuntState s = HuntService.state(host.player);
        host.command("/wildhunt story 1");
        // Story 1 locks ashfang; at story 3 skarn is refused for rank; an unknown id is refused as
        // unknown.
        assertTrue(accept("wildhunt:ashfang").contains("story.wildhunt.hunt_locked"));
        host.command("/wildhunt story 3");
        assertTrue(accept("wildhunt:skarn").contains("hunt.wildhunt.rank_too_low"));
        assertTrue(accept("wildhunt:no_such_hunt").contains("hunt.wildhunt.unknown"));
        assertFalse(s.hasActiveHunt());

        // A valid accept then starts ashfang, and a second accept is refused without replacing it.
        accept("wildhunt:ashfang");
        assertTrue(s.hasActiveHunt());
        assertTrue(accept("wildhunt:skarn").contains("hunt.wildhunt.already_active"));
        assertEquals(ASHFANG, s.getActiveHunt());
    }

    /**
     * Sends the accept packet directly, as a client could without the board, and returns what was
     * said in reply.
     */
    private static String accept(String id) {
        return said(() -> PacketDistributor.sendToServer(new HuntActionPayload(Action.ACCEPT, id)));
    }
}
