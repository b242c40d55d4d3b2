/*
 * Simple dialog that shows a single message with a Done button that closes it.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import basic.BasicDialog;

public class MessageDialog extends BasicDialog
{

    /**
     * Text given to the constructor and put into the layout when initLayout runs.
     */
    String message;
    public MessageDialog(Context context, String message)
    {
        super(context);
        this.message = message;
    }

    @Override
    protected int getCustomLayoutResId()
    {
        return R.layout.dialog_message;
    }

    @Override
    protected void initLayout()
    {
        ((TextView)findViewById(R.id.tvMessage)).setText(message);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        // Focus starts on the Done button, so key navigation can close the dialog at once.
        findViewById(R.id.btnDone).requestFocus();
    }
}
