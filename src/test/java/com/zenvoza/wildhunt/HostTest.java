package com.zenvoza.wildhunt;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Boots the mod the way the start does: one server, one player, the integrated client. */
public abstract class HostTest {
    @TempDir
    static Path runDir;
    protected static Main host;

    @BeforeAll
    static void boot() {
        host = Main.boot(runDir, 0L);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** What the player was told while the action ran, one line per message. */
    public static String said(Runnable action) {
        List<Component> said = host.player.getReceivedMessages();
        int before = said.size();
        action.run();
        return String.join("\n", said.subList(before, said.size()).stream().map(Component::getString).toList());
    }

    /** How many of the item the player carries in the main inventory. */
    public static int count(Item item) {
        int n = 0;
        for (ItemStack stack : host.player.getInventory().items) if (stack.is(item)) n += stack.getCount();
        return n;
    }
}
