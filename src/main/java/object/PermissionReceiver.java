package object;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether the app holds a runtime permission: onPass when it does, onDeny when it does not.
 */
public abstract class PermissionReceiver {
    public abstract void onDeny();

    public abstract void onPass();

    public void check(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onPass();
        } else {
            onDeny();
        }
    }
}
