// Stand-in for GeckoLib 4: GeoArmorRenderer.
package software.bernie.geckolib.renderer;

public class GeoArmorRenderer<T extends net.minecraft.world.item.Item & software.bernie.geckolib.animatable.GeoItem> extends net.minecraft.client.model.HumanoidModel implements GeoRenderer<T> {
}
