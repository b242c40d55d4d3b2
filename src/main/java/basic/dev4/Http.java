package basic.dev4;

import android.content.Context;

/**
 * GET request whose JSON answer is parsed into entityClass. The entity goes to get() and a failed
 * request (null) to onError(), both on the main thread.
 */
public abstract class Http<T> {
    private final String url;
    private final Class<T> entityClass;

    public Http(Context context, String url, Class<T> entityClass) {
        this.url = url;
        this.entityClass = entityClass;
    }

    public abstract void get(T entity);

    public void onError() {
    }

    public void exec() {
        new OkHttp(url, entityClass) {
            @Override
            protected void onPostExecute(Object result) {
                if (result == null) {
                    Http.this.onError();
                } else {
                    Http.this.get(Http.this.entityClass.cast(result));
                }
            }
        }.execute();
    }
}
