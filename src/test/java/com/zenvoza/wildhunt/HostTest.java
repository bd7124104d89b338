package com.zenvoza.wildhunt;

import java.nio.file.Path;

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
}
