// Stand-in for NeoForge 21.1: a server player with no client behind it, for code that needs a player (tests, machines); damage doesn't reach it.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;

public class FakePlayer extends net.minecraft.server.level.ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }
}
