// Stand-in for Minecraft 1.21.1: the sound a block makes when hit.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRASS = of("grass");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType SAND = of("sand");
    public static final SoundType WOOL = of("wool");
    public static final SoundType GLASS = of("glass");
    public static final SoundType METAL = of("metal");

    /**
     * Only the hit sound is kept here; the game's SoundType also holds volume, pitch and break,
     * step, place and fall sounds.
     */
    private final SoundEvent hitSound;

    public SoundType(SoundEvent hitSound) {
        this.hitSound = hitSound;
    }

    private static SoundType of(String material) {
        return new SoundType(SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + material + ".hit")));
    }

    public SoundEvent getHitSound() { return hitSound; }
}
