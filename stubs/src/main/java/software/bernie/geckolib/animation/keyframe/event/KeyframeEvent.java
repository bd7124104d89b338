// Stand-in for GeckoLib 4: a keyframe reached by a controller: the animatable and the keyframe's data.
package software.bernie.geckolib.animation.keyframe.event;

import software.bernie.geckolib.animatable.GeoAnimatable;

public abstract class KeyframeEvent<T extends GeoAnimatable, E> {
    private final T animatable;
    private final E keyframeData;

    protected KeyframeEvent(T animatable, E keyframeData) {
        this.animatable = animatable;
        this.keyframeData = keyframeData;
    }

    public T getAnimatable() {
        return animatable;
    }

    public E getKeyframeData() {
        return keyframeData;
    }
}
