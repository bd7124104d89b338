package com.zenvoza.wildhunt.entity.boss.anim;

/** Packs an attack state id and a serial into one int: the state in the low byte, a 24-bit serial above
 *  it. The serial changes whenever a new attack begins, so an animation can tell a restarted attack from
 *  a continuing one even when the state id is the same. */
public final class AttackState {
    public static final int IDLE = 0;

    private static final int STATE_MASK = 0xFF;
    private static final int SERIAL_MASK = 0xFFFFFF;

    private AttackState() {}

    public static int id(int packed) {
        return packed & STATE_MASK;
    }

    public static int serial(int packed) {
        // Use an unsigned shift so a high serial bit does not sign-extend into the result.
        return (packed >>> 8) & SERIAL_MASK;
    }

    /** Switch to {@code state}. Keeping the same state returns the value unchanged; going idle keeps the
     *  serial; any other change begins a new attack with the next serial. */
    public static int change(int packed, int state) {
        if (state == id(packed)) return packed;
        // Going idle keeps the serial, so the next attack gets serial + 1 even if it repeats the
        // last state.
        return state == IDLE ? pack(IDLE, serial(packed)) : begin(packed, state);
    }

    /** Start {@code state} with the next serial, even if it is the current state. */
    public static int begin(int packed, int state) {
        // The serial wraps from 0xFFFFFF back to 0.
        return pack(state, (serial(packed) + 1) & SERIAL_MASK);
    }

    private static int pack(int state, int serial) {
        // Example: pack(3, 2) is 0x203. State ids above 255 alias lower ids, and serial bits above
        // 24 are dropped.
        return (state & STATE_MASK) | (serial << 8);
    }
}
