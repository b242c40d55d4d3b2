/*
 * Holds one channel group as parsed from the server, with its display and lock flags, and gives
 * its channels back ordered by channel number.
 */
package com.melsabex.twgtv4_special;

import android.text.TextUtils;

import java.util.List;
import java.util.TreeMap;

public class Group {

    public int id;
    public String name;

    public String key;
    public String seq;

    public String img;

    public String isshow;
    public int islock;
    public String isvip;

    public List<Channel> channels;


    public TreeMap<Integer, Channel> getChannelMap(){
        TreeMap<Integer, Channel> map = new TreeMap<>();
        if(channels == null) return map;

        // A channel with an empty or non-numeric num gets a key of -1, then -2, and so on, so it
        // sorts before the numbered ones with the latest first. For example, A("5"), B("") and
        // C("x") give C=-2, B=-1, A=5, which orders them C, B, A.
        int i = -1;
        for(Channel c : channels) {
            if(c == null) continue;
            if(!TextUtils.isEmpty(c.num)) {
                try {
                    map.put(Integer.parseInt(c.num), c);
                } catch (NumberFormatException ne) {
                    map.put(i--, c);
                }
            } else {
                map.put(i--, c);
            }
        }
        return map;
    }
}
