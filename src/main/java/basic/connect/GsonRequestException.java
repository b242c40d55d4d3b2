/*
 * Checked exception that carries another throwable as its cause.
 */
package basic.connect;

public class GsonRequestException extends Exception {
    private static final long serialVersionUID = -2997996661168452395L;

    public GsonRequestException(Throwable e) {
        super(e);
    }
}
