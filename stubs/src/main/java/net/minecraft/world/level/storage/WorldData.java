// Stand-in for Minecraft 1.21.1: the world-wide settings of a save (difficulty, seed).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;

public class WorldData {
    private Difficulty difficulty = Difficulty.NORMAL;
    /**
     * There is no setter, so this is always false; Minecraft's WorldData can lock the difficulty.
     */
    private boolean difficultyLocked;
    private final long seed;

    public WorldData(long seed) {
        this.seed = seed;
    }

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    public boolean isDifficultyLocked() { return difficultyLocked; }

    public long seed() { return seed; }
}
