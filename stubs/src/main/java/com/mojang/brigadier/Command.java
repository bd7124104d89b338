// Stand-in for Brigadier: Command.
package com.mojang.brigadier;

public interface Command<S> {
}
