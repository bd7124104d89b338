// Stand-in for Brigadier: CommandContext.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
