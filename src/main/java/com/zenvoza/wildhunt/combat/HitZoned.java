package com.zenvoza.wildhunt.combat;

/**
 * Implemented by monsters with per-hit damage zones; reports the zone
 * that took the last hit.
 */
public interface HitZoned {
    /**
     * Targets that don't implement this are reported as ZONE_NORMAL.
     */
    int ZONE_HARD = -1;
    int ZONE_NORMAL = 0;
    int ZONE_WEAK = 1;

    int getLastHitZone();
}
