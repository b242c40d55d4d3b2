/*
 * Fetches a URL with OkHttp on a background thread and parses the body as JSON into entityClass
 * with Gson. The parsed object becomes the task's result. The body is read as UTF-8.
 */
package basic.dev4;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttp extends AsyncTask<Void, Void, Object> {
    String url;
    Class<?> entityClass;

    public OkHttp(String url, Class<?> entityClass) {
        this.url = url;
        this.entityClass = entityClass;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Object entity = null;
        Request request = new Request.Builder().url(this.url).build();
        // A new client is built for each run of the task.
        OkHttpClient client = new OkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            InputStream inputStream = response.body().byteStream();
            if (inputStream != null) {
                InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
                Gson gson = new GsonBuilder().create();
                entity = gson.fromJson(reader, entityClass);
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Network, read and parse failures all give a null result instead of throwing.
            return null;
        }
        return entity;
    }
}
