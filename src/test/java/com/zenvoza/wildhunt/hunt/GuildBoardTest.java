/*
 * Checks the guild board a receptionist opens: its greeting, its tabs switching, the hall tab's
 * build button and rank locks on hunt rows. Board's helpers open the screen, find widgets by label
 * and click list rows.
 */
package com.zenvoza.wildhunt.hunt;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.HostTest;

import org.junit.jupiter.api.Test;

class GuildBoardTest extends HostTest {
    @Test
    void receptionistOpensTheGuildScreenAndItsTabsSwitch() {
        host.command("/wildhunt story 2");
        // said gives what was said while the board opened, which must include the greeting key.
        String said = said(() -> Board.open(host));
        assertTrue(said.contains("npc.wildhunt.receptionist.greet"), said);
        host.client.clickButton("screen.wildhunt.guild.tab_hunts");
        assertTrue(Board.widget(host, "screen.wildhunt.guild.accept").active);

        assertTrue(host.client.clickButton("screen.wildhunt.guild.tab_orders"));
        // The tab just chosen turns its own button inactive.
        assertFalse(Board.widget(host, "screen.wildhunt.guild.tab_orders").active);
        assertTrue(Board.widget(host, "screen.wildhunt.guild.order_accept").active);

        // No guild hall stands here: the hall tab shows the build button switched off.
        assertTrue(host.client.clickButton("screen.wildhunt.guild.tab_hall"));
        assertFalse(Board.widget(host, "screen.wildhunt.guild.hall_build").active);

        assertTrue(host.client.clickButton("screen.wildhunt.guild.tab_hunts"));
        // gui.done closes the screen.
        assertTrue(host.client.clickButton("gui.done"));
        assertNull(host.client.screen);
    }

    /**
     * At rank 1 row 1 shows a locked button in place of accept and no hunt starts; at rank 2 the
     * same row's accept is switched on.
     */
    @Test
    void aHuntAboveTheHuntersRankIsLockedOnTheBoard() {
        host.command("/wildhunt story 3");
        host.command("/wildhunt rank 1");
        Board.open(host);
        host.client.clickButton("screen.wildhunt.guild.tab_hunts");
        Board.clickRow(host, 1); // the rank-2 hunt
        // The locked button cannot be clicked.
        assertFalse(host.client.clickButton("screen.wildhunt.guild.locked"));
        assertNull(Board.widget(host, "screen.wildhunt.guild.accept"));
        assertFalse(HuntService.state(host.player).hasActiveHunt());

        host.client.clickButton("gui.done");
        host.command("/wildhunt rank 2");
        Board.open(host);
        Board.clickRow(host, 1);
        assertTrue(Board.widget(host, "screen.wildhunt.guild.accept").active);
    }
}
