// Stand-in for GeckoLib 4: DefaultedItemGeoModel.
package software.bernie.geckolib.model;

public class DefaultedItemGeoModel<T extends software.bernie.geckolib.animatable.GeoAnimatable> extends DefaultedGeoModel<T> {
}
