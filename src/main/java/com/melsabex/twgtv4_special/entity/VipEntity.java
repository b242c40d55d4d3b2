/*
 * Holds a reply as Data entries pairing an account with an endtime string, as in the sample.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class VipEntity extends BasicEntity {

    /*[{"account":"aaa","endtime":"20150620"}]*/
    public List<Data> data;

    public class Data {
        public String account;
        public String endtime;
    }
}
