// Stand-in for playerAnimator 2: the player animations by id, as loaded from animation files; none are shipped, so it holds what was registered.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import dev.kosmx.playerAnim.api.IPlayable;

import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, IPlayable> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {}

    /** Where a loader puts an animation read from a file. */
    public static void register(ResourceLocation id, IPlayable animation) {
        ANIMATIONS.put(id, animation);
    }

    public static Optional<IPlayable> getAnimationOptional(ResourceLocation id) {
        return Optional.ofNullable(ANIMATIONS.get(id));
    }
}
