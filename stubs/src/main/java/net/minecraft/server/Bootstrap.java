// Stand-in for Minecraft 1.21.1: the game's bootstrap: initialises the classes whose constants fill the built-in registries, before mods register and before anything is looked up by id.
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    /** In dependency order; each class registers its constants into its registry when initialised. */
    private static final List<String> REGISTERING = List.of(
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.effect.MobEffects",
            "net.minecraft.core.component.DataComponents",
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.entity.ai.attributes.DefaultAttributes",
            "net.neoforged.neoforge.registries.NeoForgeRegistries");

    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (String name : REGISTERING) {
            try {
                Class.forName(name, true, Bootstrap.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
