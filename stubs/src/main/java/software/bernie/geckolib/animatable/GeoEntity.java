// Stand-in for GeckoLib 4: an animated entity; one animation manager per entity, ticks on its tickCount. A trigger on the server goes to the client's copy of the entity (as GeckoLib's packet to tracking players does).
package software.bernie.geckolib.animatable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }

    /** Starts the named triggerable animation on the named controller of this entity's manager (client side). */
    default void triggerAnim(String controllerName, String animName) {
        Entity self = (Entity) this;
        if (self.level().isClientSide) {
            getAnimatableInstanceCache().getManagerForId(self.getId()).tryTriggerAnimation(controllerName, animName);
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc == null ? null : mc.getConnection();
        if (connection != null && connection.copyOf(self) instanceof GeoEntity copy) copy.triggerAnim(controllerName, animName);
    }
}
