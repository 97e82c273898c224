package pelvatec.utils.api_handler;

/**
 * The value of a success that carries nothing.
 */
public enum Unit {
    INSTANCE
}
