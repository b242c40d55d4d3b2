package com.melsabex.twgtv4_special.log;

/**
 * Log categories; sendRecord stores the constant's name() as the record's log_type.
 */
public enum LogType {
    type_url_overtime, type_reconnect, type_net_stop, type_verify, act_custom
}
