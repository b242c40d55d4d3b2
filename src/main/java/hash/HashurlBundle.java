/*
 * Request parameters for the hashurl action, with the device ID and OS type.
 */
package hash;

import com.melsabex.twgtv4_special.BasicBundle;

import tools.MLog;
import tools.Tools;

public class HashurlBundle extends BasicBundle {
    public String action = "hashurl";
    public String url;
    public String device;
    public String ostype = "Android";

    @Override
    public String getAppMD5(String getStr) {
        // The signature is the MD5 of a fixed salt, an '@' and the given string, and it is also
        // logged.
        String md5 = Tools.toMD5("SALT_PLACEHOLDER@" + getStr);
        MLog.d("HashurlBundle", "Hash bundle " + md5);
        return md5;
    }
}
