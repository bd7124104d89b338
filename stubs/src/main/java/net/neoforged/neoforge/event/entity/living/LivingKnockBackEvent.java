// Stand-in for NeoForge 21.1: fired before knockback is applied to a living entity; cancelling skips it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingKnockBackEvent extends LivingEvent implements net.neoforged.bus.api.ICancellableEvent {
    public LivingKnockBackEvent(LivingEntity target) {
        super(target);
    }
}
