/*
 * Shows a notice list inside a container given to set(), which inflates the list and starts
 * getNotice(). getNotice fetches a NoticeEntity over Http behind a progress dialog; a response
 * with entries and no error message is stored in notice and a message is posted to the Handler.
 * The Handler then binds a NoticeAdapter over notice.data and wires item clicks to clickItem,
 * which adds a detail view to the same container. disItem removes that detail view, hasChild
 * reports whether one is open, and disable removes the list and any detail view.
 */
package notice;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import basic.BasicActivity;
import basic.dev4.Http;

import com.google.gson.Gson;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.NoticeEntity;

import java.util.List;

import object.Api;

import tools.MLog;

public class Notice {
    BasicActivity activity;
    ViewGroup container;
    LinearLayout noticeLayout;
    LinearLayout childLayout;
    ListView listView;
    /**
     * Made in the constructor; its messages carry nothing and only trigger binding the list from
     * notice, so one must not arrive before notice is set.
     */
    Handler handler;

    /**
     * The last accepted response; clickItem indexes its data by the clicked list position.
     */
    NoticeEntity notice;

    public Notice(BasicActivity activity) {
        this.activity = activity;
        initHandler();
    }

    private void clickItem(int position) {
        // A detail view still open is taken away first, so only one is ever on screen.
        disItem();
        childLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_notice_info, container, false);
        NoticeEntity.Data data = notice.data.get(position);
        container.addView(childLayout);
        String date = data.date;
        String title = data.title;
        String content = data.content;

        // Builds the title line: date "D" and title "T" give "D T", only a title gives "T", and
        // only a date gives "D " with a trailing space.
        String t = "";
        if (!TextUtils.isEmpty(date)) {
            t = date + " ";
        }

        if (!TextUtils.isEmpty(title)) {
            t += title;
        }

        TextView textView = childLayout.findViewById(R.id.tvTitle);
        textView.setText(t);

        // With empty content, tvMessage keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(content)) {
            textView = childLayout.findViewById(R.id.tvMessage);
            textView.setText(content);
        }
    }

    private void getNotice() {
        activity.showProgressDialog(true, "getNotice 0");
        new Http<NoticeEntity>(activity, new Api(activity).getNotice(), NoticeEntity.class) {
            @Override
            public void get(NoticeEntity t) {
                activity.showProgressDialog(false, "getNotice 2");

                // A null or empty data list goes to onError; an error message is shown only when
                // entries are present, so with an empty list it is never displayed.
                if (t != null
                        && t.data != null
                        && t.data.size() != 0) {
                    if (!TextUtils.isEmpty(t.errorMessage)) {
                        activity.showMessage(t.errorMessage);
                    } else {
                        // The response is turned back into JSON only for the debug log.
                        String json = new Gson().toJson(t);
                        MLog.d(Notice.class, "get notice: " + json);
                        notice = t;
                        // Binding happens in the Handler; built without a Looper argument, it runs
                        // on the thread that created this Notice.
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    onError();
                }
            }

            @Override
            public void onError() {
                activity.showProgressDialog(false, "getNotice 1");
                activity.showMessage("沒有資料");
            }
        }.exec();
    }

    private void initHandler() {
        // Each message makes a new adapter over notice.data, sets the click listener again and
        // moves focus to the list.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                List<NoticeEntity.Data> data = notice.data;
                NoticeAdapter noticeAdapter = new NoticeAdapter(activity, data);
                listView.setAdapter(noticeAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        clickItem(position);
                    }
                });
                listView.requestFocus();
            }
        };
    }

    /**
     * Returns true only when an open detail view was removed; childLayout ends null in every case,
     * so hasChild() then returns false.
     */
    public boolean disItem() {
        if (childLayout != null) {
            try {
                container.removeView(childLayout);
                childLayout = null;

                return true;
            } catch (Exception e) {
            }
        }

        childLayout = null;
        return false;
    }

    public void disable() {
        container.setVisibility(View.GONE);

        try {
            container.removeView(noticeLayout);

            if (childLayout != null) {
                container.removeView(childLayout);
            }
        } catch (Exception e) {
        }

        container.setVisibility(View.GONE);
    }

    public boolean hasChild() {
        return childLayout != null;
    }

    public void set(ViewGroup viewGroup) {
        container = viewGroup;

        noticeLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.layout_notice, viewGroup, false);
        container.addView(noticeLayout);
        container.setVisibility(View.VISIBLE);

        listView = noticeLayout.findViewById(R.id.listView);
        // Pointing every focus direction at the list itself keeps D-pad focus inside it.
        listView.setNextFocusLeftId(listView.getId());
        listView.setNextFocusRightId(listView.getId());
        listView.setNextFocusDownId(listView.getId());
        listView.setNextFocusUpId(listView.getId());

        getNotice();
    }
}
