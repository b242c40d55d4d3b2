package com.teldevia.base.record;

/**
 * The trailing comments give the actkey strings. A new value needs its own case in
 * Record.setActkey, or actkey stays null.
 */
public enum RecordEnum {
  OPEN,//open
  CLICK_CH;//ch_click

}
