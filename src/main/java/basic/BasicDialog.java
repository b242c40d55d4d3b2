/*
 * Base for untitled, transparent dialogs that cannot be dismissed by touching outside; the
 * constructor sets the subclass layout, and each successful show then calls initLayout.
 */
package basic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public abstract class BasicDialog extends Dialog {

    protected Context context;
    protected int dialogId;

    public BasicDialog(Context context) {
	super(context);
	this.context = context;
	init();
	// init runs first because the no-title feature must be requested before content is set.
	setContentView(getCustomLayoutResId());
    }

    public BasicDialog(Context context, int dialogId) {
	this(context);
	this.dialogId = dialogId;
    }

    private void init() {
	setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract void initLayout();

    protected abstract int getCustomLayoutResId();

    public int getDialogId() {
	return dialogId;
    }

    @Override
    public void show() {

        // Returns without showing when no BasicActivity is resumed, so initLayout does not run
        // either.
        if (!BasicActivity.isRunning) return;

        super.show();
	initLayout();
    }
}
