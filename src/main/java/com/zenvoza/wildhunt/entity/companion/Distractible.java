package com.zenvoza.wildhunt.entity.companion;

/**
 * Lets a monster opt out of {@link Distraction}'s provocation: when {@link #canBeDistracted()}
 * returns false, a companion beast cannot pull its aggro.
 */
public interface Distractible {
    /**
     * Checked first in provoke; false means no target change and no hold recorded.
     */
    boolean canBeDistracted();
}
