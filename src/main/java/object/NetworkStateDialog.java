/*
 * Builds a non-cancelable alert that reports a network error, and registers a NetworkStateReceiver
 * as soon as it is constructed. The dialog closes in one of two ways: the exit button, or a
 * connect callback from the receiver. Both first run done, which unregisters the receiver and
 * dismisses the shown dialog, and then call the subclass hook exit or hasNetwork. The dialog must
 * be shown through this class's show so that dismiss and isShowing can reach it.
 */
package object;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.melsabex.play_module.NetworkStateReceiver;
import com.melsabex.twgtv4_special.R;

public abstract class NetworkStateDialog extends AlertDialog.Builder {
    public AlertDialog dialog;
    NetworkStateReceiver receiver;

    @Override
    public AlertDialog show() {
        // A builder keeps no handle to what it shows, so the created dialog is stored here for
        // dismiss and isShowing.
        return dialog = super.show();
    }

    public NetworkStateDialog(@NonNull Context context) {
        super(context);
        setCancelable(false);
        setMessage(R.string.err_network);
        setPositiveButton(R.string.exit_app, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                done();
                exit();
            }
        });
        // The object returned by register is kept as receiver so that done can unregister it.
        receiver = new NetworkStateReceiver() {
            @Override
            public void onConnected(NetworkInfo networkInfo, boolean network) {
                done();
                hasNetwork();
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onStrengthChanged(int value) {
            }
        }.register(context);
    }

    private void done() {
        if (receiver != null) {
            try {
                getContext().unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
        // Clearing receiver even when unregistering throws means a second done call skips the
        // unregister step.
        receiver = null;
        dismiss();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public abstract void exit();

    public abstract void hasNetwork();

}
