/*
 * Two channel kinds, video or radio, stored on each channel record.
 */
package com.melsabex.play_module;

import java.io.Serializable;

public enum ChannelType implements Serializable {
    VIDEO,
    RADIO
}
