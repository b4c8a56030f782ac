/*
 * Shows the stored detail of one fetal-movement measurement, looked up by the inherited
 * measureUid, and lets the user share it. onAttach creates the share controller. onCreateView
 * builds the views, restores or queries the record and adds the text rows, and onActivityCreated
 * then fills them through bindMovement. onStart re-reads the record from the controller's cache
 * and closes the activity when no record is found or its action flag equals 1201. The movement
 * field is shared by these steps and by share, so each step sees whatever the most recent lookup
 * or restore assigned.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementShareController;
import com.sellarel.cloud.measure.fetalmovement.widget.FetalScaleView;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.profile.R;
import com.sellarel.widget.AdaptiveTextGroup;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FetalMovementDetailFragment extends BaseMeasureFragment implements View.OnClickListener {

    private View rootView;
    private FrameLayout scaleContainer;
    private TextView nearlyTimeOne;
    private TextView nearlyTimeTwo;
    private TextView nearlyTimeThree;

    private TextView nearlyValueOne;
    private TextView nearlyValueTwo;
    private TextView nearlyValueThree;

    private FetalScaleView scaleView;

    private TextView remarkText;
    private TextView timeText;
    private TextView avgCountText;
    private TextView suggestText;
    private CloudWebView suggestWebView;

    private AdaptiveTextGroup textGroup;
    private AdaptiveTextGroup.RowItem effectiveItem;
    private AdaptiveTextGroup.RowItem clickItem;
    private List<AdaptiveTextGroup.RowItem> itemList;
    private AdaptiveTextGroup.RowItem durationItem;
    private FetalMovement movement;
    private FetalMovementShareController controller;
    private ArrayList<FetalMovement> nearThreeList;
    private RelativeLayout moreDataLayout;
    private TagView tagView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controller is created before any view exists because onCreateView queries the record
        // through it, and checkDataAvailable treats a null controller as unavailable data.
        controller = new FetalMovementShareController();
        controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindMovement();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, including a return from another screen. A record that is no
        // longer in the cache, or whose action flag has become 1201, therefore finishes the
        // activity instead of staying on screen.
        if (!checkDataAvailable()) {
            measureActivity.finish();
        }
    }

    @Override
    protected void onVisible() {
        // Replaces the action bar with a custom view holding a title, a back button on the left
        // and a share button on the right, all routed to onClick. The title has no case there, so
        // clicking it does nothing.
        ActionBar ab = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        title.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_title));
        title.setOnClickListener(this);

        ImageButton imageButton = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        imageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        imageButton.setOnClickListener(this);

        imageButton = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        imageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);
        imageButton.setOnClickListener(this);

        ab.setCustomView(view, params);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setDisplayShowCustomEnabled(true);
        // Zeroing the toolbar's content insets lets the custom view span the full width; the cast
        // requires the custom view's parent to be a Toolbar.
        if (ab.getCustomView() != null && ab.getCustomView().getParent() != null) {
            ((Toolbar) ab.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_fetal_result_details, container, false);

        moreDataLayout = (RelativeLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.layout_more_data);
        // This stores the movement field as it stands on entry, under the SINGLE_FH key of
        // TemporaryData. The restore and query below assign the field only after this line.
        TemporaryData.save(TemporaryData.SINGLE_FH, movement);

        // Called directly, so the custom action bar is set up again each time the view is created.
        onVisible();
        timeText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fm_result_details_time);
        avgCountText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fm_avg_times);
        remarkText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fhr_result_details_remark);

        nearlyTimeOne = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_one_time);
        nearlyTimeTwo = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_two_time);
        nearlyTimeThree = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_three_time);

        nearlyValueOne = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_one_value);
        nearlyValueTwo = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_two_value);

        TextView trendTV = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_history_trend);
        // The history trend title and its hint are always hidden on this screen.
        trendTV.setVisibility(View.GONE);
        TextView trendHintTV = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_history_trend_hint);
        trendHintTV.setVisibility(View.GONE);
        nearlyValueThree = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_nearly_measurement_item_three_value);

        scaleContainer = (FrameLayout) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.fl_fetal_scale);

        textGroup = (AdaptiveTextGroup) rootView.findViewById(com.sellarel.mchat.R.id.wrap);

        suggestText = (TextView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fm_result_details_suggest);
        suggestWebView = (CloudWebView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.cwv_fm_result_details_suggest);

        //  恢复状态
        if (savedInstanceState != null && savedInstanceState.containsKey("fm_detail_obj")) {
            // A record and near-three list saved by onSaveInstanceState take priority over a
            // query. The query below runs only while movement is still null.
            movement = (FetalMovement) savedInstanceState.get("fm_detail_obj");
            nearThreeList = (ArrayList<FetalMovement>) savedInstanceState.get("fm_detail_near_three");
            // The three rows are filled here even though their container is hidden at the end of
            // this method.
            updateNearThreeRecords(nearThreeList);
        }

        tagView = (TagView) rootView.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_fm);

        // The query result may still be null; showRecommendation then receives -1, and
        // bindMovement returns without binding anything.
        if (movement == null) {
            //  查询数据
            movement = controller.findByMeasureUID(measureUid);
        }

        // A missing record, or a record without a record ID, is passed as -1.
        measureActivity.showRecommendation(getChildFragmentManager(), "fm", movement == null || movement.getRecordID() == null ? -1 : movement.getRecordID());
        // This creates the row items with placeholder values. bindMovement, run later from
        // onActivityCreated, writes the real values into them, so this must come first.
        initTextGroup();
        // The whole recent-measurements block is hidden, so the values written by
        // updateNearThreeRecords are not shown.
        rootView.findViewById(com.sellarel.mcloud.rafy.R.id.item_nearly_measurement).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values must be Serializable. The keys match those read back in onCreateView, where
        // "fm_detail_obj" decides whether a restore happens at all.
        outState.putSerializable("fm_detail_obj", this.movement);
        outState.putSerializable("fm_detail_near_three", nearThreeList);
        super.onSaveInstanceState(outState);
    }

    /**
     * The three rows are created in the order duration, effective movements, clicks. The row
     * fields are kept so bindMovement can overwrite their values and refresh the group.
     */
    private void initTextGroup() {
        itemList = new ArrayList<AdaptiveTextGroup.RowItem>();

        durationItem = textGroup.new RowItem();
        durationItem.setKey("检测时长: ");
        durationItem.setValue("00:00:00");

        effectiveItem = textGroup.new RowItem();
        effectiveItem.setKey("有效胎动: ");
        effectiveItem.setValue("0次");

        clickItem = textGroup.new RowItem();
        clickItem.setKey("胎动点击: ");
        clickItem.setValue("0次");

        itemList.add(durationItem);
        itemList.add(effectiveItem);
        itemList.add(clickItem);

        textGroup.setItems(itemList);
    }

    private void addScaleView() {
        // Builds the scale from the record's hm array and appends its view to the container;
        // movement must be non-null, which bindMovement ensures by returning early.
        scaleView = new FetalScaleView(getActivity(), movement.getHmArray());
        scaleContainer.addView(scaleView.getView());
    }

    private boolean checkDataAvailable() {

        FrameworkLog.logDebug("accelerate", "检查数据可用性");

        if (controller == null) {
            FrameworkLog.logDebug("accelerate", "控制器未初始化");
            return false;
        }

        // Replaces the movement field with the cached copy for measureUid, so later reads use this
        // lookup rather than the earlier query or the saved state.
        movement = ((FetalMovementCache) controller.getModel()).queryForMeasureUID(measureUid);

        // Either a missing record or an action flag equal to 1201 makes this return false, and
        // onStart then finishes the activity.
        if (movement == null || movement.getActionFlag().equals(1201)) {
            FrameworkLog.logDebug("accelerate", "数据已被删除");
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onClick(View v) {
        // The back button hands navigation to the activity and the share button starts share; any
        // other id, such as the title's, falls through without action.
        switch (v.getId()) {
            case com.sellarel.widget.R.id.actionbar_left:
                measureActivity.handleBack();
                break;
            case com.sellarel.mchat.R.id.actionbar_right:
                share();
                break;
        }
    }

    private void share() {
        // The controller receives the record in a map keyed by the FetalMovement class name.
        HashMap<String, FetalMovement> modelsKeyMap = new HashMap<>();
        modelsKeyMap.put(FetalMovement.class.getName(), movement);

        controller.shareMovement(getActivity(), modelsKeyMap, new OnCompleteListener() {

            @Override
            public void onComplete(int errorCode, Object result) {
                // The callback can arrive after the screen has closed, so it returns without a
                // dialog when there is no activity or it is finishing.
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                // The dialog call runs for every completion, whatever the error code, passing that
                // code with the fixed value 13.
                ErrorDialogManager.showErrorDialog(getActivity(), 13, errorCode, true);
            }
        });
    }


    private void clearDrawables(TextView textView) {
        textView.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Fills up to three rows from the list's first three entries, each with its formatted measure
     * time and its average followed by the unit string. Rows without an entry get the no-data time
     * text and lose their compound drawables, while their value text is left unchanged. Example: a
     * two-item list fills rows one and two and sets only row three to the no-data text. A null or
     * empty list puts that text in all three rows.
     */
    private void updateNearThreeRecords(List<FetalMovement> result) {
        String unit = getString(com.sellarel.mcloud.rafy.R.string.heart_movement_unit);
        // The list is kept for onSaveInstanceState; the cast requires an ArrayList or null.
        nearThreeList = (ArrayList<FetalMovement>) result;

        if (null != result && result.size() > 0) {
            //近一组

            nearlyTimeOne.setText(DateUtils.formatDateTime(result.get(0).getMeasureTime()));
            nearlyValueOne.setText(result.get(0).getAvgFetal() + unit);


            if (result.size() > 1) {
                nearlyTimeTwo.setText(DateUtils.formatDateTime(result.get(1).getMeasureTime()));
                nearlyValueTwo.setText(result.get(1).getAvgFetal() + unit);
            } else {
                nearlyTimeTwo.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_nearly_three_time_tv));
                nearlyTimeThree.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_nearly_three_time_tv));
                clearDrawables(nearlyTimeTwo);
                clearDrawables(nearlyTimeThree);
            }

            if (result.size() > 2) {
                nearlyTimeThree.setText(DateUtils.formatDateTime(result.get(2).getMeasureTime()));
                nearlyValueThree.setText(result.get(2).getAvgFetal() + unit);
            } else {
                nearlyTimeThree.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_nearly_three_time_tv));
                clearDrawables(nearlyTimeThree);
            }
        } else {
            nearlyTimeOne.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_nearly_three_time_tv));
            nearlyTimeTwo.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_nearly_three_time_tv));
            nearlyTimeThree.setText(getString(com.sellarel.mcloud.rafy.R.string.result_details_nearly_three_time_tv));
            clearDrawables(nearlyTimeOne);
            clearDrawables(nearlyTimeTwo);
            clearDrawables(nearlyTimeThree);
        }
    }

    /**
     * Writes the record into the views from onCreateView and the rows from initTextGroup, and does
     * nothing without a record. A null average shows 0. Otherwise intValue drops any fraction
     * before rint runs, so an average of 7.8 would show as 7.
     */
    private void bindMovement() {
        if (movement == null) {
            return;
        }
        //设置平均胎动次数
        avgCountText.setText(((int)Math.rint(movement.getAvgFetal()==null?0:movement.getAvgFetal().intValue()))+"");

        String no_time = getResources().getString(com.sellarel.mcloud.rafy.R.string.no_time);
        timeText.setText(movement.getMeasureTime() != null ? DateUtils.formatDateTime(movement.getMeasureTime()) : no_time);

        // The effective count is the size of the hm array, so 5 entries show "5次", and a null
        // array shows "0次".
        effectiveItem.setValue(movement.getHmArray() == null ? "0次" : movement.getHmArray().size() + "次");
        clickItem.setValue(movement.getHmClickCount() + "次");
        // The measure duration must be non-null; its whole seconds are turned into display text by
        // FetalMovementModule.
        durationItem.setValue(FetalMovementModule.getDisplayTextFromSecond(movement.getMeasureDuration().intValue()));
        // The row items were handed to the group in initTextGroup, so the group is refreshed to
        // show the values just set.
        textGroup.refresh();

        String readme = movement.getReadme();
        // Only a non-empty note becomes tags, and the remark text view is hidden in either case.
        if (!TextUtils.isEmpty(readme) && !readme.equals("")) {
            showReadme(readme);
        }
        remarkText.setVisibility(View.GONE);
        // Each call appends another scale view to the container. It is called once per
        // bindMovement.
        addScaleView();

        // When the activity hides the history entry the label is hidden. Otherwise it gets the
        // more-data text, and tapping the container opens the FM module's data center.
        if (measureActivity.isHideHistoryEntry()) {
            rootView.findViewById(com.sellarel.mchat.R.id.tv_content).setVisibility(View.GONE);
        } else {

            ((TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_content)).setText(getString(com.sellarel.mcloud.rafy.R.string.more_fetalmovement_data));
            rootView.findViewById(com.sellarel.mcloud.rafy.R.id.more_data_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DefaultModuleManager.getInstance()
                            .getModuleByType(DeviceType2.FM).toDataCenter(getActivity());
                }
            });
        }
        // The more-data layout is hidden in both branches above.
        moreDataLayout.setVisibility(View.GONE);
    }

    /**
     * A note containing a space is split on spaces and the pieces are added through addTags. This
     * splits the note saveResult in FetalMovementResultFragment builds, each tag followed by a
     * space, back into its tags. Example: "Calm Active " gives "Calm" and "Active", since split
     * drops the trailing empty string. A note without a space becomes one tag with id 0 and
     * editable set to false.
     */
    private void showReadme(String readme) {
        if (readme == null) {
            return;
        }
        if (readme.contains(" ")) {
            tagView.addTags(readme.split(" "), false);
        } else {
            TagItem tagItem = new TagItem(0, readme);
            tagItem.editable = false;
            tagView.addTag(tagItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the controller is removed from ControllerManager and nulled, checkDataAvailable
        // would return false if it ran again.
        if (controller != null) {
            ControllerManager.getInstance().remove(controller);
            controller = null;
        }
        // The suggestion web view is found in onCreateView and destroyed only here.
        if (suggestWebView != null) {
            suggestWebView.destroy();
        }
    }

}
