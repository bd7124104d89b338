// Stand-in for Minecraft 1.21.1: ArmorStandRenderer.
package net.minecraft.client.renderer.entity;

public class ArmorStandRenderer extends LivingEntityRenderer<net.minecraft.world.entity.decoration.ArmorStand, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.decoration.ArmorStand>> {
}
