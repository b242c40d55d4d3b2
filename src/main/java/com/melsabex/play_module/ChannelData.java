/*
 * Holds one playable channel's URLs, type, name, number and flags. The constructor copies its
 * arguments into the fields and, when logging is on, logs the whole object as JSON.
 */
package com.melsabex.play_module;

import com.google.gson.Gson;

public class ChannelData {
    public int id;
    public String url_m3u8;
    public String url_p2p;
    public String hash_m3u8;
    boolean enabled;
    public ChannelType channelType;
    public StreamType streamType;
    public String name;
    public String num;
    public boolean free;

    /**
     * Argument order differs from field order: the p2p URL comes before the m3u8 URL, from appears
     * only in the log line, and hash_m3u8 is left null.
     */
    public ChannelData(String m_url_p2p, String m_url_m3u8, boolean m_enabled, ChannelType type,
                       StreamType streamType, String m_name, boolean free, String m_num, int m_id,
                       String from) {
        url_m3u8 = m_url_m3u8;
        url_p2p = m_url_p2p;
        enabled = m_enabled;
        channelType = type;
        this.streamType = streamType;
        name = m_name;
        num = m_num;
        id = m_id;
        this.free = free;
        if (MLog.SHOW_LOG) {
            Gson gson = new Gson();
            MLog.w(ChannelData.class, "new ChannelData: " +
                    gson.toJson(this) + " (from=" + from + ")");
        }
    }

}
