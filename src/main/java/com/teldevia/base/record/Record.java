/*
 * One usage record: the RecordEnum chosen picks the actkey string, and click times build up as
 * ClickUnix entries in the list.
 */
package com.teldevia.base.record;

import java.util.ArrayList;
import java.util.List;

public class Record {
  public String actkey;
  public String itemid;
  public int usetime;
  public List<ClickUnix> clickunix;

  public Record(RecordEnum re, String itemid, int usetime) {
    setActkey(re);
    this.itemid = itemid;
    this.usetime = usetime;

    clickunix = new ArrayList<>();

  }

  /**
   * Keeps the caller's list as is, so later addClickUnix calls append to that same list.
   */
  public Record(RecordEnum re, String itemid, int usetime, List<ClickUnix> clickunix) {
    setActkey(re);
    this.itemid = itemid;
    this.usetime = usetime;
    this.clickunix = clickunix;

  }

  private void setActkey(RecordEnum re) {
    switch (re) {
      case OPEN:
        actkey = "open";
        break;
      case CLICK_CH:
        actkey = "ch_click";
        break;
      // Any other constant leaves actkey null.
      default:
        return;
    }
  }

  public void addClickUnix(String unix) {
    clickunix.add(new ClickUnix(unix));
  }
}
