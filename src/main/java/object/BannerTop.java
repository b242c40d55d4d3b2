/*
 * Inflates the top banner into a caller-supplied parent and wires a row of BannerButtons, kept in
 * buttonList, to one click handler that records which button was pressed and passes it to an
 * optional BannerTopListener. The first entry of buttonList is the buy button unless the device
 * type is 2, and hidePayButton can swap it for the mode button; setNextFocusLeftId and
 * hidePayButton both depend on that slot. Besides the buttons, the banner shows a clock refreshed
 * on each updateTime call and a network icon set by setNetworkState or setWifiStrength. The
 * decorative views are disabled and made unfocusable so only the buttons take focus.
 */
package object;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tools.SP;

public class BannerTop implements View.OnClickListener {
    TextView tvTime;
    RelativeLayout main;
    SimpleDateFormat format;

    /**
     * Focus and enable order of the banner buttons; index 0 is the slot that hidePayButton and
     * setNextFocusLeftId act on.
     */
    public List<BannerButton> buttonList;

    public enum ClickEnum {MODE, PROGRAM, GUIDE, ABOUT, BUY}
    /**
     * Last button clicked; it stays null until the first click, and setButtonFocus depends on it.
     */
    ClickEnum clickEnum;
    ImageView icNetwork;

    public BannerTop(BasicActivity activity, ViewGroup parent) {
        this.activity = activity;
        initView(parent);
    }

    private void getTime() {
        Calendar calendar = Calendar.getInstance();
        // The formatter is built once on first use and then reused; the pattern gives month and
        // day, the weekday name in the default locale, and 24-hour time.
        if (format == null)
            format = new SimpleDateFormat("MM月dd日 EEEE HH:mm");
        tvTime.setText(format.format(calendar.getTime()));
    }

    BasicActivity activity;

    private void initView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The banner is inflated without attaching and then added explicitly, so main is the
        // banner root rather than the parent.
        main = (RelativeLayout) inflater.inflate(R.layout.banner_top, parent, false);
        parent.addView(main);
        main.setEnabled(false);
        main.setFocusable(false);
        buttonList = new ArrayList<>();
        // With device type 2 the buy button is hidden and never joins buttonList, so the program
        // button becomes index 0.
        if (SP.getDeviceType(activity) == 2) {
            main.findViewById(R.id.btn_buy).setVisibility(View.GONE);
        } else {
            BannerButton btnBuy = main.findViewById(R.id.btn_buy);
            btnBuy.init(R.string.be_vip);
            buttonList.add(btnBuy);
        }
        BannerButton btnProgram = main.findViewById(R.id.btn_program);
        btnProgram.init("節目表");
        buttonList.add(btnProgram);

        GuideButton btnGuide = main.findViewById(R.id.btn_guide);
        btnGuide.init("操作說明");
        buttonList.add(btnGuide);


        BannerButton btnAbout = main.findViewById(R.id.btn_about);
        btnAbout.init("關於");
        buttonList.add(btnAbout);

        // Every listed button starts white and turns black while focused; the mode button, added
        // later, gets the same setup in hidePayButton.
        for (BannerButton btn : buttonList) {
            btn.setTextColor(Color.WHITE);
            btn.setOnClickListener(this);
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ((BannerButton) v).setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
                }
            });
        }


        tvTime = main.findViewById(R.id.tv_time);
        tvTime.setEnabled(false);
        tvTime.setFocusable(false);

        icNetwork = (ImageView) main.findViewById(R.id.ic_network);
        icNetwork.setEnabled(false);
        icNetwork.setFocusable(false);

        main.findViewById(R.id.l_right).setEnabled(false);
        main.findViewById(R.id.l_right).setFocusable(false);

        main.findViewById(R.id.ic_logo).setEnabled(false);
        main.findViewById(R.id.ic_logo).setFocusable(false);

    }

    public void hidePayButton(boolean isHide){
        // Acts only when slot 0 holds the buy button; on device type 2 slot 0 is the program
        // button and the call returns with no change. Hiding removes the buy button from
        // buttonList and puts the mode button in its place with the same colour and click
        // handling, so setEnable and the focus-left wiring then apply to the mode button. Once
        // that swap is done, slot 0 no longer holds the buy button, so any later call, including
        // hidePayButton(false), returns early.
        BannerButton btn = buttonList.get(0);
        if (btn == null || btn.getId() != R.id.btn_buy) return;
        btn.setVisibility(isHide ? View.GONE : View.VISIBLE);
        if (isHide){
            buttonList.remove(0);
            BannerButton btnMode = main.findViewById(R.id.btn_mode);
            btnMode.init("模式");
            btnMode.setVisibility(View.VISIBLE);
            buttonList.add(0,btnMode);
            btnMode.setTextColor(Color.WHITE);
            btnMode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    ((BannerButton) v).setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
                }
            });
            btnMode.setOnClickListener(this);
        }
    }

    BannerTopListener bannerTopListener;

    @Override
    public void onClick(View view) {
        // clickEnum is set before the listener check, so setButtonFocus can refocus the button
        // even when no listener is registered.
        switch (view.getId()) {
            case R.id.btn_buy:
                clickEnum = ClickEnum.BUY;
                if (bannerTopListener != null)
                    bannerTopListener.onBuyClick();
                break;
            case R.id.btn_about:
                clickEnum = ClickEnum.ABOUT;
                if (bannerTopListener != null)
                    bannerTopListener.onAboutClick();
                break;
            case R.id.btn_guide:
                clickEnum = ClickEnum.GUIDE;
                if (bannerTopListener != null)
                    bannerTopListener.onGuideClick();
                break;
            case R.id.btn_program:
                clickEnum = ClickEnum.PROGRAM;
                if (bannerTopListener != null)
                    bannerTopListener.onProgramClick();
                break;
            case R.id.btn_mode:
                clickEnum = ClickEnum.MODE;
                if (bannerTopListener != null)
                    bannerTopListener.onModeClick();
                break;
        }
    }

    public void setBannerTopListener(BannerTopListener bannerTopListener) {
        this.bannerTopListener = bannerTopListener;
    }

    /**
     * Focuses the button of the last click, found by its id in ClickEnum order. Before any click,
     * clickEnum is null; that exception is swallowed.
     */
    public void setButtonFocus() {
        int[] ids = {R.id.btn_mode, R.id.btn_program, R.id.btn_guide, R.id.btn_about, R.id.btn_buy};
        try {
            main.findViewById(ids[clickEnum.ordinal()]).requestFocus();
        } catch (Exception e) {

        }
    }

    /**
     * 设置点击监听回调
     */
    public interface BannerTopListener {
        /// 点击了模式
        void onModeClick();

        /// 点击了节目表
        void onProgramClick();

        /// 点击了操作说明
        void onGuideClick();

        /// 点击了关于
        void onAboutClick();

        /// 点击了购买按钮
        void onBuyClick();
    }

    public void setWifiStrength(int strength) {
        // The index is the strength level; values above 3 are clamped to the last icon, so 7 shows
        // wifi_3.
        int[] status = {R.drawable.wifi_0, R.drawable.wifi_1, R.drawable.wifi_2, R.drawable.wifi_3};

        strength = strength >= status.length ? status.length - 1 : strength;
        icNetwork.setImageResource(status[strength]);
    }


    public void setNetworkState(NetworkInfo info) {
        // A connected non-Wi-Fi link hides the icon; a connected Wi-Fi link shows the low icon,
        // and no connection, including a null info, shows the empty icon, both at 70% opacity.
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            if (info.getType() != ConnectivityManager.TYPE_WIFI) {
                icNetwork.setVisibility(View.INVISIBLE);
            } else {
                icNetwork.setVisibility(View.VISIBLE);
                icNetwork.setImageResource(R.drawable.wifi_1);
                icNetwork.setAlpha(0.7f);
            }
        } else {
            icNetwork.setVisibility(View.VISIBLE);
            icNetwork.setAlpha(0.7f);
            icNetwork.setImageResource(R.drawable.wifi_0);
        }
    }

    public void setFocusUpView(View view) {
        // Moving up from the given view lands on the program button, which is present on every
        // device type.
        view.setNextFocusUpId(R.id.btn_program);
    }

    public int getFocusUpObjectId() {
        return R.id.btn_program;
    }

    public void setNextFocusLeftId(int nextFocusLeftId) {
        // Applies to whichever button holds slot 0: buy, program, or mode after
        // hidePayButton(true).
        buttonList.get(0).setNextFocusLeftId(nextFocusLeftId);
    }

    public void setVipButtonString(int id) {
        ((BannerButton) main.findViewById(R.id.btn_buy)).setText(id);
    }

    public void setEnable(boolean isEnable) {
        // Only buttons in buttonList are toggled, so a buy button removed by hidePayButton is left
        // as it is.
        for (BannerButton btn : buttonList) {
            btn.setEnabled(isEnable);
            btn.setFocusable(isEnable);
        }
    }

    public void updateTime() {
        getTime();
    }

    public void showGuideNewText(boolean isShow){
        // Only GuideButton entries react; the other buttons are skipped.
        List<BannerButton> buttonList = this.buttonList;
        if (buttonList == null) return;
        for (BannerButton button:buttonList){
            if (button instanceof GuideButton){
                GuideButton btn = (GuideButton) button;
                if (isShow) btn.showNew();
                else btn.hideNew();
            }
        }
    }
}
