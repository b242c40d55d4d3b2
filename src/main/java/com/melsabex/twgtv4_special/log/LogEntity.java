/*
 * Reply to a log upload; LogManager treats status 1 in the first Data entry as success.
 */
package com.melsabex.twgtv4_special.log;

import connect.BasicEntity;

import java.util.List;

public class LogEntity extends BasicEntity {

    public List<Data> data;

    class Data{
        public int status;
    }

    //data [{"status":"1"}]
    //1 = 成功
}
