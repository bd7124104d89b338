// Stand-in for Minecraft 1.21.1: DeltaTracker, the frame's partial tick; Timer is the client's settable one.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    class Timer implements DeltaTracker {
        private float partialTick;
        private float pausedPartialTick;
        private boolean paused;

        /**
         * Set by hand here, whereas Minecraft's Timer works it out from elapsed time each frame.
         */
        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        public void setPaused(boolean paused) {
            if (paused && !this.paused) pausedPartialTick = partialTick;
            this.paused = paused;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return runsNormally && paused ? pausedPartialTick : partialTick;
        }
    }
}
