// Stand-in for GeckoLib 4: GeoItem.
package software.bernie.geckolib.animatable;

public interface GeoItem extends GeoAnimatable {
}
