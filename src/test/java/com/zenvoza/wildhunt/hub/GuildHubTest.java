/*
 * Tests the guild hub's lobbies through the /guildhub board and the lobby action packet, and the
 * block rules in the hub and in the hunting grounds. board runs the command, checks that a
 * LobbyScreen opened, clicks one button by its translation key and reports whether the click went
 * through, so a switched-off button reads as false. Some tests edit GuildHub's lobby records
 * directly, adding offline member ids to fill a lobby or hand on hosting, and trim those records
 * back before they end. home runs after each test: it leaves any lobby, brings the player to the
 * overworld if they are elsewhere and closes the screen.
 */
package com.zenvoza.wildhunt.hub;

import static org.junit.jupiter.api.Assertions.*;

import com.zenvoza.wildhunt.HostTest;
import com.zenvoza.wildhunt.client.gui.LobbyScreen;
import com.zenvoza.wildhunt.hunt.locale.HuntingGrounds;
import com.zenvoza.wildhunt.network.LobbyActionPayload;
import com.zenvoza.wildhunt.network.LobbyListPayload;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GuildHubTest extends HostTest {

    @AfterEach
    void home() {
        GuildHub.leave(host.player, true);
        // The target (0.5, 64, 0.5) is the centre of block 0, 64, 0.
        if (where().dimension() != Level.OVERWORLD)
            HuntingGrounds.teleport(host.player, host.server.overworld(), new Vec3(0.5, 64, 0.5), 0f);
        host.client.setScreen(null);
    }

    /** Opens the lobby board (/guildhub) and clicks one of its buttons; false if it was off. */
    boolean board(String button) {
        host.command("/guildhub");
        host.tick();
        // Fails the test at once if the command did not open the lobby board.
        assertInstanceOf(LobbyScreen.class, host.client.screen);
        boolean clicked = host.client.clickButton("screen.wildhunt.lobbies." + button);
        // The tick lets the server act on the click before the caller checks the result.
        host.tick();
        return clicked;
    }

    Level where() {
        return host.player.level();
    }

    /**
     * Sends a lobby action for a lobby index straight to the server, without the board, so
     * refusals can be tested where no button would be offered.
     */
    void send(LobbyActionPayload.Action action, int index) {
        PacketDistributor.sendToServer(new LobbyActionPayload(action, index));
        host.tick();
    }

    /**
     * Takes one lobby through create, a refused second create, return home, leave and a fresh
     * create.
     */
    @Test
    void theBoardCreatesALobbyInTheHubLeavesItAndReturnsHome() {
        Vec3 from = host.player.position();
        // Leave is switched off before any lobby exists.
        assertFalse(board("leave"));
        assertTrue(board("create"));
        // Creating moves the player to the spawn of hub instance 0.
        assertEquals(GuildHub.spawn(0), host.player.position());
        assertTrue(GuildHub.isHub(where()));
        assertFalse(board("create"), "one lobby at a time");
        assertTrue(board("return"));
        // Return puts the player back at exactly the position saved at the start.
        assertEquals(from, host.player.position());
        assertEquals(Level.OVERWORLD, where().dimension());
        assertFalse(board("return"), "return is only offered in the hub");
        // Leave still works in the overworld because the lobby membership outlived the return.
        assertTrue(board("leave"), "returning kept the lobby");
        assertNull(GuildHub.lobbyOf(host.server, host.player.getUUID()));
        assertTrue(board("create"));
        // The new lobby takes index 0 again, which leaving had freed.
        assertEquals(0, GuildHub.lobbyOf(host.server, host.player.getUUID()).index, "a freed instance is reused");
    }

    /**
     * Eleven rows fill the list, and the create button must still take its click with them drawn.
     */
    @Test
    void theBoardsButtonsTakeTheirClicksUnderAFullList() {
        List<LobbyListPayload.Row> rows = new ArrayList<>();
        for (int i = 0; i < 11; i++) rows.add(new LobbyListPayload.Row(i, "Lobby " + i, "Host", 1, false));
        // The screen is built locally from a made-up payload rather than opened by command, so the
        // row count is exactly eleven.
        host.client.setScreen(new LobbyScreen(new LobbyListPayload(rows, -1, false)));
        assertTrue(host.client.clickButton("screen.wildhunt.lobbies.create"));
        host.tick();
        assertTrue(GuildHub.isHub(where()));
    }

    /**
     * Covers a join to a lobby that does not exist, a host handing the lobby on, a full lobby, a
     * join that succeeds, and a join refused while already in a lobby.
     */
    @Test
    void joiningFollowsTheLobbyRulesAndAHostLeavingHandsTheLobbyOn() {
        // No lobby has index 7, so the reply is gone.
        send(LobbyActionPayload.Action.JOIN, 7);
        assertEquals("hub.wildhunt.gone", lastMessage());

        board("create");
        GuildHub.Lobby lobby = GuildHub.lobbyOf(host.server, host.player.getUUID());
        UUID other = UUID.randomUUID();
        // An offline id gives a second member without a second player, so leaving hands the lobby
        // to it.
        lobby.members.add(other); // a second hunter, offline
        GuildHub.leave(host.player, true);
        assertEquals(other, lobby.host, "the earliest remaining member becomes host");

        // Other plus three new ids fill the lobby, so the player's join is refused and they stay
        // in the overworld.
        for (int i = 0; i < 3; i++) lobby.members.add(UUID.randomUUID());
        send(LobbyActionPayload.Action.JOIN, 0);
        assertEquals("hub.wildhunt.full", lastMessage());
        assertEquals(Level.OVERWORLD, where().dimension());

        // Removing the first offline member frees one seat and the join goes through into the hub.
        lobby.members.remove(other);
        send(LobbyActionPayload.Action.JOIN, 0);
        assertTrue(GuildHub.isHub(where()));
        assertTrue(lobby.members.contains(host.player.getUUID()));

        // The index is set by hand so the join packet can address it, and the lobby is filled to
        // MAX_MEMBERS.
        GuildHub.Lobby full = new GuildHub.Lobby(); // another lobby, full of offline hunters
        full.index = 1;
        for (int i = 0; i < GuildHub.MAX_MEMBERS; i++) full.members.add(UUID.randomUUID());
        GuildHub.LobbyData.get(host.server).lobbies.add(full);
        send(LobbyActionPayload.Action.JOIN, 1);
        assertEquals("hub.wildhunt.full", lastMessage());
        assertSame(lobby, GuildHub.lobbyOf(host.server, host.player.getUUID()), "a refused join keeps one's own lobby");
        // Both lobbies are trimmed back so the cleanup's leave leaves nothing behind.
        GuildHub.LobbyData.get(host.server).lobbies.remove(full);
        lobby.members.removeIf(id -> !id.equals(host.player.getUUID()));
    }

    @Test
    void theHubRefusesAllBuildingAndTheGroundsAllowOnlyTrapsAndLights() {
        board("create");
        BlockPos ground = host.player.blockPosition().below();
        BlockState was = where().getBlockState(ground);
        // Holding a trap shows that the hub refuses even the item the grounds allow.
        hold(ModItems.PITFALL_TRAP.get());
        assertFalse(breakAt(ground));
        assertEquals(was, where().getBlockState(ground));
        // The refused break is reported on the action bar.
        assertEquals("hunt.wildhunt.grounds_protected", host.player.getActionBar().getString());
        assertFalse(placeOn(ground), "not even a trap in the hub");

        // A stone strip with a lantern on its east end is built at 5000, 64, 5000 in the day
        // grounds, so every block the test touches is one it placed.
        var grounds = HuntingGrounds.level(host.server, HuntingGrounds.TimeOfDay.DAY);
        BlockPos floor = new BlockPos(5000, 64, 5000);
        for (int x = -2; x <= 2; x++) grounds.setBlock(floor.offset(x, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        grounds.setBlock(floor.offset(2, 1, 0), Blocks.LANTERN.defaultBlockState(), 3);
        HuntingGrounds.teleport(host.player, grounds, Vec3.atBottomCenterOf(floor.above()), 0f);
        host.tick();
        // Stone on the grounds cannot be broken.
        assertFalse(breakAt(floor.offset(1, 0, 0)));
        assertTrue(placeOn(floor.offset(-1, 0, 0)), "a trap may be set on the grounds");
        hold(ModItems.HERB_PATCH.get());
        // A herb patch cannot be placed on the grounds, unlike the trap.
        assertFalse(placeOn(floor.offset(1, 0, 0)));
        assertTrue(breakAt(floor.offset(2, 1, 0)), "a light may be taken down");
    }

    /**
     * Replaces the selected hotbar slot with a single item.
     */
    void hold(net.minecraft.world.item.Item item) {
        host.player.getInventory().setItem(host.player.getInventory().selected, new ItemStack(item));
    }

    /**
     * True when pos is air after the attack and a tick, meaning the break went through.
     */
    boolean breakAt(BlockPos pos) {
        host.client.aimAt(pos, Direction.UP);
        host.client.attack();
        host.tick();
        return where().getBlockState(pos).isAir();
    }

    /**
     * True when the block above pos is no longer air, meaning the held item was placed on top.
     */
    boolean placeOn(BlockPos pos) {
        host.client.aimAt(pos, Direction.UP);
        host.client.use();
        host.tick();
        return !where().getBlockState(pos.above()).isAir();
    }

    /**
     * Text of the newest chat message; throws if none has been received.
     */
    String lastMessage() {
        var all = host.player.getReceivedMessages();
        return all.get(all.size() - 1).getString();
    }
}
