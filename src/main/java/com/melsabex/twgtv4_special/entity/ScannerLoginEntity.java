/*
 * Holds replies as Data entries of plain strings; the sample packs several values into auth and
 * enddate, which are left unsplit here.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class ScannerLoginEntity extends BasicEntity {

    /*[{"account":"aaa","auth":"1;2","enddate":"20150718 20150619"}]*/
    public List<Data> data;

    public class Data {
        public String account;
        public String auth;
        public String enddate;
    }
}
