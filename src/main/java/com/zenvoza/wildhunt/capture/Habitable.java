package com.zenvoza.wildhunt.capture;

/**
 * Captivity state carried by creatures that can live in a habitat.
 */
public interface Habitable {

    boolean isCaptive();

    void setCaptive(boolean captive);

    /**
     * Sleep state is separate from captivity and is read through isHabitatSleeping.
     */
    void habitatSleep();

    void habitatWake();

    boolean isHabitatSleeping();
}
