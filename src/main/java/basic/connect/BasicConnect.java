/*
 * Abstract base that joins SuperVolleyConnect with a Volley error listener.
 */
package basic.connect;

import com.android.volley.Response;

abstract public class BasicConnect extends SuperVolleyConnect
        implements Response.ErrorListener {
}
