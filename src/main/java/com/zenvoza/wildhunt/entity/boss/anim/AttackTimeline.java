/*
 * Maps attack state ids to their timings for one boss. The builder collects entries and rejects a
 * second timing for the same state, and build freezes them into an unmodifiable copy that get and
 * all read.
 */
package com.zenvoza.wildhunt.entity.boss.anim;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** The per-state attack timings for one boss. Built once; the map is immutable after building. */
public final class AttackTimeline {
    private final Map<Integer, AttackTiming> byState;

    private AttackTimeline(Map<Integer, AttackTiming> byState) {
        this.byState = Map.copyOf(byState);
    }

    @Nullable
    public AttackTiming get(int state) {
        // Returns null for a state that was never added.
        return byState.get(state);
    }

    public Map<Integer, AttackTiming> all() {
        return byState;
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final Map<Integer, AttackTiming> map = new HashMap<>();

        public Builder add(int state, AttackTiming timing) {
            // put returns the previous value, so a non-null result means the state was already
            // timed.
            if (map.put(state, timing) != null) throw new IllegalStateException("attack state " + state + " timed twice");
            return this;
        }

        public AttackTimeline build() { return new AttackTimeline(map); }
    }
}
