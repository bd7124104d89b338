// Stand-in for Minecraft 1.21.1 (host side): a ResourceManager over the data/ folders found on the classpath (directories and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Indexes each file under the data/ folders that the class loader finds, whether in directories or
 * jars, by its data/... path. Other URL protocols are skipped. When two roots hold the same path,
 * the first root scanned wins. In Minecraft the pack loaded last overrides the earlier ones
 * instead.
 */
public class ClasspathResourceManager implements ResourceManager {
    /** data/<namespace>/<path> -> file, in path order. */
    private final Map<String, URL> files = new TreeMap<>();

    public ClasspathResourceManager(ClassLoader loader) {
        try {
            Enumeration<URL> roots = loader.getResources("data");
            for (URL root : Collections.list(roots)) scan(root);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void scan(URL root) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path dir;
            try {
                dir = Path.of(root.toURI());
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(dir)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    files.putIfAbsent("data/" + dir.relativize(p).toString().replace('\\', '/'), p.toUri().toURL());
                }
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection conn = (JarURLConnection) root.openConnection();
            try (JarFile jar = new JarFile(conn.getJarFileURL().getPath())) {
                for (JarEntry e : Collections.list(jar.entries())) {
                    if (e.isDirectory() || !e.getName().startsWith("data/")) continue;
                    files.putIfAbsent(e.getName(), new URL("jar:" + conn.getJarFileURL() + "!/" + e.getName()));
                }
            }
        }
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (String f : files.keySet()) {
            String rest = f.substring("data/".length());
            int slash = rest.indexOf('/');
            if (slash > 0) out.add(rest.substring(0, slash));
        }
        return out;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = files.get("data/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        for (Map.Entry<String, URL> e : files.entrySet()) {
            String rest = e.getKey().substring("data/".length());
            int slash = rest.indexOf('/');
            if (slash <= 0) continue;
            String path = rest.substring(slash + 1);
            if (!path.startsWith(folder + "/")) continue;
            ResourceLocation id = ResourceLocation.tryParse(rest.substring(0, slash) + ":" + path);
            if (id != null && filter.test(id)) out.put(id, new Resource(e.getValue()));
        }
        return out;
    }
}
