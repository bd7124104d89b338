// Stand-in for Minecraft 1.21.1: AbstractClientPlayer, a player as the client sees it: its game mode, its skin (picked from the profile id) and its player-animation stack, ticked with it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameType;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    private GameType gameMode = GameType.SURVIVAL;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    // The player's animation layers play on with its ticks.
    @Override
    public void tick() {
        super.tick();
        PlayerAnimationAccess.getPlayerAnimLayer(this).tick();
    }

    // Without a skin server, the default skin is chosen from the profile id: even hash wide, odd slim.
    public PlayerSkin getSkin() {
        boolean slim = (getGameProfile().getId().hashCode() & 1) == 1;
        String name = slim ? "alex" : "steve";
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/"
                + (slim ? "slim/" : "wide/") + name + ".png"), slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE);
    }
}
