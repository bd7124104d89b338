package com.zenvoza.wildhunt.turf;

/**
 * What a mob has to be able to do for {@link TurfWars} to referee it in a
 * turf encounter.
 */
public interface TurfFighter {

	/**
	 * {@code true} while the creature is occupied with something else and so
	 * should not be drawn into (or kept in) a showdown.
	 */
	boolean turfBusy();

	/**
	 * {@code true} while the creature is down. Going down earns the opponent
	 * momentum, and a downed loser does not run.
	 */
	boolean turfDown();

	/** Perform a minor display of power during the face-off. */
	void turfIntimidate();

	/**
	 * The display performed by the winner once a fight is decided.
	 * Defaults to {@link #turfIntimidate()}.
	 */
	default void turfVictory() {
		// Unless this is overridden, the winner repeats its face-off display. Dominance skips the
		// call while the winner reports busy.
		turfIntimidate();
	}

	/** Called on the loser the moment a fight is decided. */
	void turfKnockdown();
}
