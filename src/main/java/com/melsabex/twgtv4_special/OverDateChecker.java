/*
 * Decides whether a project's end date is still ahead and reports the answer through the abstract
 * pass callback. check stores the project and posts an empty message to the Handler, and
 * handleMessage then parses project.end as yyyy/MM/dd and compares it with the current time. A
 * null project or an end date that cannot be parsed makes pass receive false.
 */
package com.melsabex.twgtv4_special;

import android.os.Handler;
import android.os.Message;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.entity.LoginDeviceEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class OverDateChecker {


    Handler handler;
    /**
     * Set by check just before the message is posted; handleMessage reads whichever project was
     * stored last.
     */
    LoginDeviceEntity.Project project;

    public OverDateChecker(BasicActivity basicActivity) {
        initHandler();
    }

    private void initHandler() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                String endDate = project.end;
                Date date;


                // A parsed date is midnight at the start of that day in the default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                try {
                    date = dateFormat.parse(endDate);

                } catch (ParseException e) {
                    date = null;

                }

                if (date == null) {
                    pass(false);
                    return;
                }

                Calendar nowDate = Calendar.getInstance();
                Calendar endPeriod = Calendar.getInstance();
                endPeriod.setTime(date);

                // Both calendars move by one day. Because the end date is midnight at its start,
                // at any time during the end day itself the current time is already past it, so
                // pass receives false on that day.
                nowDate.add(Calendar.DATE, 1); // D+1
                endPeriod.add(Calendar.DATE, 1);

                long endDatMillisecond = endPeriod.getTimeInMillis();
                long nowDateMillisecond = nowDate.getTimeInMillis();

                // Strict comparison: an end moment equal to the current moment also gives false.
                pass(nowDateMillisecond < endDatMillisecond);

            }
        };
    }


    public void check(LoginDeviceEntity.Project project) {
        if (project == null) {
            pass(false);
        } else {
            this.project = project;
            handler.sendEmptyMessage(0);
        }
    }

    public abstract void pass(boolean flag);


}
