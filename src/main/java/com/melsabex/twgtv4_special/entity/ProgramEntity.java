package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class ProgramEntity extends BasicEntity {

    /**
     * data
     * [{"stime": "12:30","etime": "13:30","pname": "節目名稱"}]
     */
    public List<Data> data;

    /**
     * One program slot; times are HH:mm text with no date attached.
     */
    public class Data{
        /**
         * 開始時間  格式:"13:00"
         */
        public String stime;

        /**
         * 結束時間  格式:"13:00"
         */
        public String etime;

        /**
         * 節目名稱
         */
        public String pname;

    }
}
