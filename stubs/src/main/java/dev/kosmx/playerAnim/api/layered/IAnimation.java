// Stand-in for playerAnimator 2: a player animation layer; ticked once per client tick while it plays.
package dev.kosmx.playerAnim.api.layered;

public interface IAnimation {
    boolean isActive();

    void tick();
}
