// Stand-in for GeckoLib 4: a sound keyframe reached by a controller.
package software.bernie.geckolib.animation.keyframe.event;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.event.data.SoundKeyframeData;

public class SoundKeyframeEvent<T extends GeoAnimatable> extends KeyframeEvent<T, SoundKeyframeData> {
    public SoundKeyframeEvent(T animatable, SoundKeyframeData data) {
        super(animatable, data);
    }
}
