/*
 * Feeds an expandable list with PlanGroupBean groups, each headed by its completed date and
 * expanding into its planner entries. Counts, items and views all read the list passed in, through
 * each group's getmPlannerBeanList, and ids are positions. A child row shows the curriculum and
 * module names and turns a level code into a coloured label. It also joins the entry's sub-track
 * items into one line, or hides that line when there are none. One holder class serves both row
 * kinds, with only the fields for the inflated kind filled in.
 */
package com.prilania.parent.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilania.parent.R;
import com.prilania.parent.models.PlanGroupBean;

import java.util.List;

public class PlanExpandAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<PlanGroupBean> mPlanGroupBeanList;
    private LayoutInflater mLayoutInflater;


    public PlanExpandAdapter(Context context, List<PlanGroupBean> mBeen) {
        this.mContext = context;
        this.mPlanGroupBeanList = mBeen;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list that ids are not stable across data changes, which matches ids that
        // are just positions.
        return false;
    }

    @Override
    public int getGroupCount() {
        return mPlanGroupBeanList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mPlanGroupBeanList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in each group, so they are unique only when paired with the
        // group position.
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is reported as not selectable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convView, ViewGroup parent) {
        HViewHolder hViewHolder;
        // Views are looked up only when a row is inflated, so a reused view must be one this
        // method inflated, since its holder has only txtPlanDate set.
        if (convView == null) {
            // The parent is passed so its layout params apply, with attach set to false because
            // the list adds the row itself.
            convView = mLayoutInflater.inflate(R.layout.list_item_group, parent, false);
            hViewHolder = new HViewHolder();
            hViewHolder.txtPlanDate = (TextView) convView.findViewById(R.id.list_item_group_textView_date_month);
            convView.setTag(hViewHolder);
        } else {
            hViewHolder = (HViewHolder) convView.getTag();
        }

        hViewHolder.txtPlanDate.setText(mPlanGroupBeanList.get(groupPosition).getCompletedDate());

        return convView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convView, ViewGroup parent) {
        HViewHolder hViewHolder;
        if (convView == null) {
            convView = mLayoutInflater.inflate(R.layout.list_item_plan_child, parent, false);
            hViewHolder = new HViewHolder();
            // txtActivityName receives the curriculum line and txtModuleName the module line.
            hViewHolder.txtActivityName = (TextView) convView.findViewById(R.id.list_item_child_textView_curriculum_name);
            hViewHolder.txtModuleName = (TextView) convView.findViewById(R.id.list_item_child_textView_activity_name);
            hViewHolder.txtSubModule = (TextView) convView.findViewById(R.id.list_item_child_textView_activity_details);
            hViewHolder.txtLevel = (TextView) convView.findViewById(R.id.list_item_child_textView_level);
            hViewHolder.viewLine1 = convView.findViewById(R.id.list_item_child_view_1);
            convView.setTag(hViewHolder);
        } else {
            hViewHolder = (HViewHolder) convView.getTag();
        }


        hViewHolder.txtActivityName.setText("Curriculum: " + mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getCurriculumName());
        hViewHolder.txtModuleName.setText("Module: " + mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getModuleName());
        // The level arrives as a code string: '0', '1' and '2' map to Low, Medium and High, each
        // with its own text colour, and any other code leaves the level view as it was.
        String levelType = mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getLevel();


        if(levelType.equalsIgnoreCase("0")){
            hViewHolder.txtLevel.setText("Level: Low");
            hViewHolder.txtLevel.setTextColor(Color.parseColor("#048633"));
        }else if(levelType.equalsIgnoreCase("1")){
            hViewHolder.txtLevel.setText("Level: Medium");
            hViewHolder.txtLevel.setTextColor(Color.parseColor("#ff8109"));
        }else if(levelType.equalsIgnoreCase("2")){
            hViewHolder.txtLevel.setText("Level: High");
            hViewHolder.txtLevel.setTextColor(Color.parseColor("#cc0000"));
        }


        // With no sub-track items the line is hidden; otherwise it is made visible again, which a
        // reused row needs after being hidden.
        if( mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().isEmpty() ){
            hViewHolder.txtSubModule.setVisibility(View.GONE);
        }else {
            StringBuilder builderSub = new StringBuilder();

            for(int subIndex = 0; subIndex <  mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().size(); subIndex++){

                // Each item is written as 'subModule - lesson', and only items before the last get
                // ', ' after them; a single item is both first and last. For two items A/L1 and
                // B/L2 the text becomes 'Sub Module: A - L1, B - L2'.
                if( mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().size() == 1){
                    builderSub.append( mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().get(subIndex).getSubModule()
                            + " - " + mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().get(subIndex).getLesson());
                } else if (subIndex == mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().size()-1) {
                    builderSub.append(mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().get(subIndex).getSubModule()
                            + " - " + mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().get(subIndex).getLesson());
                }
                else {
                    builderSub.append(mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().get(subIndex).getSubModule()
                            + " - " + mPlanGroupBeanList.get(groupPosition).getmPlannerBeanList().get(childPosition).getmSubTrackBeanList().get(subIndex).getLesson());
                    builderSub.append(", ");
                }

            }

            hViewHolder.txtSubModule.setVisibility(View.VISIBLE);
            hViewHolder.txtSubModule.setText("Sub Module: " + builderSub.toString());
        }


        return convView;
    }

    /**
     * view holder pattern
     */
    private static class HViewHolder {

        public LinearLayout mLinearLayout;

        /**
         * Set only in group rows.
         */
        public TextView txtPlanDate;
        /**
         * This and the fields below are set only in child rows.
         */
        public TextView txtActivityName;
        public TextView txtModuleName;
        public TextView txtSubModule;
        public TextView txtLevel;
        public View viewLine1;


    }

}
