// Stand-in for GeckoLib 4: one animation channel: each pass runs its state handler (or a triggered animation) and keeps the animation chosen, its start and transition.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.event.ParticleKeyframeEvent;
import software.bernie.geckolib.animation.keyframe.event.SoundKeyframeEvent;

public class AnimationController<T extends GeoAnimatable> {
    public enum State { RUNNING, TRANSITIONING, STOPPED }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    @FunctionalInterface
    public interface SoundKeyframeHandler<A extends GeoAnimatable> {
        void handle(SoundKeyframeEvent<A> event);
    }

    @FunctionalInterface
    public interface ParticleKeyframeHandler<A extends GeoAnimatable> {
        void handle(ParticleKeyframeEvent<A> event);
    }

    protected final String name;
    protected final int transitionLength;
    protected final AnimationStateHandler<T> stateHandler;
    protected final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    protected SoundKeyframeHandler<T> soundKeyframeHandler;
    protected ParticleKeyframeHandler<T> particleKeyframeHandler;

    protected State animationState = State.STOPPED;
    protected RawAnimation currentRawAnimation;
    protected RawAnimation triggeredAnimation;
    protected boolean triggerStarted;
    protected boolean needsAnimationReload;
    protected double tick = Double.NaN;
    protected double transitionStart;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerableAnimations.put(animName, animation);
        return this;
    }

    public AnimationController<T> setAnimationSpeedHandler(Function<T, Double> speedModFunction) {
        return this;
    }

    public AnimationController<T> setSoundKeyframeHandler(SoundKeyframeHandler<T> handler) {
        this.soundKeyframeHandler = handler;
        return this;
    }

    public AnimationController<T> setParticleKeyframeHandler(ParticleKeyframeHandler<T> handler) {
        this.particleKeyframeHandler = handler;
        return this;
    }

    /** Queues a triggerable animation; it plays from its start on the next pass. False for an unknown name. */
    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) return false;
        triggeredAnimation = animation;
        triggerStarted = false;
        needsAnimationReload = true;
        return true;
    }

    /** The next setAnimation restarts its animation even when it is the one already playing. */
    public void forceAnimationReset() {
        needsAnimationReload = true;
    }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsAnimationReload || !animation.equals(currentRawAnimation)) {
            currentRawAnimation = animation;
            needsAnimationReload = false;
            transitionStart = tick;
            animationState = transitionLength > 0 ? State.TRANSITIONING : State.RUNNING;
        }
    }

    public void stop() {
        animationState = State.STOPPED;
        currentRawAnimation = null;
    }

    /** One animation pass at state's animation tick: advances the current animation, then lets the trigger or the handler choose. */
    public void process(AnimationState<T> state) {
        state.withController(this);
        tick = state.getAnimationTick();
        if (animationState == State.TRANSITIONING && tick - transitionStart >= transitionLength) {
            animationState = State.RUNNING;
        }
        if (triggeredAnimation != null && triggerStarted && hasAnimationFinished()) {
            triggeredAnimation = null;
        }
        PlayState result;
        if (triggeredAnimation != null) {
            setAnimation(triggeredAnimation);
            triggerStarted = true;
            result = PlayState.CONTINUE;
        } else {
            result = stateHandler.handle(state);
        }
        if (result == PlayState.STOP || currentRawAnimation == null) stop();
    }

    /** No animation files are shipped, so a stage has no length: a play-once animation is over once its transition has run. */
    public boolean hasAnimationFinished() {
        return animationState == State.STOPPED || (animationState == State.RUNNING
                && currentRawAnimation.getAnimationStages().getLast().loopType() == RawAnimation.LoopType.PLAY_ONCE);
    }
}
