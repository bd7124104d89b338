// Stand-in for GeckoLib 4: a particle keyframe reached by a controller.
package software.bernie.geckolib.animation.keyframe.event;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.event.data.ParticleKeyframeData;

public class ParticleKeyframeEvent<T extends GeoAnimatable> extends KeyframeEvent<T, ParticleKeyframeData> {
    public ParticleKeyframeEvent(T animatable, ParticleKeyframeData data) {
        super(animatable, data);
    }
}
