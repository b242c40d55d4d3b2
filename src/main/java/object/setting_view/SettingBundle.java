/*
 * Plain holder for one settings row: a title, an optional message, and the SettingType that picks
 * the row's click action and arrow.
 */
package object.setting_view;

public class SettingBundle {
    public String title;
    public String message;
    public SettingType settingType;
    public SettingBundle(String title, String message, SettingType settingType){
        this.title=title;
        this.message=message;
        this.settingType=settingType;
    }
}
