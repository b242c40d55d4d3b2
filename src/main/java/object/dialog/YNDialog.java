/*
 * A yes/no confirmation dialog. The message comes from the constructor, and the button labels can
 * be set through the setters. "Yes" calls the subclass's onOkClicked(), which must close the
 * dialog itself if needed; "No" just dismisses.
 */
package object.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import basic.BasicDialog;

import com.melsabex.twgtv4_special.R;

abstract public class YNDialog extends BasicDialog implements View.OnClickListener {
    /**
     * Called when "Yes" is pressed; the dialog stays open unless this method dismisses it.
     */
    abstract protected void onOkClicked();

    TextView tvMsg;
    Button btnY;
    Button btnN;

    String strMessage;
    String strBtnY;
    String strBtnN;

    @Override
    protected int getCustomLayoutResId() {
        return R.layout.dialog_y_n;
    }

    public YNDialog(Context context,String msg) {
        super(context);
        this.strMessage=msg;
    }

    /**
     * Labels are read only when initLayout() sets the button text, so a later call does not change
     * a visible button.
     */
    public void setStrBtnY(String strBtnY) {
        this.strBtnY = strBtnY;
    }

    public void setStrBtnN(String strBtnN) {
        this.strBtnN = strBtnN;
    }

    @Override
    protected void initLayout() {
        tvMsg=(TextView)findViewById(R.id.tv_msg);
        btnY=(Button)findViewById(R.id.btn_y);
        btnN=(Button)findViewById(R.id.btn_n);

        btnY.setOnClickListener(this);
        btnN.setOnClickListener(this);

        setButtonBackground(btnY);
        setButtonBackground(btnN);

        //Show user's enter text if it is not null or empty
        btnY.setText(TextUtils.isEmpty(strBtnY)?getContext().getString(R.string.confirm):strBtnY);
        // A null or empty label falls back to the confirm or cancel string resource.
        btnN.setText(TextUtils.isEmpty(strBtnN)?getContext().getString(R.string.cancel):strBtnN);
        // An empty message leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(strMessage)){
            tvMsg.setText(strMessage);
        }
    }

    @Override
    public void show() {
        super.show();
        // Gives "Yes" the initial focus after showing; this relies on initLayout() having assigned
        // btnY.
        btnY.requestFocus();
    }

    /**
     * Highlights the button while it has focus and restores the dialog background when focus
     * leaves.
     */
    private void setButtonBackground(final Button btn) {
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                btn.setBackgroundColor(context.getResources().getColor(hasFocus ?
                        R.color.dialog_button_selected :
                        R.color.dialog_background
                ));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_y:
                // Does not dismiss; closing after confirmation is left to the subclass.
                onOkClicked();
                break;
            case R.id.btn_n:
                dismiss();
                break;
        }
    }
}
