package com.zenvoza.wildhunt.hall;

/**
 * Where a Hall is in its construction.
 */
public enum ConstructionState {
    LOCKED,
    AVAILABLE,
    BUILDING,
    COMPLETED;

    /** Reads a saved name back, ignoring case; unknown names read as {@link #COMPLETED}. */
    public static ConstructionState byName(String name) {
        for (ConstructionState s : values()) {
            if (s.name().equalsIgnoreCase(name)) return s;
        }
        // Null also reads as COMPLETED, since equalsIgnoreCase(null) is false.
        return COMPLETED;
    }
}
