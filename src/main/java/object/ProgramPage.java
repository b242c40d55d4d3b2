/*
 * Shows an overlay inside a given FrameLayout with two levels. The first is a four-column grid of
 * channels gathered from all groups. The second is the program list of one channel, loaded through
 * ProgramManager. Left and right keys in the program list move channelIndex with wraparound, and a
 * Timer task delays the reload until key presses pause; the task then posts to a Handler, which
 * calls setProgram on the main thread. onBackPressed steps back one level at a time, and the null
 * checks on main, programView and timer stop late callbacks from acting on a closed level.
 */
package object;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.Channel;
import com.melsabex.twgtv4_special.ChannelAdapter;
import com.melsabex.twgtv4_special.Group;
import com.melsabex.twgtv4_special.MainActivity;
import com.melsabex.twgtv4_special.ProgramAdapter;
import com.melsabex.twgtv4_special.ProgramManager;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.ProgramEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import object.dialog.OpenSexDialog;

/**
 * 控制列表跟瀏覽節目通知使用
 */
public abstract class ProgramPage {
    final String TAG = ProgramPage.class.getSimpleName();
    BasicActivity activity;
    RelativeLayout container;
    RelativeLayout main;
    GridView gridView;
    ChannelAdapter channelAdapter;
    int channelIndex;
    ViewGroup parent;
    ProgramManager programManager;
    View programView;
    Timer timer;
    MTask mTask;
    /**
     * The Handler is created on the thread that constructs the page, so the message sent from the
     * Timer thread runs setProgram there, where views can be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Nothing to load into once the page has closed.
            if (main == null) return;
            setProgram((Channel) channelAdapter.getItem(channelIndex));
        }
    };

    /**
     * Delays the load: reset sets 300, and each 50 ms tick subtracts 50. Ticks reaching 250, 200,
     * 150, 100, 50 and 0 return early, and the seventh tick (-50) fires, roughly 300 ms after the
     * last reset.
     */
    class MTask extends TimerTask {
        final int DELAY = 50;
        int delay;

        void reset() {
            delay = 300;
        }

        @Override
        public void run() {
            delay -= DELAY;
            if (delay >= 0) return;
            // The timer is cleared before posting so that the next key press in fastSelectProgram
            // schedules a fresh one. Read once, as back may clear it meanwhile and cancel the load.
            Timer current = timer;
            if (current == null) return;
            current.cancel();
            timer = null;
            handler.sendEmptyMessage(0);
        }
    }

    public ProgramPage(BasicActivity activity) {
        this.activity = activity;
        // The ProgramManager callbacks fill the current programView; getDone installs the list and
        // noData shows the no-data message.
        programManager = new ProgramManager(this.activity) {
            @Override
            public void nowProgram(ProgramEntity.Data nowProgram, ProgramEntity.Data nextProgram) {
            }

            @Override
            public void getDone(List<ProgramEntity.Data> programEntities) {
                // Programs that arrive after back has left the list are not shown.
                if (ProgramPage.this.programView == null) return;
                ProgramPage.this.programView.findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                ListView listView = ProgramPage.this.programView.findViewById(R.id.program_list_view);
                listView.setVisibility(View.VISIBLE);
                // Giving the list the page's own id and pointing every focus direction at itself
                // keeps D-pad focus inside the list.
                listView.setId(R.id.id_program_page_program);
                listView.setNextFocusDownId(listView.getId());
                listView.setNextFocusUpId(listView.getId());
                listView.setNextFocusRightId(listView.getId());
                listView.setNextFocusLeftId(listView.getId());
                ProgramAdapter programAdapter = new ProgramAdapter(ProgramPage.this.activity);
                listView.setAdapter(programAdapter);
                programAdapter.set(programEntities);
                if (programEntities.size() > 0) {
                    // The first row is selected only when there is one.
                    listView.setSelection(0);
                }
                listView.requestFocus();
                // A click on any program row acts on the current channel, not the program: it
                // passes the channel at channelIndex to onChannelClick.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object obj = ProgramPage.this.channelAdapter.getItem(ProgramPage.this.channelIndex);
                        if (obj instanceof Channel) {
                            ProgramPage.this.onChannelClick((Channel) obj);
                        }
                    }
                });
            }

            @Override
            public void noData() {
                // If programView or one of its views is missing, the exception is caught and the
                // update is skipped.
                try {
                    TextView textView = ProgramPage.this.programView.findViewById(R.id.tv_no_data);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(R.string.no_data);
                    textView.requestFocus();
                    ProgramPage.this.programView.findViewById(R.id.program_list_view).setVisibility(View.GONE);
                } catch (Exception exception) {
                }
            }
        };
    }

    public abstract void onChannelClick(Channel channel);

    List<Group> groupList;

    /**
     * @param parent            主畫面
     * @param groupList         所有的頻道群組
     */
    public void set(FrameLayout parent, List<Group> groupList) {
        // With a null or empty group list, nothing is shown and the earlier state stays untouched.
        if (groupList == null || groupList.size() == 0) {
            return;
        }
        this.groupList = groupList;
        this.parent = parent;
        setMainView();
        setChannelList();
    }

    /**
     * 設定主畫面
     */
    private void setMainView() {
        // The view is inflated without attaching so it gets parent-based layout params, then added
        // explicitly so onBackPressed can remove exactly this view.
        main = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_program_main,
                parent, false);
        container = main.findViewById(com.melsabex.play_module.R.id.container);
        parent.addView(main);
        parent.setVisibility(View.VISIBLE);
    }

    /**
     * 頻道列表
     */
    private void setChannelList() {
        ((TextView) main.findViewById(R.id.tvTab)).setText("節目表頻道選單");
        // The grid is built once and reused when returning from the program list. dismiss drops
        // it, so the next set call builds a new one.
        if (gridView == null) {
            int margin = activity.getResources().getDimensionPixelOffset(R.dimen.m6);
            // If the dimension resolves to 0 pixels, 8 pixels are used instead.
            if (margin == 0) {
                margin = 8;
            }
            gridView = new GridView(activity);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(margin, 0, margin, margin);
            gridView.setLayoutParams(layoutParams);
            gridView.setHorizontalSpacing(margin);
            gridView.setVerticalSpacing(margin);
            gridView.setNumColumns(4);
            gridView.setFocusable(true);
            gridView.setId(R.id.id_program_page_channel);
            gridView.setNextFocusDownId(gridView.getId());
            gridView.setNextFocusUpId(gridView.getId());
            gridView.setNextFocusRightId(gridView.getId());
            gridView.setNextFocusLeftId(gridView.getId());
        }
        container.removeAllViews();
        container.addView(gridView);
        // Channels are deduplicated by id across groups. For example, a channel with id 5 listed
        // in two groups appears once, at the place of its first group. Channels with no name are
        // skipped.
        List<Object> data = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (Group group : groupList) {
            if (group == null) {
                continue;
            }
            if (group.channels == null) {
                continue;
            }
            for (Channel channel : group.channels) {
                if (ids.contains(channel.id) || TextUtils.isEmpty(channel.name)) {
                    continue;
                }
                ids.add(channel.id);
                data.add(channel);
            }
        }
        // The adapter is created and attached only once; later calls only replace its data.
        if (channelAdapter == null) {
            channelAdapter = new ChannelAdapter(activity);
            gridView.setAdapter(channelAdapter);
        }
        channelAdapter.setData(data);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Channel channel = (Channel) channelAdapter.getItem(position);
                // A locked channel opens nothing while MainActivity.isOpenSex is false. Passing
                // the dialog only sets the flag, so the user has to click the channel again.
                boolean isNotSex = !MainActivity.isOpenSex && channel.islock;
                if (isNotSex) {
                    new OpenSexDialog(activity) {
                        @Override
                        public void onPass() {
                            MainActivity.isOpenSex = true;
                        }
                    }.show();
                    return;
                }
                // Recording the position lets leftClick, rightClick and onBackPressed work from
                // this channel.
                channelIndex = position;
                ProgramPage.this.setProgram(channel);
            }
        });
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                channelAdapter.select(position, TAG + " onItemSelected");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        gridView.requestFocus();
        // Restores the highlight to channelIndex, for example after returning from a program list.
        channelAdapter.select(channelIndex, TAG + " setChannelList");
    }

    /**
     * Updates the title and shows the loading text at once on every key press, while the actual
     * setProgram waits for the delay.
     */
    private void fastSelectProgram() {
        ((TextView) main.findViewById(R.id.tvTab)).setText((((Channel) channelAdapter.getItem(channelIndex))).name + " 節目表");
        try {
            if (programView != null) {
                TextView textView = programView.findViewById(R.id.tv_no_data);
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.loading);
                // getDone gives the list its page id once programs have loaded.
                View list = programView.findViewById(R.id.program_list_view);
                (list != null ? list : programView.findViewById(R.id.id_program_page_program)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        // While a timer is running, only the countdown is reset. Rapid presses therefore load only
        // the channel where they stop.
        if (timer != null && mTask != null) {
            mTask.reset();
            return;
        }
        mTask = new MTask();
        mTask.reset();
        timer = new Timer();
        // The 50 ms period matches the step MTask subtracts on each tick.
        timer.schedule(mTask, 0, 50);
    }

    /**
     * 顯示狀態下按左鍵功能
     */
    public void leftClick() {
        // Acts only while a program list is on screen; otherwise the key is ignored.
        if (programView != null && programView.isShown()) {
            channelIndex--;
            // Wraps around: with 12 channels, moving left from index 0 goes to 11.
            if (channelIndex < 0) {
                channelIndex = channelAdapter.getCount() - 1;
            }
            fastSelectProgram();
        }
    }

    /**
     * 顯示狀態下按右鍵功能
     */
    public void rightClick() {
        if (programView != null && programView.isShown()) {
            channelIndex++;
            // Wraps around: moving right from the last index goes back to 0.
            if (channelIndex >= channelAdapter.getCount()) {
                channelIndex = 0;
            }
            fastSelectProgram();
        }
    }

    /**
     * 節目列表
     */
    private void setProgram(Channel data) {
        ((TextView) main.findViewById(R.id.tvTab)).setText((data).name + " 節目表");
        // A new program view is inflated for each channel and replaces whatever the container
        // held.
        programView = LayoutInflater.from(activity).
                inflate(R.layout.layout_program, main, false);
        TextView textView = programView.findViewById(R.id.tv_no_data);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.loading);
        // Tapping the message goes back only when it shows the no-data text, not while it shows
        // the loading text.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = ((TextView) ProgramPage.this.programView.findViewById(R.id.tv_no_data)).getText().toString();
                if (!TextUtils.isEmpty(s) && s.equals(activity.getString(R.string.no_data))) {
                    activity.onBackPressed();
                }
            }
        });
        programView.findViewById(R.id.program_list_view).setVisibility(View.GONE);
        container.removeAllViews();
        container.addView(programView);
        // The result arrives later through getDone or noData.
        programManager.getProgram(data.id, "ProgramPage setProgram");
    }

    /**
     * @return true 已處理返回鍵, false 未處理
     */
    public boolean onBackPressed() {
        // The pending timer is cancelled first, so a delayed load cannot reopen a program list
        // after the user has gone back.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // First level: program list back to the channel grid. Setting programView to null also
        // makes a late getDone do nothing.
        if (programView != null) {
            setChannelList();
            programView = null;
            // Moves the grid's selection back to the channel that was open.
            gridView.setSelection(channelIndex);
            return true;
        }
        // Second level: removes the overlay. Setting main to null makes any message still queued
        // for the Handler do nothing.
        if (container != null) {
            container.removeAllViews();
            parent.removeView(main);
            main = null;
            parent.setVisibility(View.GONE);
            container = null;
            return true;
        }
        // Returns false when nothing is open, so the caller handles back itself.
        return false;
    }

    /**
     * Needs set to have run first, because parent is used without a check; it removes all of
     * parent's children, not only this page.
     */
    public void dismiss() {
        parent.removeAllViews();
        if (container != null) {
            container.removeAllViews();
        }
        container = null;
        main = null;
        parent.setVisibility(View.GONE);
        // Dropping the grid and the adapter makes the next setChannelList build both again.
        gridView = null;
        channelAdapter = null;
    }

}
