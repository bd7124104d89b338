// Stand-in for GeckoLib 4: an entity's pose for one render pass: sitting, child, head yaw and pitch in degrees.
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
