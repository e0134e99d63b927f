package at.grabner.circleprogress;

/*
 * Small working replacement for the CircleProgressView library, which no registry serves: just the
 * members the clean screen calls. A value is drawn at once, with no animation.
 */
public enum TextMode {
    /** The set text. */
    TEXT,
    /** The value in percent of 100. */
    PERCENT
}
