package basic.http3;

import android.content.Context;

/**
 * JSON POST of the bundle whose answer is parsed into responseType. The entity goes to get() and
 * a failed request (null) to onError(), both on the main thread.
 */
public abstract class Http<T> {
    private final String url;
    private final BasicBDBundle bundle;
    private final Class<T> responseType;

    public Http(Context context, String url, BasicBDBundle bundle, Class<T> responseType) {
        this.url = url;
        this.bundle = bundle;
        this.responseType = responseType;
    }

    public abstract void get(T entity);

    public void onError() {
    }

    public void exec() {
        new OkHttp<T>(url, bundle, responseType) {
            @Override
            protected void onPostExecute(T result) {
                if (result == null) {
                    Http.this.onError();
                } else {
                    Http.this.get(result);
                }
            }
        }.execute();
    }
}
