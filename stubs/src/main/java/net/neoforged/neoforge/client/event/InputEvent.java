// Stand-in for NeoForge 21.1: InputEvent; InteractionKeyMappingTriggered is fired when attack/use/pick is pressed, and can cancel it and the hand swing.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends net.neoforged.bus.api.Event {
    protected InputEvent() {
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final KeyMapping keyMapping;
        private boolean handSwing = true;

        /**
         * The button and hand are dropped, so unlike NeoForge's event there is no getButton,
         * getHand, getKeyMapping or isPickBlock here.
         */
        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.keyMapping = keyMapping;
        }

        public boolean isAttack() {
            return keyMapping == Minecraft.getInstance().options.keyAttack;
        }

        public boolean isUseItem() {
            return keyMapping == Minecraft.getInstance().options.keyUse;
        }

        public void setSwingHand(boolean swing) {
            this.handSwing = swing;
        }

        public boolean shouldSwingHand() {
            return handSwing;
        }
    }
}
