/*
 * Holds a reply as Data entries, each carrying a list of Group objects under the field name Group.
 */
package com.melsabex.twgtv4_special.entity;

import com.melsabex.twgtv4_special.Group;

import connect.BasicEntity;

import java.util.List;

public class ChannelEntity extends BasicEntity{
    public List<Data> data;

    public class Data{
        /**
         * 歸類群組物件 詳細請參照群組說明
         */
        public List<Group> Group;
    }
}
