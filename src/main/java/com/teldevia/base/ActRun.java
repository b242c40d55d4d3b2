/*
 * Holds a single static flag that any code in the process can read or set.
 */
package com.teldevia.base;

public class ActRun {
    public static boolean isMainRunning = false;
}
