// Stand-in for Minecraft 1.21.1: read access to the server data files (data/<namespace>/<path>).
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Set<String> getNamespaces();

    Optional<Resource> getResource(ResourceLocation location);

    /** Every file under data/<namespace>/<folder>/ whose location (namespace:folder/...) passes the filter. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
}
