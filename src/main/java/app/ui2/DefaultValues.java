package app.ui2;

/**
 * Holder for shared constant values.
 */
public final class DefaultValues {

    public DefaultValues() {}

    /** Default and neutral 0 value */
    public static final int NONE = 0;
}
