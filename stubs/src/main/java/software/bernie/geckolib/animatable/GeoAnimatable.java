// Stand-in for GeckoLib 4: GeoAnimatable.
package software.bernie.geckolib.animatable;

public interface GeoAnimatable {
}
