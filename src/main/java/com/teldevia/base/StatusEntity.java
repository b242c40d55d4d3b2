/*
 * Server reply whose data list carries status codes; RecordSender treats status 1 as success.
 */
package com.teldevia.base;

import java.util.List;

public class StatusEntity extends BasicEntity {
    public List<Data> data;

    public class Data {
        public int status;
    }
}
