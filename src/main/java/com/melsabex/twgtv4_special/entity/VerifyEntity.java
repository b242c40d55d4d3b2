/*
 * Holds account verification replies as Data entries; status and end are both strings, so status
 * is compared as text, such as "1", not as a number.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class VerifyEntity extends BasicEntity {

    /**
     * data
     * [{"status":"0","end":""},{"status":"1","end":""}]
     */
    public List<Data> data;

    public class Data{
        /**
         * 帳號驗證狀態  1:帳號正確且有效/0:帳號錯誤/2:過期
         */
        public String status;

        /**
         * 期限結束日(適用于status =1)  格式：yyyyMM
         */
        public String end;
    }
}
