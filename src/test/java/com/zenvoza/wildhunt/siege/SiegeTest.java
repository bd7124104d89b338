/*
 * Tests the shared Maegroth siege. Its progress lives in SiegeData on the server and outlasts any
 * single player's attempt. accept sends the board's ACCEPT for the siege contract and waits until
 * the player is in the hunting grounds. beast looks up the current Maegroth through
 * SiegeService.dragonId, and hit deals player-attack damage so it is credited to this player. The
 * tests check that the beast's health carries over between attempts, that payout scales with
 * damage share, that an attempt also ends on a third faint, and that a slain beast stays down
 * until a reset.
 */
package com.zenvoza.wildhunt.siege;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.HuntResultsScreen;
import com.zenvoza.wildhunt.entity.boss.maegroth.MaegrothEntity;
import com.zenvoza.wildhunt.hunt.HuntService;
import com.zenvoza.wildhunt.hunt.HuntState;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;
import com.zenvoza.wildhunt.network.HuntActionPayload;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class SiegeTest extends HostTest {

    HuntState state() {
        return HuntService.state(host.player);
    }

    SiegeData data() {
        return SiegeData.get(host.server);
    }

    boolean told(String key) {
        return host.player.getReceivedMessages().stream().anyMatch(c -> c.getString().equals(key));
    }

    /** Takes the siege contract (as the board's accept button sends it) and waits to be on the island. */
    void accept() {
        PacketDistributor.sendToServer(new HuntActionPayload(HuntActionPayload.Action.ACCEPT, "wildhunt:maegroth_siege"));
        // Waits at most 600 ticks for the move to the hunting grounds, then two more ticks so the
        // siege beast is in place before the test looks it up.
        for (int i = 0; i < 600 && !HuntingGrounds.isHuntingGrounds(host.player.level()); i++) host.tick();
        host.runTicks(2);
    }

    MaegrothEntity beast() {
        // Looks the beast up by the id SiegeService holds, so each attempt finds the entity
        // spawned for it rather than one from an earlier attempt.
        return (MaegrothEntity) ((ServerLevel) host.player.level()).getEntity(SiegeService.dragonId(host.server));
    }

    void hit(MaegrothEntity beast, float amount) {
        // Using a player-attack source is what credits the damage to this player's damage dealt
        // and damage share.
        beast.hurt(host.player.damageSources().playerAttack(host.player), amount);
    }

    @Test
    void anAttemptMeetsTheSharedBeastWhoseWoundsCarryOverAndPaysByDamageShare() {
        host.command("/wildhunt rank 5");
        accept();
        MaegrothEntity beast = beast();
        assertTrue(beast.isSiege());
        assertEquals(1, data().getAttempts());
        hit(beast, 200);
        hit(beast, 200);
        float dealt = state().getDamageDealt();
        float left = beast.getHealth();
        assertTrue(dealt > 0 && left < beast.getMaxHealth());
        // The siege status reports this player's recorded damage, rounded, after "Dev: ".
        assertTrue(host.command("/wildhunt siege").contains("Dev: " + Math.round(data().damageOf(host.player.getUUID()))));

        int coins = host.player.getInventory().countItem(ModItems.GUILD_COIN.get());
        int points = state().getRankPoints();
        // Setting the deadline to the current game time makes the attempt expire within the next
        // ticks.
        state().setDeadline(host.player.level().getGameTime()); // the attempt's time runs out
        host.runTicks(2);
        assertTrue(told("siege.wildhunt.attempt_over"));
        // Payout is a share of 2400 damage, capped at the full share. For example, 400 damage
        // gives 1/6, so round(80/6) = 13 coins and round(200/6) = 33 rank points.
        float credit = Math.min(1f, dealt / 2400f);
        assertEquals(Math.round(80 * credit), host.player.getInventory().countItem(ModItems.GUILD_COIN.get()) - coins);
        assertEquals(Math.round(200 * credit), state().getRankPoints() - points);
        assertInstanceOf(HuntResultsScreen.class, host.client.screen);
        assertFalse(state().hasActiveHunt());
        assertTrue(beast.isRemoved(), "the beast withdraws once nobody hunts it");
        // The health the beast had when it withdrew is written back to SiegeData.
        assertEquals(left, data().getHealth());

        // After the return delay the player is back and can accept a new attempt; the results
        // screen is closed first.
        host.runTicks(HuntService.RETURN_DELAY + 2);
        host.client.setScreen(null);
        accept();
        MaegrothEntity again = beast();
        // The second attempt spawns a new entity, yet it starts at the stored health and the
        // attempt count rises to 2.
        assertNotEquals(beast.getUUID(), again.getUUID());
        assertEquals(left, again.getHealth(), "the wounds carry over");
        assertEquals(2, data().getAttempts());

        PacketDistributor.sendToServer(new HuntActionPayload(HuntActionPayload.Action.ABANDON, ""));
        host.tick();
        // Abandoning does not restore the beast's health either.
        assertEquals(left, data().getHealth(), "abandoning leaves the wounds");
    }

    @Test
    void anAttemptEndingOnTheThirdFaintKeepsItsPayoutAfterTheRespawn() {
        host.command("/wildhunt rank 5");
        accept();
        hit(beast(), 199);
        // The credit is fixed before the faints from the damage dealt: roughly 199/2400 of the
        // payout, so about 7 coins if all 199 counted.
        float credit = Math.min(1f, state().getDamageDealt() / 2400f);
        int coins = host.player.getInventory().countItem(ModItems.GUILD_COIN.get());
        // Each pass kills the player outright and respawns them; the third faint ends the attempt.
        for (int cart = 1; cart <= 3; cart++) {
            host.player.hurt(host.player.damageSources().genericKill(), 1000f);
            host.tick();
            // On the third death the attempt's results screen opens over the death screen, so it
            // is closed to reach the respawn button.
            if (cart == 3) host.client.setScreen(null); // the attempt's results close on the death screen
            host.tick();
            assertTrue(host.client.clickButton("deathScreen.respawn"));
            host.tick();
        }
        assertFalse(state().hasActiveHunt());
        // The attempt's coin payout is still in the inventory after the respawn.
        assertEquals(Math.round(80 * credit), host.player.getInventory().countItem(ModItems.GUILD_COIN.get()) - coins);
    }

    @Test
    void aWholeBeastReadsWholeOnTheStatus() {
        // Starting from a reset gives a beast at full health, whatever earlier tests did to it.
        host.command("/wildhunt siege reset");
        host.command("/wildhunt rank 5");
        accept();
        float whole = beast().getMaxHealth();
        PacketDistributor.sendToServer(new HuntActionPayload(HuntActionPayload.Action.ABANDON, ""));
        host.tick();
        assertEquals(whole, data().getHealth(), "the unhurt beast withdrew");
        Language before = Language.getInstance();
        // A one-key language map makes the status render as "health <percent>%". The original
        // language is put back in finally so later tests see the normal translations.
        Language.inject(Language.fromMap(Map.of("siege.wildhunt.status", "health %s%%")));
        try {
            assertTrue(host.command("/wildhunt siege").contains("health 100%"));
        } finally {
            Language.inject(before);
        }
    }

    @Test
    void theSiegeNeedsRankFiveAndASlainBeastRestsUntilReset() {
        host.command("/wildhunt rank 4");
        PacketDistributor.sendToServer(new HuntActionPayload(HuntActionPayload.Action.ACCEPT, "wildhunt:maegroth_siege"));
        host.tick();
        // At rank 4 the contract is refused and no hunt starts.
        assertTrue(told("hunt.wildhunt.rank_too_low"));
        assertFalse(state().hasActiveHunt());

        host.command("/wildhunt rank 5");
        accept();
        MaegrothEntity beast = beast();
        hit(beast, 100000);
        // Damage far above the beast's health kills it; the loop waits up to 400 ticks for
        // SiegeData to record the kill.
        for (int i = 0; i < 400 && !data().isSlain(); i++) host.tick();
        assertTrue(data().isSlain());
        assertTrue(told("siege.wildhunt.slain"));
        PacketDistributor.sendToServer(new HuntActionPayload(HuntActionPayload.Action.ABANDON, ""));
        host.runTicks(2);

        int attempts = data().getAttempts();
        PacketDistributor.sendToServer(new HuntActionPayload(HuntActionPayload.Action.ACCEPT, "wildhunt:maegroth_siege"));
        host.tick();
        assertTrue(told("siege.wildhunt.resting"));
        assertFalse(state().hasActiveHunt());
        // A slain beast refuses new attempts with the resting key and does not count a refused one
        // as an attempt.
        assertEquals(attempts, data().getAttempts());

        host.command("/wildhunt siege reset");
        assertFalse(data().isSlain(), "until an operator resets it");
    }
}
