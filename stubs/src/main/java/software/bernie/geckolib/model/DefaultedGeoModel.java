// Stand-in for GeckoLib 4: DefaultedGeoModel.
package software.bernie.geckolib.model;

public abstract class DefaultedGeoModel<T extends software.bernie.geckolib.animatable.GeoAnimatable> extends GeoModel<T> {
}
