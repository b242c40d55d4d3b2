/*
 * Shared reply fields, connection status and error text; serializable.
 */
package connect;

import java.io.Serializable;

public class BasicEntity implements Serializable {
    public String isconnection;
    public String errorMessage;
}
