/*
 * Builds a GET URL for request objects. The constructor stamps the current day and a token derived
 * from it. getUrl then reflects over every public field, including any a subclass adds, and turns
 * them into name=value pairs joined with & after the host string resource. Lists are sent as JSON
 * text via Gson, other values through toString, and nulls as empty text.
 */
package com.teldevia.base;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BasicBundle implements Serializable {
    public String token;
    public String date;

    public BasicBundle() {
        // Day in yyyyMMdd form, and the token below is computed from it, so both always describe
        // the same day.
        date = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
        token = getAppMD5(date);
    }

    private HashMap<String, String> getUrlMap() {
        HashMap<String, String> map = new HashMap<>();
        // getFields returns public fields only, inherited ones too, so token and date are always
        // sent along with any subclass fields.
        Field[] fields = getClass().getFields();
        for (Field f : fields) {
            f.setAccessible(true);
            String value = "";
            try {
                Object obj = f.get(this);
                value = (obj != null)
                        ? (obj instanceof List<?>)
                        ? new Gson().toJson(obj)
                        : obj.toString()
                        : "";
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            String name = f.getName();
            // skip synthetic fields
            if (!name.contains("$")) {
                map.put(name, value);
            }
        }
        return map;
    }

    private String getUrlValues() {
        HashMap<String, String> map = getUrlMap();
        // HashMap order is unspecified, so the parameter order in the query can vary between
        // calls.
        Iterator<String> it = map.keySet().iterator();
        String value = "";
        while (it.hasNext()) {
            String key = it.next();
            value += key + "=" + map.get(key);
            if (it.hasNext()) {
                value += "&";
            }
        }
        return value;
    }

    public String getAppMD5(String date) {
        return Tools.toMD5("YOUR_TOKEN_SALT@" + date);
    }

    public String getUrl(Context context) {
        return context.getString(R.string.host) + getUrlValues();
    }
}
