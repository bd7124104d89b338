// Stand-in for Minecraft 1.21.1: a jigsaw template pool; only its projection kinds are used here.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.Locale;

public class StructureTemplatePool {
    public enum Projection {
        TERRAIN_MATCHING, RIGID;

        public String getName() { return name().toLowerCase(Locale.ROOT); }

        public static Projection byName(String name) {
            for (Projection p : values()) if (p.getName().equals(name)) return p;
            return RIGID;
        }
    }
}
