// Stand-in for the NeoForge loader's part in Mixin: boots the real Mixin library on MixinHostService, adds the mixin configs that each META-INF/neoforge.mods.toml names, and runs the library's transformer over each class of the game's class loader as it loads (through MixinAgent's Instrumentation).
package net.neoforged.fml.loading;

import com.sun.tools.attach.VirtualMachine;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinHost {
    private static final Logger LOGGER = LoggerFactory.getLogger(MixinHost.class);
    /** Where the agent jar lies, for a JVM started without it (exec:java sets it). */
    private static final String AGENT_JAR = "wildhunt.mixinAgent";
    private static boolean started;

    private MixinHost() {}

    /** Once per JVM, before any class that a mixin targets loads. */
    public static synchronized void start() {
        if (started) return;
        ClassLoader game = MixinHost.class.getClassLoader();
        try {
            Instrumentation instrumentation = instrumentation();
            MixinBootstrap.init();
            for (URL url : Collections.list(game.getResources("META-INF/neoforge.mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    String table = "";
                    for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().map(String::strip).toList()) {
                        if (line.startsWith("[")) table = line;
                        else if (table.equals("[[mixins]]") && line.startsWith("config"))
                            Mixins.addConfiguration(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                    }
                }
            }
            // The host always runs the integrated client (Main.boot loads the mods for Dist.CLIENT).
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            MixinHostService service = (MixinHostService) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = service.createTransformer();
            instrumentation.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                    if (loader != game || redefined != null || name == null) return null;
                    try {
                        String className = name.replace('/', '.');
                        return transformer.transformClassBytes(className, className, bytes);
                    } catch (Throwable t) {
                        LOGGER.error("Mixin transformation of {} failed", name, t);
                        throw t;
                    }
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException("Couldn't start Mixin", e);
        }
        started = true;
    }

    /** MixinAgent's Instrumentation (its class on the system class loader), attaching the agent jar to this JVM first if it started without. */
    private static Instrumentation instrumentation() throws Exception {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        try {
            return (Instrumentation) system.loadClass(MixinAgent.class.getName()).getField("instrumentation").get(null);
        } catch (ClassNotFoundException notYet) {
            String jar = System.getProperty(AGENT_JAR);
            if (jar == null) throw new IllegalStateException("Start the JVM with -javaagent:<the mixin-agent jar> or -D" + AGENT_JAR + "=<it>");
            VirtualMachine vm = VirtualMachine.attach(String.valueOf(ProcessHandle.current().pid()));
            try {
                vm.loadAgent(jar);
            } finally {
                vm.detach();
            }
            return (Instrumentation) system.loadClass(MixinAgent.class.getName()).getField("instrumentation").get(null);
        }
    }
}
