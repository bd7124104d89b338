// Stand-in for the NeoForge loader's hold on the JVM for Mixin: the host's Java agent. Given at the JVM's start (-javaagent, as the tests run) it starts MixinHost before any class of the game loads; attached later by MixinHost (under exec:java, where the game loads after Maven) it only hands over the JVM's Instrumentation.
package net.neoforged.fml.loading;

import java.lang.instrument.Instrumentation;

public final class MixinAgent {
    public static volatile Instrumentation instrumentation;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) {
        instrumentation = inst;
        MixinHost.start();
    }

    public static void agentmain(String args, Instrumentation inst) {
        instrumentation = inst;
    }
}
