package at.grabner.circleprogress;

/*
 * Small working replacement for the CircleProgressView library, which no registry serves: just the
 * members the clean screen calls. A value is drawn at once, with no animation.
 */
public enum AnimationState {
    IDLE,
    SPINNING,
    ANIMATING,
    START_ANIMATING_AFTER_SPINNING
}
