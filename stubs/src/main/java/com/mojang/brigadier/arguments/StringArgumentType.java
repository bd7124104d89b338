// Stand-in for Brigadier: StringArgumentType.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements com.mojang.brigadier.arguments.ArgumentType<String> {
}
