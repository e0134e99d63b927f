package at.grabner.circleprogress;

/*
 * Small working replacement for the CircleProgressView library, which no registry serves: just the
 * members the clean screen calls. A value is drawn at once, with no animation.
 */
public interface AnimationStateChangedListener {
    void onAnimationStateChanged(AnimationState animationState);
}
