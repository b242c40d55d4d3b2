/*
 * Holds notices as a list of Data entries. Every field stays a string, the date included, in the
 * compact digit form shown in the sample.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

/**
 * 公告訊息
 */
public class NoticeEntity extends BasicEntity {

    /**
     * data
     * [{"title":"標題","content": "內容","date": "20150810"}]
     */
    public List<Data> data;

    public class Data{
        /**
         * 標題
         */
        public String title;

        /**
         * 內容
         */
        public String content;

        /**
         * 日期
         */
        public String date;
    }
}
