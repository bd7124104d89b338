// Stand-in for FML (NeoForge 21.1): the mod loader: finds the @Mod and @EventBusSubscriber classes among the mod's compiled classes, builds each mod's bus, constructs the mod, registers its subscribers on the right bus and fires the registration and setup events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FML finds mods through their neoforge.mods.toml files and each mod file's annotation scan data;
 * here only one classpath package is searched, by matching bytes in the class files.
 */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    /** Where the mod's compiled classes lie on the classpath (a directory or a jar). */
    private static final String MOD_PACKAGE = "com/zenvoza/wildhunt";
    private static final byte[] ANY = new byte[0];
    private static final byte[] MOD_DESC = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] MIXIN_DESC = "Lorg/spongepowered/asm/mixin/Mixin;".getBytes(StandardCharsets.UTF_8);

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static List<Class<?>> modClasses;
    private static Dist dist;

    private ModLoader() {}

    /**
     * Loads every mod once per JVM for the given physical side: construct, subscribers, registries (blocks, then
     * items, then the rest), attributes, payload handlers. Later calls do nothing.
     */
    public static synchronized void load(Dist side) {
        if (dist != null) return;
        dist = side;
        for (String className : scan(MOD_DESC)) {
            Class<?> type = loadClass(className);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null) MODS.add(construct(mod.value(), type));
        }
        if (MODS.isEmpty()) throw new IllegalStateException("No @Mod class found under " + MOD_PACKAGE);
        int classes = 0, methods = 0;
        for (String className : scan(SUBSCRIBER_DESC)) {
            Class<?> type = loadClass(className);
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(side)) continue;
            classes++;
            methods += registerSubscriber(type, container(sub.modid()));
        }
        LOGGER.info("Registered {} @SubscribeEvent method(s) of {} @EventBusSubscriber class(es) for {}", methods, classes, side);
        fireRegistries();
        EntityAttributeCreationEvent attributes = postEvent(new EntityAttributeCreationEvent());
        for (Map.Entry<EntityType<? extends LivingEntity>, AttributeSupplier> e : attributes.getAttributes().entrySet()) {
            DefaultAttributes.put(e.getKey(), e.getValue());
        }
        postEvent(new RegisterPayloadHandlersEvent());
        LOGGER.info("Loaded {} mod(s) for {}: {}", MODS.size(), side, MODS.stream().map(ModContainer::getModId).toList());
    }

    public static boolean isLoaded() { return dist != null; }

    public static List<ModContainer> getMods() { return Collections.unmodifiableList(MODS); }

    /**
     * Every class of the mod but its mixins (Mixin merges those into their targets; they can't be loaded themselves),
     * loaded but not initialised (for scans by annotation, e.g. the client's plugins).
     */
    public static synchronized List<Class<?>> getModClasses() {
        if (modClasses == null) {
            List<String> mixins = scan(MIXIN_DESC);
            modClasses = scan(ANY).stream().filter(name -> !mixins.contains(name)).<Class<?>>map(ModLoader::loadClass).toList();
        }
        return modClasses;
    }

    /** Posts a mod-bus event on every mod's bus, in load order, and returns it (the client boot fires its events here). */
    public static <T extends Event & IModBusEvent> T postEvent(T event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
        return event;
    }

    /** Loads (or writes with defaults) every registered config of that type from {@code dir}. */
    public static void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.getType() == type) {
                    config.load(dir);
                    LOGGER.info("Loaded {} config {}", type, dir.resolve(config.getFileName()));
                }
            }
        }
    }

    // ---- registries

    /** One RegisterEvent per registry: blocks first, then items, then every other registry in creation order. */
    private static void fireRegistries() {
        List<Registry<?>> order = new ArrayList<>();
        order.add(BuiltInRegistries.BLOCK);
        order.add(BuiltInRegistries.ITEM);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            if (registry.key() != Registries.BLOCK && registry.key() != Registries.ITEM) order.add(registry);
        }
        for (Registry<?> registry : order) postEvent(new RegisterEvent(registry));
    }

    // ---- mods and subscribers

    private static ModContainer construct(String modId, Class<?> type) {
        IEventBus bus = BusBuilder.builder()
                .setExceptionHandler((b, event, listeners, index, error) ->
                        LOGGER.error("Exception caught during firing event {} on the {} mod bus", event, modId, error))
                .markerType(IModBusEvent.class)
                .allowPerPhasePost()
                .build();
        ModContainer container = new ModContainer(modId, bus);
        try {
            // Only an (IEventBus, ModContainer) constructor is accepted here; FML also takes
            // constructors with these and Dist parameters in any order, or with none.
            type.getConstructor(IEventBus.class, ModContainer.class).newInstance(bus, container);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ite ? ite.getCause() : e;
            // One failing constructor stops loading here, while FML collects such failures as
            // loading issues and reports them together.
            throw new IllegalStateException("Failed to construct mod " + modId, cause);
        }
        return container;
    }

    private static ModContainer container(String modId) {
        // An empty modid picks the first loaded mod here, while FML uses the mod whose file holds
        // the class.
        if (modId.isEmpty()) return MODS.get(0);
        for (ModContainer mod : MODS) if (mod.getModId().equals(modId)) return mod;
        throw new IllegalStateException("@EventBusSubscriber names an unknown mod " + modId);
    }

    /** Each static @SubscribeEvent method goes on the mod bus when its event is a mod-bus event, else on the game bus. */
    private static int registerSubscriber(Class<?> type, ModContainer mod) {
        int count = 0;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null) continue;
            if (!Modifier.isStatic(method.getModifiers()))
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " of @EventBusSubscriber class must be static");
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take exactly one Event");
            @SuppressWarnings("unchecked")
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            // The bus is picked by event type here, while NeoForge 21.1 reads the annotation's bus
            // attribute, which defaults to the game bus.
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? mod.getEventBus() : NeoForge.EVENT_BUS;
            bus.addListener(sub.priority(), sub.receiveCanceled(), eventType, invoker(method));
            count++;
        }
        return count;
    }

    private static Consumer<Event> invoker(Method method) {
        MethodHandle handle;
        try {
            method.setAccessible(true);
            handle = MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return event -> {
            try {
                handle.invoke(event);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        };
    }

    // ---- class scan

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name, false, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Names of the mod's classes (under MOD_PACKAGE, in each classpath directory or jar holding it) whose class file mentions the annotation. */
    private static List<String> scan(byte[] annotation) {
        List<String> out = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(MOD_PACKAGE))) {
                if ("jar".equals(url.getProtocol())) scanJar(url, annotation, out);
                else scanDir(Path.of(url.toURI()), annotation, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        Collections.sort(out);
        return out;
    }

    private static void scanDir(Path dir, byte[] annotation, List<String> out) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (contains(Files.readAllBytes(p), annotation)) out.add(className(MOD_PACKAGE + "/" + dir.relativize(p)));
            }
        }
    }

    private static void scanJar(URL url, byte[] annotation, List<String> out) throws IOException, URISyntaxException {
        JarURLConnection conn = (JarURLConnection) url.openConnection();
        try (JarFile jar = new JarFile(Path.of(conn.getJarFileURL().toURI()).toFile())) {
            for (JarEntry e : Collections.list(jar.entries())) {
                if (!e.getName().startsWith(MOD_PACKAGE + "/") || !e.getName().endsWith(".class")) continue;
                try (InputStream in = jar.getInputStream(e)) {
                    if (contains(in.readAllBytes(), annotation)) out.add(className(e.getName()));
                }
            }
        }
    }

    private static String className(String path) {
        return path.replace('\\', '/').replace('/', '.').substring(0, path.length() - ".class".length());
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (data[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
