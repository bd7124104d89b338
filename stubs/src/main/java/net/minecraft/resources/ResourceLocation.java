// Stand-in for Minecraft 1.21.1: ResourceLocation, a validated "namespace:path" identifier (default namespace "minecraft").
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private static final String DEFAULT_NAMESPACE = "minecraft";

    // Saved as its "namespace:path" string; an invalid string is a parse error.
    public static final Codec<ResourceLocation> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ResourceLocation id) {
            return Codec.STRING.encodeStart(ops, id.toString());
        }

        @Override
        public <T> DataResult<ResourceLocation> parse(DynamicOps<T> ops, T input) {
            return Codec.STRING.parse(ops, input).flatMap(ResourceLocation::read);
        }
    };

    public static final StreamCodec<FriendlyByteBuf, ResourceLocation> STREAM_CODEC =
            StreamCodec.of(FriendlyByteBuf::writeResourceLocation, FriendlyByteBuf::readResourceLocation);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // Invalid characters throw IllegalArgumentException in this stub, where Minecraft throws
        // ResourceLocationException, a RuntimeException that is not an IllegalArgumentException,
        // so code catching either type sees the difference.
        if (!isValidNamespace(namespace))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!isValidPath(path))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        if (colon < 0) return withDefaultNamespace(text);
        String ns = colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon);
        return fromNamespaceAndPath(ns, text.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String text) {
        // This catches IllegalArgumentException to match this stub's throws, whereas Minecraft's
        // tryParse catches ResourceLocationException.
        try {
            return parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static DataResult<ResourceLocation> read(String text) {
        try {
            return DataResult.success(parse(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a valid resource location: " + text + " " + e.getMessage());
        }
    }

    private static boolean isValidNamespace(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    private static boolean isValidPath(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')) return false;
        }
        return true;
    }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
