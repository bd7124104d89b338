// Stand-in for Minecraft 1.21.1: MultiPlayerGameMode, the client's side of the player's actions: each click it reports goes to the server player's handlers (use, use on a block, interact, attack, break), as the packets would.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    private ServerPlayer server() {
        return connection.serverPlayer();
    }

    // The server's entity behind a client copy (same id), or null when it is gone.
    private Entity serverEntity(Entity copy) {
        return server().level().getEntity(copy.getId());
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ServerPlayer sp = server();
        return sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
    }

    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = server();
        return sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        Entity onServer = serverEntity(target);
        return onServer == null ? InteractionResult.PASS : server().gameMode.interact(onServer, hand);
    }

    public void attack(Player player, Entity target) {
        Entity onServer = serverEntity(target);
        if (onServer != null) server().gameMode.attack(onServer);
    }

    // Breaking is reported done at once (no mining time).
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        return server().gameMode.destroyBlock(pos);
    }

    public void releaseUsingItem(Player player) {
        server().releaseUsingItem();
        player.stopUsingItem();
    }

    // The arm swings here and on the server (the swing packet).
    public void swing(Player player, InteractionHand hand) {
        player.swing(hand);
        server().swing(hand);
    }
}
