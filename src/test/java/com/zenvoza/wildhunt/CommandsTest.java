/*
 * Runs the mod's chat commands on the shared booted host and checks both the reply text and what
 * changed. host.command returns a command's reply, and host.tick lets packets and screens catch up
 * before client-side state is read. Every test shares one server and one player, so tests that
 * change rights or open screens put them back. A reply containing "<--[HERE]" is Brigadier's
 * marker for an argument that failed to parse.
 */
package com.zenvoza.wildhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.client.ClientHuntState;
import com.zenvoza.wildhunt.client.gui.LobbyScreen;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.registry.ModEntities;
import com.zenvoza.wildhunt.siege.SiegeData;
import com.zenvoza.wildhunt.turf.TurfWars;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

class CommandsTest extends HostTest {
    @Test
    void guildhubOpensTheLobbyListForAnyPlayerWhileWildhuntNeedsOperatorRights() {
        // /guildhub opens the screen on the client, which only happens after a tick.
        host.command("/guildhub");
        host.tick();
        assertInstanceOf(LobbyScreen.class, host.client.screen);
        host.client.setScreen(null);

        // With operator rights removed, /wildhunt reads as unknown, because Brigadier hides
        // commands the source can't use, while /guildhub still opens the lobby.
        host.server.getPlayerList().deop(host.player.getGameProfile());
        try {
            assertTrue(host.command("/wildhunt rank 5").contains("Unknown"));
            host.command("/guildhub");
            host.tick();
            assertInstanceOf(LobbyScreen.class, host.client.screen);
        } finally {
            host.server.getPlayerList().op(host.player.getGameProfile());
            host.client.setScreen(null);
        }
        // Rank 1 here shows that the refused "rank 5" changed nothing.
        assertEquals(1, HuntService.state(host.player).getRank());
    }

    @Test
    void rankAndRankPointsKeepToTheirBoundsAndReachTheClient() {
        HuntState state = HuntService.state(host.player);
        // Setting rank 5 sets the points as well, to 1400.
        host.command("/wildhunt rank 5");
        // 0 and 11 lie outside the argument's range, so parsing rejects both and the points stay
        // at 1400.
        assertTrue(host.command("/wildhunt rank 0").contains("<--[HERE]"));
        assertTrue(host.command("/wildhunt rank 11").contains("<--[HERE]"));
        assertEquals(1400, state.getRankPoints());

        // rankpoints adds to the total: 1400 + 100 = 1500, still rank 5.
        assertEquals("Rank points: 1500 (rank 5)", host.command("/wildhunt rankpoints 100"));
        // The tick lets the sync packet reach the client's copy of the state.
        host.tick();
        assertEquals(1500, ClientHuntState.get().rankPoints());
        // 1500 - 5000 would go negative; the total is held at 0.
        host.command("/wildhunt rankpoints -5000");
        assertEquals(0, state.getRankPoints());
        // A non-number fails parsing and leaves the total at 0.
        assertTrue(host.command("/wildhunt rankpoints lots").contains("<--[HERE]"));
        assertEquals(0, state.getRankPoints());
    }

    @Test
    void storySetsTheChapterAndStepOrFinishesAndRefusesBeyond() {
        HuntState state = HuntService.state(host.player);
        // The command counts chapters from 1 while the state stores them from 0, so chapter 2 is
        // stored as 1.
        assertEquals("Story set to chapter 2 (story.wildhunt.chapter.first_blood), step 1",
                host.command("/wildhunt story 2 1"));
        assertEquals(1, state.getStoryChapter());
        assertEquals(1, state.getStoryStep());

        // With 3 chapters, 4 is one past the last: it is stored as index 3 with step 0, and the
        // reply calls that finished.
        assertEquals("Story set to finished", host.command("/wildhunt story 4"));
        assertEquals(3, state.getStoryChapter());
        assertEquals(0, state.getStoryStep());

        // 5 parses but is refused by the command with the chapter count; 0 and step 33 fail
        // parsing. None of them moves the story off index 3.
        assertTrue(host.command("/wildhunt story 5").startsWith("There are 3 chapters"));
        assertTrue(host.command("/wildhunt story 0").contains("<--[HERE]"));
        assertTrue(host.command("/wildhunt story 2 33").contains("<--[HERE]"));
        assertEquals(3, state.getStoryChapter());
    }

    @Test
    void lairBuildsAheadOfThePlayerAndAnUnknownKindIsACave() {
        // The reply ends with the nest's coordinates, which nestOf reads back.
        String reply = host.command("/wildhunt lair crater");
        assertTrue(reply.startsWith("Built CRATER lair, nest at "), reply);
        BlockPos nest = nestOf(reply);
        assertTrue(host.player.serverLevel().getBlockState(nest).isAir());
        // Air at the nest below y 63 shows the lair was dug into the ground rather than stacked on
        // top.
        assertTrue(nest.getY() < 63, "the flat ground was dug into: " + nest);
        // An unrecognised kind falls back to CAVE, while leaving out the kind entirely is a parse
        // error.
        assertTrue(host.command("/wildhunt lair somethingelse").startsWith("Built CAVE lair"));
        assertTrue(host.command("/wildhunt lair").contains("<--[HERE]"));
    }

    @Test
    void turfWarsStartStopAndIntruderAnswerWithWhatTheyDid() {
        // With no fighters spawned, start needs two within 64 blocks and intruder needs one within
        // 96.
        assertEquals("Need two free turf fighters within 64 blocks; found 0.", host.command("/wildhunt turf start"));
        assertEquals("No free turf fighter within 96 blocks.", host.command("/wildhunt turf intruder"));
        // 12 blocks east and 12 west, 24 apart, puts both within either radius.
        Mob ashfang = spawn(ModEntities.ASHFANG.get().create(host.player.level()), 12);
        Mob skarn = spawn(ModEntities.SKARN.get().create(host.player.level()), -12);

        assertTrue(host.command("/wildhunt turf start").startsWith("Turf war: "));
        assertTrue(TurfWars.inTurfWar(ashfang) && TurfWars.inTurfWar(skarn));
        // Stopping ends the one war and frees both fighters.
        assertEquals("Stopped 1 turf war(s)", host.command("/wildhunt turf stop"));
        assertFalse(TurfWars.inTurfWar(ashfang));

        // With the other fighter gone, intruder finds ashfang free and draws it into a turf war
        // again; the final stop leaves no war running for later tests.
        skarn.discard();
        String reply = host.command("/wildhunt turf intruder");
        assertTrue(reply.contains(" walks in on "), reply);
        assertTrue(TurfWars.inTurfWar(ashfang));
        host.command("/wildhunt turf stop");
    }

    @Test
    void siegeShowsTheBoardAndTheTwoResetsKeepOrWipeIt() {
        SiegeData data = SiegeData.get(host.server);
        // 120.4 damage shows on the board as 120.
        data.addDamage(host.player.getUUID(), "Dev", 120.4F);
        data.beginAttempt();
        data.setIsland(new BlockPos(100, 70, 0), new BlockPos(0, 70, 0));

        assertTrue(host.command("/wildhunt siege").endsWith("\n  Dev: 120"));
        // The plain reset zeroes the attempts but keeps the built island and the leaderboard.
        assertEquals("The Sovereign is whole again", host.command("/wildhunt siege reset"));
        assertEquals(0, data.getAttempts());
        assertTrue(data.isBuilt());
        assertEquals(1, data.leaderboard(5).size());

        host.command("/wildhunt siege reset_island");
        // reset_island clears both the island and the board.
        assertFalse(data.isBuilt());
        assertTrue(data.leaderboard(5).isEmpty());
        assertFalse(host.command("/wildhunt siege").contains("Dev"));
    }

    @Test
    void hallCommandsRefuseCleanlyWhereNoHallStands() {
        String none = "No Guild Hall here. Stand inside a hall or one of its buildings.";
        // Each subcommand that needs a hall gives the same refusal when the player stands in none.
        for (String sub : new String[] {"info", "plots", "check", "check canteen", "migrate"}) {
            assertEquals(none, host.command("/wildhunt hall " + sub), sub);
        }
        assertEquals("Not rebuilt: no built canteen at a Guild Hall here", host.command("/wildhunt hall rebuild canteen"));
        // rebuild without a facility name is a parse error.
        assertTrue(host.command("/wildhunt hall rebuild").contains("<--[HERE]"));
        // Without the facility templates the self-test names each missing one.
        String selftest = host.command("/wildhunt hall selftest");
        assertTrue(selftest.contains("canteen level 1: template wildhunt:guild_canteen is missing"), selftest);
        assertFalse(selftest.contains("all checks passed"));
    }

    /**
     * Puts the mob dx blocks along x from the player, at the same y and z and facing 0, in the
     * player's level.
     */
    private static Mob spawn(Mob mob, int dx) {
        mob.moveTo(host.player.getX() + dx, host.player.getY(), host.player.getZ(), 0, 0);
        host.player.serverLevel().addFreshEntity(mob);
        return mob;
    }

    private static BlockPos nestOf(String reply) {
        // Takes the text after the last "at " and splits it on ", ": "nest at 12, 58, -4" gives
        // (12, 58, -4).
        String[] xyz = reply.substring(reply.lastIndexOf("at ") + 3).split(", ");
        return new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
    }
}
