package com.zenvoza.wildhunt.entity.boss.anim;

/** The timing of one attack animation in ticks from its start: the windup, the tick of every contact,
 *  and {@code end}, the animation's length. */
public record AttackTiming(int windup, int[] contacts, int end) {
    /** Which part of the attack a tick is in. */
    public enum Phase { WINDUP, ACTIVE, RECOVERY }

    /** Windup ends at the first contact, or at a third of {@code end} (at least 1) when there are none. */
    public static AttackTiming of(int end, int... contacts) {
        // Example: end 30 with no contacts gives a windup of 10; end 2 gives 0, which is raised to
        // 1.
        return new AttackTiming(contacts.length > 0 ? contacts[0] : Math.max(1, end / 3), contacts, end);
    }

    /** Explicit windup length. */
    public static AttackTiming windup(int windup, int end, int... contacts) {
        return new AttackTiming(windup, contacts, end);
    }

    public int firstContact() { return contacts.length > 0 ? contacts[0] : windup; }

    /**
     * Assumes contacts are in ascending order.
     */
    public int lastContact() { return contacts.length > 0 ? contacts[contacts.length - 1] : windup; }

    /** Where a tick falls. The windup ends at the earlier of the windup and the first contact. */
    public Phase phase(int tick) {
        // Example: windup 8 with contacts {10, 14} gives ticks 0–7 WINDUP, 8–14 ACTIVE and 15
        // onward RECOVERY.
        if (tick < Math.min(windup, firstContact())) return Phase.WINDUP;
        return tick <= lastContact() ? Phase.ACTIVE : Phase.RECOVERY;
    }
}
