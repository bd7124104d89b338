// Stand-in for GeckoLib 4: where an animatable's model and texture live, and the animation pass over its bones (controllers, then setCustomAnimations).
package software.bernie.geckolib.model;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    /** What a model resource that was never baked holds: no bones. */
    private static final BakedGeoModel NO_BONES = new BakedGeoModel(List.of());

    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return GeckoLibCache.getBakedModels().getOrDefault(location, NO_BONES);
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    public Optional<GeoBone> getBone(String name) {
        return Optional.ofNullable(processor.getBone(name));
    }

    /** Runs every controller of the instance's manager at the animatable's tick, then the custom animations. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        processor.setActiveModel(getBakedModel(getModelResource(animatable)));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        state.setAnimationTick(animatable.getTick(animatable) + state.getPartialTick());
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(state);
        }
        setCustomAnimations(animatable, instanceId, state);
    }

    /** Hook for poses set in code after the animations have run. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
