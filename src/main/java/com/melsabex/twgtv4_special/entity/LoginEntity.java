/*
 * Holds login replies as Data entries of plain string fields, and can hand out a blank Data to
 * fill in.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.io.Serializable;
import java.util.List;

public class LoginEntity extends BasicEntity {

    public List<Data> data;

    public class Data implements Serializable{
        public String account;
        public String password;
        public String end;
        public String key;
        public String start;
        public String project;
    }

    /**
     * Data is an inner class, so it can only be made through an entity instance; every field of
     * the returned one is null.
     */
    public Data getNewLoginData() {
        Data data = new Data();
        return data;
    }
}
