/*
 * Runs one JSON POST off the main thread as an AsyncTask. The constructor stores the URL, request
 * bundle and result class, and doInBackground serializes the bundle, posts it and parses the reply
 * body into that class. Any failure yields null rather than an exception.
 */
package basic.http3;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tools.MLog;

public class OkHttp<T> extends AsyncTask<Void, Void, T> {
    final String logTag = OkHttp.class.getSimpleName();
    Class<T> responseType;
    BasicBDBundle requestBundle;
    String url;

    public OkHttp(String url, BasicBDBundle basicBDBundle, Class<T> responseType) {
        this.url = url;
        this.requestBundle = basicBDBundle;
        this.responseType = responseType;
    }

    @Override
    protected T doInBackground(Void... voids) {
        MediaType JSON = MediaType.parse("application/json");
        // A null bundle becomes an empty one, which Gson writes as {} because it skips null fields
        // by default.
        if (requestBundle == null) {
            requestBundle = new BasicBDBundle();
        }
        Gson gson = new Gson();
        String json = gson.toJson(requestBundle);
        // the token is left out of the logged request
        BasicBDBundle logBundle = new BasicBDBundle();
        logBundle.prod_type = requestBundle.prod_type;
        logBundle.user_id = requestBundle.user_id;
        MLog.w(logTag, "request json=" + gson.toJson(logBundle));
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response;
        try {
            response = client.newCall(request).execute();
            InputStream is = response.body().byteStream();
            // Null, not an exception, signals no result, so callers must check for it.
            if (is == null) return null;
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            Gson gsonOut = new GsonBuilder().create();
            // The whole body is read as UTF-8 and mapped onto the fields of responseType.
            T responseBundle = gsonOut.fromJson(reader, responseType);
            is.close();
            return responseBundle;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
