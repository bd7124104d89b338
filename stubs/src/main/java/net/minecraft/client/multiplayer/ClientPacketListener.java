// Stand-in for Minecraft 1.21.1: ClientPacketListener, the client's connection; here it carries the server's enabled features.
package net.minecraft.client.multiplayer;

import net.minecraft.world.flag.FeatureFlagSet;

public class ClientPacketListener {
    private final FeatureFlagSet enabledFeatures;

    public ClientPacketListener(FeatureFlagSet enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }
}
