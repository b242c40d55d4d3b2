/*
 * Sends one HTTP request in the background for subclasses. Each subclass implements
 * doInBackground, where getResponse sends a POST or a GET to url through a new DefaultHttpClient.
 * Whatever that step returns goes through onPostExecute to afterPostExecute on the main thread.
 */
package basic.connect;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * Background request to url with the given method; subclasses parse the answer into entityClass.
 */
public abstract class HttpGetPost extends AsyncTask<Void, Void, Object> {
    public enum HttpType {
        GET, POST
    }

    protected String url;
    protected Class<?> entityClass;
    HttpType httpType;

    public HttpGetPost(String url, Class<?> entityClass, HttpType httpType) {
        this.url = url;
        this.entityClass = entityClass;
        this.httpType = httpType;
    }

    protected HttpResponse getResponse() throws IOException {
        // Any type other than POST, including null, builds a GET.
        HttpUriRequest request = httpType == HttpType.POST ? new HttpPost(url) : new HttpGet(url);
        // A new client is made for each call, so nothing is shared between requests.
        return new DefaultHttpClient().execute(request);
    }

    protected void error(String message) {
    }

    public abstract void afterPostExecute(Object result);

    @Override
    protected void onPostExecute(Object result) {
        // Passes the result on unchanged; it is null if the background step returned null.
        afterPostExecute(result);
    }
}
