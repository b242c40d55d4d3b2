/*
 * Shows the app's version name in a simple dialog with one button that closes it.
 */
package object.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import basic.BasicDialog;

import com.melsabex.twgtv4_special.R;

import tools.Tools;

public class VersionDialog extends BasicDialog {

    public VersionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getCustomLayoutResId() {
        return R.layout.dialog_version;
    }

    @Override
    protected void initLayout() {
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        String versionName = Tools.getVersionName(getContext());
        // When no version name is available, the text from the layout is left as it is.
        if (!TextUtils.isEmpty(versionName))
            tvVersion.setText(versionName);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
