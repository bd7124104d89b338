// Stand-in for GeckoLib 4: DefaultedEntityGeoModel.
package software.bernie.geckolib.model;

public class DefaultedEntityGeoModel<T extends software.bernie.geckolib.animatable.GeoAnimatable> extends DefaultedGeoModel<T> {
}
