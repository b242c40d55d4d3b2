/*
 * Stand-in for the Crashlytics kit (not served by any registry here): a kit handed to Fabric that
 * reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
