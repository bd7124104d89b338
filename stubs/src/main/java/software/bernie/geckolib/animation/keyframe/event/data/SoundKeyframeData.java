// Stand-in for GeckoLib 4: a sound keyframe of an animation file: the sound it names.
package software.bernie.geckolib.animation.keyframe.event.data;

public record SoundKeyframeData(String sound) {
    public String getSound() {
        return sound;
    }
}
