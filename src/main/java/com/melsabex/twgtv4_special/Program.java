/*
 * Plain holder of one public status string, with no behaviour.
 */
package com.melsabex.twgtv4_special;

public class Program {

    public String status;
}
