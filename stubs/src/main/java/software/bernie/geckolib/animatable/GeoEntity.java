// Stand-in for GeckoLib 4: an animated entity; one animation manager per entity, ticks on its tickCount.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }

    /** Starts the named triggerable animation on the named controller of this entity's manager. */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId())
                .tryTriggerAnimation(controllerName, animName);
    }
}
