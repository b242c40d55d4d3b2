/*
 * Holds replies as Data entries with an account, a password and a list of Auth pairs, each a key
 * with its own enddate, both strings.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class ScannerLoginEntity2 extends BasicEntity {

    /**
     * [{
     * "account": "aaa"
     * "password": "bbb"
     * "auth": [
     * {
     * "key": "2"
     * "enddate": "20150630"
     * },
     * {
     * "key": "5"
     * "enddate": "20150718"
     * }
     * ]
     * }]
     */
    public List<Data> data;

    public class Data {
        public String account;
        public String password;
        public List<Auth> auth;
    }

    /**
     * Static, unlike Data, so Auth entries can be created without an enclosing entity instance.
     */
    public static class Auth {
        public String key;
        public String enddate;
    }
}
