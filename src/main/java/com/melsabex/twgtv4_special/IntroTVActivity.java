/*
 * Startup screen that inherits every part of IntroActivity unchanged.
 */
package com.melsabex.twgtv4_special;

public class IntroTVActivity extends IntroActivity
{
}
