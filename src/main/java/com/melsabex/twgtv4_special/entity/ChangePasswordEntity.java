/*
 * Holds the reply to a password change as a list of Data entries, each carrying one int status.
 */
package com.melsabex.twgtv4_special.entity;

import connect.BasicEntity;

import java.util.List;

public class ChangePasswordEntity extends BasicEntity{
    /**
     * data
     * [{"status":"1或0"}]
     */
    public List<Data> data;

    public class Data{
        /**
         * 變更密碼狀態
         * 1:變更成功 0:變更失敗或scanner異常
         */
        public int status;
    }
}
