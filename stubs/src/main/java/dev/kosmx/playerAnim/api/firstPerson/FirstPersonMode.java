// Stand-in for playerAnimator 2: how an animation shows in first person (NONE: not at all, VANILLA: the vanilla arms).
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE, VANILLA;
}
