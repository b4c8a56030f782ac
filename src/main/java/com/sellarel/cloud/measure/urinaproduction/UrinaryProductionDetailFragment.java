/*
 * Shows one saved urine production record, found by the "measureUID" argument through
 * UrinaryProductionShareController, with its measure time, value and readme tags. It also wires
 * the action bar's back and share buttons and a "more data" row that opens the module's data
 * center. onCreateView binds the views first, then loadRecord fills them from the stored record;
 * when isValidData rejects the record, measureActivity.handleBack is called and the views are left
 * unfilled. Sharing queries the record again by its measure UID and hands it to the share
 * controller, whose completion code is passed to ErrorDialogManager.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionShareController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.profile.R;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagView;

import java.util.HashMap;

public class UrinaryProductionDetailFragment extends BaseMeasureFragment implements View.OnClickListener {

    private RelativeLayout moreDataLayout;
    private TextView measureTimeView;
    private TextView resultView;
    private TextView valueView;
    private RelativeLayout moreDataContainer;
    private LinearLayout readmeLayout;
    private TagView tagView;
    private UrinaryProductionModule module;
    private UrinaryProductionShareController shareController;
    private UrinaryProduction urinaryRecord;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The module registered for DeviceType2.UP is cast to UrinaryProductionModule and kept for
        // the data-center branch of onClick, so it is ready before any click arrives.
        module = (UrinaryProductionModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.UP);
    }

    @Override
    protected void onVisible() {

        ActionBar actionbar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        ImageButton left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);

        left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        left.setOnClickListener(this);

        // When sharing is disabled the right button gets no icon and no listener, so the share
        // branch of onClick cannot be reached from it.
        if (!measureActivity.isShareDisabled()) {
            ImageButton right = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
            right.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
            right.setOnClickListener(this);
        }

        TextView textView = (TextView) view.findViewById(R.id.actionbar_title);
        textView.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_title));

        actionbar.setCustomView(view, layout);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is cast to Toolbar and its content insets are set to zero so
        // the custom bar spans the full width; the null checks skip this when the view has no
        // parent yet.
        if (actionbar.getCustomView() != null) {
            ViewParent mView = actionbar.getCustomView().getParent();
            if (mView != null) {
                ((Toolbar) mView).setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_up_result_details, container, false);
        // Order matters: loadRecord writes into the views that bindViews looks up, and
        // showRecommendation below reads the record that loadRecord sets.
        bindViews(view);
        setupListeners();
        loadRecord();
        // -1 is passed when the record is missing or has no record ID.
        measureActivity.showRecommendation(getChildFragmentManager(), "up", urinaryRecord == null || urinaryRecord.getRecordID() == null ? -1L : urinaryRecord.getRecordID().intValue());

        return view;
    }

    private void bindViews(View view) {
        moreDataLayout = (RelativeLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.layout_more_data);
        measureTimeView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_measure_time);
        valueView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_content);
        moreDataContainer = (RelativeLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.more_data_container);
        readmeLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.ll_readme);
        resultView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_up_result);
        tagView = (TagView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_eart);

    }

    private void setupListeners() {
        moreDataContainer.setOnClickListener(this);
    }

    private void loadRecord() {
        measureUid = getArguments().getString("measureUID");
        shareController = new UrinaryProductionShareController();
        urinaryRecord = shareController.queryByMeasureUID(measureUid);
        // A rejected record sends the activity back and returns before any view is filled, so the
        // time and value fields keep their layout defaults.
        if (!isValidData(urinaryRecord)) {
            measureActivity.handleBack();
            return;
        }
        // The "more data" row is hidden when the activity hides history entries; otherwise it
        // shows its label and, through onClick, opens the data center.
        if (measureActivity.isHideHistoryEntry()) {
            moreDataContainer.setVisibility(View.GONE);
        } else {
            moreDataContainer.setVisibility(View.VISIBLE);
            valueView.setText(com.sellarel.mcloud.rafy.R.string.more_up_data);
        }

        moreDataLayout.setVisibility(View.GONE);
        String readMe = urinaryRecord.getReadme();
        if (!TextUtils.isEmpty(readMe) && !readMe.equals("")) {
            showReadme(readMe);
        }
        readmeLayout.setVisibility(View.GONE);

        measureTimeView.setText(DateUtils.formatDateTime(urinaryRecord.getMeasureTime()));
        // Appending "" forces the CharSequence overload of setText; if the getter returns an int,
        // a bare value would be looked up as a string resource ID.
        resultView.setText(urinaryRecord.getUrinaryProduction() + "");
    }

    private void showReadme(String readMe) {
        if (readMe == null) {
            return;
        }
        // The readme is split on single spaces into read-only tags, matching the result page,
        // which joins selected tag texts and free text with spaces; "tired thirsty" gives two
        // tags, while text with no space becomes one TagItem with id 0.
        if (readMe.contains(" ")) {
            String[] tagItem = readMe.split(" ");
            tagView.addTags(tagItem, false);
        } else {
            TagItem tagItem = new TagItem(0, readMe);
            tagItem.editable = false;
            tagView.addTag(tagItem);
        }
    }


    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            measureActivity.handleBack();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            shareRecord();
        } else if (id == com.sellarel.mcloud.rafy.R.id.more_data_container) {
            module.toDataCenter(getActivity());
        }
    }

    public void shareRecord() {
        if (!isValidData(urinaryRecord)) {
            return;
        }

        String measureUID = urinaryRecord.getMeasureUID();

        // The record is fetched again by its measure UID instead of reusing the cached one, and
        // put in a map keyed by the UrinaryProduction class name for the share controller.
        UrinaryProduction record = shareController.queryByMeasureUID(measureUID);
        HashMap<String, UrinaryProduction> map = new HashMap<String, UrinaryProduction>();
        map.put(UrinaryProduction.class.getName(), record);

        shareController.share(getActivity(), map, new OnCompleteListener() {
            @Override
            public void onComplete(int i, Object result) {
                // The callback can arrive after the fragment has left its activity; the guard
                // avoids showing a dialog on a missing or finishing one. Every code that gets past
                // it goes to ErrorDialogManager with the fixed value 13.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ErrorDialogManager.showErrorDialog(getActivity(), 13, i, true);
            }
        });
    }

}
