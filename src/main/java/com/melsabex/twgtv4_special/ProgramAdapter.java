/*
 * Adapter for schedule rows that show a start time, an end time and a program name. set replaces
 * the list, and a null list becomes an empty one. clear swaps in a fresh empty list, and both
 * methods then notify the view. getView reuses rows through a Hold kept in the view tag and writes
 * only the fields that are non-empty.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import basic.BasicAdapter;

import com.melsabex.twgtv4_special.entity.ProgramEntity;

import java.util.ArrayList;
import java.util.List;

public class ProgramAdapter extends BasicAdapter {

    List<ProgramEntity.Data> programs = new ArrayList<>();

    public ProgramAdapter(Context context) {
        super(context);

    }

    public void clear() {
        // A new list is assigned instead of clearing the old one, so a list that was passed to set
        // is left unchanged.
        programs = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public ProgramEntity.Data getItem(int position) {
        return programs.get(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProgramEntity.Data program = getItem(position);

        Hold hold;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.card_program, parent, false);
            hold = new Hold();
            hold.startTime = convertView.findViewById(R.id.tv_s_time);
            hold.endTime = convertView.findViewById(R.id.tv_e_time);
            hold.name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(hold);
        } else {
            hold = (Hold) convertView.getTag();
        }


        // A null entry returns the row as it was inflated or recycled, with no text set.
        if (program == null) {
            return convertView;
        }

        if (hold == null) {
            return convertView;
        }


        // Any exception while setting the text is swallowed, and the row is returned as it stands.
        try {
            // Empty fields are skipped, so a recycled row keeps that field's text from the program
            // it showed before.
            if (!TextUtils.isEmpty(program.stime)) {
                hold.startTime.setText(program.stime);
            }
            if (!TextUtils.isEmpty(program.etime)) {
                hold.endTime.setText(program.etime);
            }
            if (!TextUtils.isEmpty(program.pname)) {
                hold.name.setText(program.pname);
            }
        } catch (Exception ex) {

        }

        return convertView;
    }

    public void set(List<ProgramEntity.Data> list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // The caller's list is kept by reference, not copied.
        programs = list;

        notifyDataSetChanged();

    }


    class Hold {

        TextView startTime;
        TextView endTime;
        TextView name;


    }
}
