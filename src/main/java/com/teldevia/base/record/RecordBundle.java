/*
 * Request body for the record action, carrying a MAC string and Record list.
 */
package com.teldevia.base.record;

import com.teldevia.base.BasicBundle;

import java.util.List;

public class RecordBundle extends BasicBundle {
  public String action = "record";
  public String mac;
  public List<Record> records;
}
