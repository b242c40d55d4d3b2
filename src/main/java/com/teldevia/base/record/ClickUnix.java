/*
 * Holds one click time string inside a Record's clickunix list.
 */
package com.teldevia.base.record;

public class ClickUnix {
  public String unix;

  public ClickUnix(String unix) {
    this.unix = unix;
  }
}
