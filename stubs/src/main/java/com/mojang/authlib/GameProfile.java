// Stand-in for authlib: GameProfile.
package com.mojang.authlib;

public class GameProfile {
}
