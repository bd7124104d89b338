package com.zenvoza.wildhunt.hunt;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.client.gui.GuildScreen;
import com.zenvoza.wildhunt.entity.npc.GuildReceptionistEntity;
import com.zenvoza.wildhunt.registry.ModEntities;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

/** The player's way to the guild board and into a hunt, shared by the hunt tests. */
final class Board {
    private Board() {}

    /** Uses a receptionist standing beside the player; the Guild screen must open. */
    static GuildScreen open(Main host) {
        ServerPlayer p = host.player;
        GuildReceptionistEntity r = ModEntities.GUILD_RECEPTIONIST.get().create(p.serverLevel());
        r.moveTo(p.getX(), p.getY(), p.getZ() + 2, 0, 0);
        p.serverLevel().addFreshEntity(r);
        host.tick();
        host.client.aimAt(r);
        host.client.use();
        r.discard();
        return assertInstanceOf(GuildScreen.class, host.client.screen);
    }

    /** The open screen's widget labelled {@code label}, or null. */
    static AbstractWidget widget(Main host, String label) {
        for (AbstractWidget w : host.client.screen.children()) {
            if (w.getMessage().getString().equals(label)) return w;
        }
        return null;
    }

    /** Clicks row {@code row} of the board's list (it starts 20 px under the tabs). */
    static void clickRow(Main host, int row) {
        AbstractWidget tab = widget(host, "screen.wildhunt.guild.tab_hunts");
        host.client.moveMouse(tab.getX() + 10, tab.getY() + 20 + 16 * row + 8);
        host.client.pressMouse(0);
    }

    /** Accepts the first hunt on the board and ticks until the hunter stands in the grounds. */
    static HuntState startHunt(Main host) {
        open(host);
        host.client.clickButton("screen.wildhunt.guild.tab_hunts");
        assertTrue(host.client.clickButton("screen.wildhunt.guild.accept"));
        HuntState s = HuntService.state(host.player);
        for (int i = 0; i < 200 && !s.isLocaleReady(); i++) host.tick();
        assertTrue(s.isLocaleReady());
        return s;
    }


}
