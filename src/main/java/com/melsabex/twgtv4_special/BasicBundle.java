/*
 * Request parameters built from the object's own public fields. Reflection reads each field,
 * including fields that subclasses add, and joins them as key=value pairs. getUrl places that
 * query after the API host. Each instance carries a date and a token that are fixed when it is
 * constructed.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import object.Api;

import tools.Tools;

public class BasicBundle implements Serializable {
    public BasicBundle() {
    }

    /**
     * Today's date in yyyyMMdd form, read once when the object is created.
     */
    public String date = new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime());
    /**
     * This depends on declaration order: date is initialised first, so it is already set here.
     * Moving token above date would hash the salt followed by null.
     */
    public String token = getAppMD5(date);

    private HashMap<String, String> getUrlMap() {
        HashMap<String, String> values = new HashMap<>();
        // getFields returns every public field, inherited ones included. So date, token and any
        // public field declared in a subclass all become parameters.
        Field[] fs = getClass().getFields();
        for (Field f : fs) {
            f.setAccessible(true); //設置些属性是可以訪問的
            Object val = null;//得到此属性的值
            try {
                val = f.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Lists are sent as JSON arrays, null fields as an empty value, and everything else
            // through toString.
            String v = val != null ? (val instanceof List ? new Gson().toJson(val) : val.toString()) : "";
            //设置值
            if (!f.getName().contains("$")) {
                values.put(f.getName(), v);
            }
        }
        return values;
    }

    private String getUrlValues() {
        String text = "";
        HashMap<String, String> map = getUrlMap();
        // HashMap order is unspecified, so the order of the parameters is not fixed. Only the
        // pairs matter to this code, and "&" is placed only between them.
        Iterator<String> it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            text = text + key + "=" + map.get(key);
            if (it.hasNext()) {
                text = text + "&";
            }
        }
        return text;
    }

    /**
     * Hashes the fixed salt followed by the given text. Because the token uses the yyyyMMdd date,
     * it stays the same for every instance created on the same day.
     */
    public String getAppMD5(String mills) {
        String salt = "SALT_PLACEHOLDER@";
        return Tools.toMD5(salt + mills);
    }

    public String getUrl(Context context) {
        // The query is appended straight after whatever Api.host() returns; no separator is added
        // here.
        return new Api(context).host() + getUrlValues();
    }
}
