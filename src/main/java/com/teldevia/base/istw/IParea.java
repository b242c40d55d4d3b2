/*
 * Looks up the device's location from its IP address. get reads the request URL from a string
 * resource, runs an Http request that parses the reply into Data, and passes that Data to the
 * AreaListener given at construction.
 */
package com.teldevia.base.istw;

import android.content.Context;

import com.teldevia.base.Http;
import com.teldevia.base.R;

public class IParea {
  Context context;
  AreaListener listener;

  public IParea(Context context, AreaListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public void get() {
    String url = context.getString(R.string.get_ip_url);
    new Http<Data>(url, Data.class) {
      @Override
      protected void response(Data data) {
        // The listener is optional; when it is null, the parsed result is dropped.
        if(null != listener) {
          listener.response(data);
        }
      }
    }.execute();
  }

  public interface AreaListener {
    void response(Data data);
  }

  public class Data {
    public String country;
    public String countryCode;
    public String region;
    public String regionName;
    public String city;
    public String status;
    public String query;
    public String lat;
    public String lon;
  }

}
