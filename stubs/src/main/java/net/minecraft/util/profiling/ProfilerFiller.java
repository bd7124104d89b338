// Stand-in for Minecraft 1.21.1: ProfilerFiller, the profiler handed to reload listeners (sections are not recorded here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
