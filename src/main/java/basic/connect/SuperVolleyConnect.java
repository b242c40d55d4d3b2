package basic.connect;

/**
 * Base of the Volley connections.
 */
public abstract class SuperVolleyConnect {
}
