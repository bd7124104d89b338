// Stand-in for NeoForge 21.1: explosion events; Detonate fires after the affected blocks and entities are worked out and before they are hit.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class ExplosionEvent extends net.neoforged.bus.api.Event {
    private final Level level;

    protected ExplosionEvent(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }

    public static class Detonate extends ExplosionEvent {
        private final List<BlockPos> blocks;

        /** The list is the explosion's own: what listeners remove is spared. */
        public Detonate(Level level, List<BlockPos> blocks) {
            super(level);
            this.blocks = blocks;
        }

        public List<BlockPos> getAffectedBlocks() { return blocks; }
    }
}
