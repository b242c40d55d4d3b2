/*
 * Holds a reply as Data entries, each with one int status flag for the channel list.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class StatusEntity extends BasicEntity {

    public List<Data> data;

    public class Data{
        /**
         * 1：頻道列表有更新
         * 0：頻道列表無更新
         */
        public int status;
    }
}
