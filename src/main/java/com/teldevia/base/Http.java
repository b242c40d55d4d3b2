/*
 * Runs one GET request off the main thread and hands the result back on it. doInBackground fetches
 * url with OkHttp and parses the UTF-8 body as JSON into responseClass with Gson. onPostExecute
 * then passes the object to the subclass's response. Any exception or a null body stream yields
 * null, so response must handle null.
 */
package com.teldevia.base;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Http<T> extends AsyncTask<Void, Void, T> {

    Class<T> responseClass;
    String url;

    public Http(String url, Class<T> responseClass) {
        this.url = url;
        this.responseClass = responseClass;
    }

    @Override
    protected T doInBackground(Void... voids) {
        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            InputStream inputStream = response.body().byteStream();
            if (inputStream == null) {
                return null;
            }
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            T t = new Gson().fromJson(reader, responseClass);
            inputStream.close();
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(T t) {
        response(t);
    }

    protected abstract void response(T t);
}
