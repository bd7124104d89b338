// Stand-in for GeckoLib 4: what a state handler answers: keep playing or stop the controller.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE, STOP;
}
