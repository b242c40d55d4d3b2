/*
 * Holds a reply as Data entries, each with an account, the isnew and chpwd flags, and that
 * account's Project entries. Each Project pairs an int plan key with start and end dates kept as
 * yyyy/MM/dd strings.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class LoginDeviceEntity  extends BasicEntity {

    public List<Data> data;

    public class Data {
        /**
         * key : 1
         * start : 2015/06/01
         * end : 2015/07/27
         */
        public List<Project> project;

        public String account;

        /**
         * 0:第"一"次登入本視訊  1:非第"一"次登入視訊
         */
        public int isnew;

        /**
         * 0:不需更改密碼  1:需要更改(手機/平板)密碼
         */
        public String chpwd;
    }

    public class Project {
        /**
         * 購買方案參數  1:單片購買方案(不包含CCTV視訊) 6:6個月購買方案
         */
        public int key;

        /**
         * 方案啟用時間  格式：yyyy/MM/dd
         */
        public String start;

        /**
         * 方案結束時間  格式：yyyy/MM/dd
         */
        public String end;
    }
}
