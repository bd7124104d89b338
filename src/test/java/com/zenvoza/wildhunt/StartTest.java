/*
 * Runs chat commands through the host's server and checks their replies: the rank subcommand sets
 * and echoes the hunt rank, an unknown subcommand gets the parser's <--[HERE] marker, and an
 * unknown command gets an Unknown reply.
 */
package com.zenvoza.wildhunt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvoza.wildhunt.hunt.HuntService;

import org.junit.jupiter.api.Test;

class StartTest extends HostTest {
    @Test
    void rankCommandRaisesTheRankAndABadCommandIsASyntaxError() {
        String reply = host.command("/wildhunt rank 3");
        assertEquals(3, HuntService.state(host.player).getRank());
        assertTrue(reply.contains("3"), reply);
        assertTrue(host.command("/wildhunt bogus").contains("<--[HERE]"));
        assertTrue(host.command("/nosuchcommand").contains("Unknown"));
    }
}
