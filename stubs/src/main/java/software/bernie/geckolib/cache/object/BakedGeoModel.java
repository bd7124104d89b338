// Stand-in for GeckoLib 4: BakedGeoModel.
package software.bernie.geckolib.cache.object;

public record BakedGeoModel(java.util.List<GeoBone> topLevelBones) {
}
