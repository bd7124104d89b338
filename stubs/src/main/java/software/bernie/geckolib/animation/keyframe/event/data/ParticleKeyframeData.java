// Stand-in for GeckoLib 4: a particle keyframe of an animation file: the effect it names.
package software.bernie.geckolib.animation.keyframe.event.data;

public record ParticleKeyframeData(String effect) {
    public String getEffect() {
        return effect;
    }
}
