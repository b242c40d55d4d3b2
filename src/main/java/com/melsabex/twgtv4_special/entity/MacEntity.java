/*
 * Holds a reply as Data entries, each with an auth string, an int status and an enddate string.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class MacEntity extends BasicEntity {

    public List<Data> data;

    public class Data{
        public String auth;
        public int status;
        public String enddate;
    }
}
