/*
 * Builds a black video area in code around an ExoPlayer PlayerView. On top of the player it stacks
 * a default image, a hidden radio-ad image, a loading overlay, info and channel text, a buffer
 * strip and a channel number; children added later draw above earlier ones. set() creates these
 * views and must run before the show and set methods that use them. The adult mask is built
 * lazily. It is shown or hidden from the channel's free flag or, for one device type, from an
 * asynchronous account check, and subclasses supply the focus, shown and purchase callbacks.
 */
package object;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.BasicActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.melsabex.play_module.ChannelData;
import com.melsabex.play_module.PlayService;
import com.melsabex.twgtv4_special.OttAccountChecker;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.squareup.picasso.Picasso;
import com.teldevia.base.KSettingKt;

import java.util.List;

import object.setting.Settings;

import tools.SP;

public abstract class VideoLayout extends RelativeLayout {

    public PlayerView playerView;
    TextView tvChannelNumber, tvInfo, tvChannel;
    ImageView defImg;
    ImageView radioImg;
    RelativeLayout vProgress;
    public BufferView bufferView;
    BasicActivity activity;
    public VideoLayout(BasicActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Created once by initMask and reused afterwards; it stays null until a showAdultMask call
     * gets past the early returns.
     */
    BaseMask mask;
    public BaseMask getAdultMask(){
        return mask;
    }

    /**
     * Last values passed to the three-argument showAdultMask, reused by the no-argument form.
     * nextFoucsUpId reaches the mask only when the mask is first initialized.
     */
    int nextFoucsUpId;
    boolean isFullScreen;
    public void showAdultMask(){
        showAdultMask(true, isFullScreen, nextFoucsUpId);
    }
    /**
     * Both parameters are stored before any check, even when nothing ends up shown. A false c only
     * dismisses any existing mask. A true c returns early when KSettingKt.getKEEP_() is true;
     * otherwise the device type decides.
     */
    public void showAdultMask(boolean c, boolean isFullScreen, int nextFoucsUpId){
        this.isFullScreen = isFullScreen;
        this.nextFoucsUpId = nextFoucsUpId;

        if(c && KSettingKt.getKEEP_())
            return;

        if(!c){
            if(mask!=null)mask.dismiss();
            return;
        }

        int deviceType = SP.getDeviceType(activity);
        // For any device type other than 1 the decision is local. No current channel, or a free
        // channel, means return; any existing mask is left as it is. Otherwise the mask is shown.
        if (deviceType != 1) {
            // 成人頻道判斷
            ChannelData channelData = PlayService.channelData;
            if(channelData==null || channelData.free) return;
            initMask();
            if(mask!=null) mask.show(isFullScreen);
        } else {
            // Type 1 asks OttAccountChecker and decides in the callback: an unauthorized account
            // shows the mask, and an authorized one dismisses it. initMask runs before either
            // branch, so the dismiss has a mask to act on.
            OttAccountChecker.getOttAccountAuth(activity, new OttAccountChecker.GetAccountAuthListener() {
                @Override
                public void onGet(boolean isAuth, String s, String s1, String s2) {
                    initMask();
                    if (!isAuth) {
                        if(mask!=null) mask.show(isFullScreen);
                    }else{
                        if(mask!=null)mask.dismiss();
                    }
                }
            }, "VideoLayout", false);
        }
    }

    /**
     * Builds the mask only once, and the listener forwards every event to this class's hooks. Type
     * 2 gets AdultMaskOTT; every other type, including type 1 from the account path, gets
     * AdultMask.
     */
    private void initMask() {
        if(mask==null){
            BaseMask.MaskListener listener = new BaseMask.MaskListener() {
                @Override
                public boolean isFore() {
                    return isVideoLayoutFore();
                }

                @Override
                public void onMaskShown() {
                    whenMaskShown();;
                }

                @Override
                public void onDismiss() {
                    onMaskDismiss();
                }

                @Override
                public void onBuy() {
                    onPayClick();
                }
            };

            int deviceType = SP.getDeviceType(activity);
            mask = deviceType == 2 ? new AdultMaskOTT(activity, listener) : new AdultMask(activity, listener);
            // Attaches the mask to this layout with the focus id stored at the time of this first
            // call.
            mask.init(this, nextFoucsUpId);
        }
    }

    protected abstract boolean isVideoLayoutFore();

    protected abstract void whenMaskShown();

    protected abstract void onPayClick();

    /**
     * Optional hook with an empty default, unlike the three abstract ones above.
     */
    protected void onMaskDismiss(){}

    /**
     * Sets this layout to match its parent, which replaces the 16:9 height applied in set(), and
     * pins the player to all four edges again. playerView must already exist, so set() has to run
     * first.
     */
    public void resize() {
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playerView.setLayoutParams(params);
    }

    public void set() {
        setBackgroundColor(Color.BLACK);
        setEnabled(false);
        setFocusable(false);
        setGravity(Gravity.CENTER);

        // The player is added first, so every later child draws on top of it.
        playerView = new PlayerView(getContext());
        playerView.setUseController(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        playerView.setLayoutParams(params);
        addView(playerView);
        playerView.setFocusable(false);
        playerView.setEnabled(false);

        // Both images come from the first system data entry. Each is optional and is skipped when
        // the entity, its list or the URL is missing.
        SystemEntity se = KConsKt.getSystemEntity();
        if (se != null && se.data != null && !se.data.isEmpty()) {
            SystemEntity.Data data = KConsKt.getSystemEntity().data.get(0);
            List<SystemEntity.ImgBundle> index = data.index;

            if (index != null && !index.isEmpty()) {
                SystemEntity.ImgBundle imgBundle = data.index.get(0);
                final String imgUrl = imgBundle.img;

                if (!TextUtils.isEmpty(imgUrl)) {
                    // Fills the area with center-crop and stays visible until showDefImage(false).
                    defImg = new ImageView(getContext());
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    defImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    defImg.setLayoutParams(imageParams);
                    Picasso.get().load(imgUrl).into(defImg);

                    addView(defImg);

                }
            }
            List<SystemEntity.RadioAd>  radioad=data.radioad;

            if (radioad != null && radioad.size() > 0) {
                String imgUrl = radioad.get(0).img;

                if (!TextUtils.isEmpty(imgUrl)) {
                    // Added hidden (GONE); only showRadioAd(true) makes it visible.
                    radioImg = new ImageView(activity);
                    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    radioImg.setLayoutParams(imageParams);
                    radioImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    addView(radioImg);
                    radioImg.setVisibility(GONE);
                    Picasso.get().load(imgUrl).into(radioImg);
                }
            }
        }

        // The video views below are made with or without system data.
        vProgress = new RelativeLayout(getContext());
        // Reuses the player's full-size params, so the overlay covers the whole area with a
        // translucent black tint and a centered spinner. showProgress(false) hides it straight
        // away.
        vProgress.setLayoutParams(params);
        vProgress.setBackgroundColor(Color.parseColor("#60000000"));
        vProgress.setFocusable(false);
        vProgress.setEnabled(false);

        ProgressBar progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);
        progressBar.setEnabled(false);
        progressBar.setFocusable(false);

        vProgress.addView(progressBar);
        addView(vProgress);
        showProgress(false);


        // After layout, the height is set from the measured width at 16:9, so 1280 wide gives 720.
        // It runs in a post because getWidth() is 0 until the view has been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = (int) (getWidth() / 16f * 9);
                setLayoutParams(params);
            }
        });


        tvInfo = new TextView(getContext());
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centered horizontally, with a 100-pixel top margin.
        infoParams.setMargins(0, 100, 0, 0);
        tvInfo.setLayoutParams(infoParams);
        tvInfo.setTextColor(Color.WHITE);
        tvInfo.setTextSize(28);
        tvInfo.setMaxLines(1);
        addView(tvInfo);
        tvInfo.setFocusable(false);
        tvInfo.setEnabled(false);

        tvChannel = new TextView(getContext());
        tvChannel.setTextColor(Color.WHITE);
        tvChannel.setTextSize(26);
        tvChannel.setAlpha(0.6f);
        tvChannel.setEnabled(false);
        tvChannel.setFocusable(false);
        tvChannel.setMaxLines(1);
        RelativeLayout.LayoutParams channelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top-left, with 16-pixel margins and 60% opacity; the channel number mirrors this at the
        // top right.
        channelParams.setMargins(16, 16, 0, 0);
        tvChannel.setLayoutParams(channelParams);
        addView(tvChannel);

        // Starts both texts empty and leaves tvInfo gone.
        showInfo(null);

        // The buffer strip and channel number are added last, so they draw above the loading
        // overlay.
        insertBuffer();
        insertChannelNumber();

        // INVISIBLE hides tvChannel but keeps its space in the layout; showInfo and setChannelText
        // still update its text.
        tvChannel.setVisibility(View.INVISIBLE);
    }

    private void insertBuffer() {
        bufferView = new BufferView(getContext());

        // Full width, Settings.BUFFER_HEIGHT tall, pinned to the bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Settings.BUFFER_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bufferView.setLayoutParams(params);
        addView(bufferView);
        bufferView.setEnabled(false);
        bufferView.setFocusable(false);
    }

    private void insertChannelNumber() {
        tvChannelNumber = new TextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 16, 16, 0);
        tvChannelNumber.setLayoutParams(params);
        tvChannelNumber.setTextColor(Color.WHITE);
        tvChannelNumber.setTextSize(26);
        tvChannelNumber.setEnabled(false);
        tvChannelNumber.setFocusable(false);
        addView(tvChannelNumber);
    }


    public void showRadioAd(boolean isChecked) {
        // Does nothing when no radio-ad URL was configured, because radioImg was then never
        // created; showDefImage below follows the same rule for defImg.
        if (radioImg == null)
            return;

        radioImg.setVisibility(isChecked ? VISIBLE : GONE);
    }
    public void showDefImage(boolean show) {
        if (defImg == null)
            return;

        defImg.setVisibility(show ? VISIBLE : GONE);
    }

    // top
    public void showInfo(String text) {
        // Non-empty text goes to both tvInfo and tvChannel, but only tvInfo is made visible.
        // tvInfo hides again after Settings.SHOW_CHANNEL_NAME_M_SEC, while tvChannel keeps the
        // text. The Handler binds to the calling thread's looper, so this has to be called on the
        // main thread. Null or empty text hides tvInfo and clears both texts.
        if (!TextUtils.isEmpty(text)) {
            tvInfo.setVisibility(View.VISIBLE);
            tvChannel.setText(text);
            tvInfo.setText(text);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvInfo.setVisibility(View.GONE);
                }
            }, Settings.SHOW_CHANNEL_NAME_M_SEC);

        } else {
            tvInfo.setVisibility(View.GONE);
            tvChannel.setText("");
            tvInfo.setText("");
        }
    }

    public void showProgress(boolean b) {
        vProgress.setVisibility((b) ? View.VISIBLE : View.GONE);
    }

    public String setChannelNumber(String number) {
        // Returns the number unchanged, and the null check lets it run before set() has created
        // the view.
        if (tvChannelNumber != null) {
            tvChannelNumber.setText(number);
        }
        return number;
    }

    public void setChannelText(String text) {
        tvChannel.setText(text);
    }

    public void hideAdultMask(){
        if(mask==null) return;
       mask.dismiss();
    }

    public boolean isShowMask() {
        // Reports false when no mask has been created yet.
        if(mask==null) return false;
        return mask.isShow();
    }
}
