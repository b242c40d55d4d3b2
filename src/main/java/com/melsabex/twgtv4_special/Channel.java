package com.melsabex.twgtv4_special;

/**
 * Plain data holder for one channel; ChannelAdapter displays it, and convertChannelList rewrites
 * sort to the channel's list index.
 */
public class Channel {
    public int id;
    public int sort;
    public String num;
    public String name;
    public boolean free;
    public int area_lock;
    public String icon;
    public String url;
    public boolean islock;
    public String url2;
}
