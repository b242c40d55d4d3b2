/*
 * Enumerates setting identifiers; its single constant names the log-display setting.
 */
package object.setting;

public enum SettingEnum {

    SHOW_LOG,

}
