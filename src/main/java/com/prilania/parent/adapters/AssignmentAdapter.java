/*
 * Renders assignment rows: date, teacher, content, a title or curriculum line chosen by the stored
 * class group, and up to two download actions. The context must be an AssignmentActivity, because
 * both the download button and the flash-audio link cast it and call its downloadFile with a URL
 * taken from the row's assignment. A URL exactly equal to the Singleton base URL is treated as no
 * attachment and hides its control.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.activities.AssignmentActivity;
import com.prilania.parent.models.Assignment;
import com.prilania.parent.utilities.Singleton;

import java.util.List;

public class AssignmentAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Default shared preferences, read on every bind for the st_class value.
     */
    private SharedPreferences mPrefs;
    private List<Assignment> mAssignmentList;

    public AssignmentAdapter(Context context, List<Assignment> AssignmentList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAssignmentList = AssignmentList;
        // Fetched once here, so each row bind reads the current stored value without looking the
        // preferences up again.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return mAssignmentList.size();
    }

    @Override
    public Assignment getItem(int position) {
        return mAssignmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder holder;
        View v = convertView;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.list_item_assignment, null);
            holder = new HViewHolder();
            v.setTag(holder);
        } else {
            holder = (HViewHolder) v.getTag();
        }
        holder.txtTitle = (TextView) v.findViewById(R.id.list_item_assignment_title);
        holder.txtTeacher = (TextView) v.findViewById(R.id.list_item_assignment_teacher);
        holder.txtDate = (TextView) v.findViewById(R.id.list_item_assignment_date);
        holder.txtContent = (TextView) v.findViewById(R.id.list_item_assignment_content);
        holder.btnDownload = (Button) v.findViewById(R.id.list_item_assignment_download);
        holder.txtSubject = (TextView) v.findViewById(R.id.list_item_assignment_subject);
        holder.txtFlash = (TextView) v.findViewById(R.id.list_item_assignment_flash_audio);

        final Assignment assignment = mAssignmentList.get(position);

        holder.txtDate.setText(assignment.getDate());
        holder.txtTeacher.setText("Teacher: " + assignment.getTeacher());
        holder.txtContent.setText(assignment.getContent());

        // A missing key falls back to "0". A value that is not a whole number makes parseInt throw
        // NumberFormatException. For example, "3" gives the label "Subject: " and the trimmed
        // title, while "0" gives "Curriculum: " and the curriculum text.
        int classGroup = Integer.parseInt(mPrefs.getString("st_class", "0"));
        if (classGroup >= 1) {
            holder.txtSubject.setText("Subject: ");
            holder.txtTitle.setText(assignment.getTitle().trim());
        } else {
            holder.txtSubject.setText("Curriculum: ");
            holder.txtTitle.setText(assignment.getCurriculum());
        }

        // Visibility is set in both branches because a recycled row may still carry the state from
        // its previous assignment.
        if (assignment.getUrl().equals(Singleton.getInstance().getUrlBase())) {
            holder.btnDownload.setVisibility(View.GONE);
        } else {
            holder.btnDownload.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind, so a reused button downloads the URL of the
        // assignment now in the row, captured through the final local.
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AssignmentActivity)mContext).downloadFile(assignment.getUrl());
            }
        });

        // Flash audio counts as present only when it is neither the base URL nor empty. In that
        // case the text is underlined to look like a link, and tapping it downloads that URL.
        if (!assignment.getFlashAudio().equals(Singleton.getInstance().getUrlBase()) &&
                !assignment.getFlashAudio().equals("")) {
            holder.txtFlash.setVisibility(View.VISIBLE);
            holder.txtFlash.setText("Flash Audio - Tap here to get it");
            // The underline flag is ORed into the existing flags, so other paint settings stay
            // intact and repeated binds leave the result unchanged.
            holder.txtFlash.setPaintFlags(holder.txtFlash.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.txtFlash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((AssignmentActivity)mContext).downloadFile(assignment.getFlashAudio());
                }
            });
        } else {
            holder.txtFlash.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Per-row holder, stored as the row view's tag.
     */
    class HViewHolder {
        TextView txtTitle, txtDate, txtTeacher, txtContent, txtSubject, txtFlash;
        Button btnDownload;
    }
}
