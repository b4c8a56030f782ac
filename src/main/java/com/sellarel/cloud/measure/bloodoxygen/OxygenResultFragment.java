/*
 * Shows one saved blood oxygen record after a measurement. onAttach loads it by measure UID
 * through a share controller, and onStart reloads it and backs out through the host when it is
 * gone. Views are looked up in onCreateView and filled in onActivityCreated with the time, values,
 * readme tags and a state icon. The action bar offers back and, unless sharing is disabled, share.
 * The advice button runs a QA list load and then a data upload before opening a web view.
 * onDestroy unregisters the controller and destroys the advice web view.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.QAHealthActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenShareController;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagView;

public class OxygenResultFragment extends BaseMeasureFragment implements
        View.OnClickListener {

    private TextView oxygenTextView;
    private TextView rateTextView;
    private TextView measureTimeView;
    private ImageView flagImage;
    private TextView readmeView;
    private TextView nearbyItemOneView;
    private TextView nearbyItemTwoView;
    private TextView nearbyItemThreeView;
    private TextView unreachableView;
    private RelativeLayout moreDataLayout;

    View rootView;

    private TagView bpTagView;

    private CloudWebView adviceWebView;

    private BloodOxygenShareController controller;
    /**
     * The record on screen. It is set in onAttach and queried again on every onStart by
     * loadRecord, so it is null whenever nothing matches measureUid.
     */
    private BloodOxygen bloodOxygen;
    private Button adviceButton;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The controller is created here, so loadRecord reports false before onAttach and
        // after onDestroy.
        controller = new BloodOxygenShareController();
        // measureUid comes from the base class. With no match, the screen backs out at once and
        // nothing is stored in TemporaryData.
        bloodOxygen = controller.queryByMeasureUID(measureUid);
        if (bloodOxygen == null) {
            FrameworkLog.logInfo("dev_debug", "未查找到血氧数据");
            FrameworkLog.logError(getClass().getSimpleName(), "--->数据未找到");
            measureActivity.handleBack();
            return;
        }
        TemporaryData.save(TemporaryData.SINGLE_BO, bloodOxygen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_oxygen_result_details,
                container, false);
         onVisible();
        // The recommendation request passes -1 as the record id when the record or its id is
        // missing.
        measureActivity.showRecommendation(getChildFragmentManager(),
                "oxy",
                bloodOxygen == null || bloodOxygen.getRecordID() == null ? -1
                        : bloodOxygen.getRecordID());

        // The recent-measurement block is hidden on this screen.
        rootView.findViewById(R.id.item_nearly_measurement).setVisibility(
                View.GONE);
        measureTimeView = (TextView) rootView
                .findViewById(R.id.tv_measure_time);
        flagImage = (ImageView) rootView
                .findViewById(R.id.oxygen_result_details_flag_iv);
        oxygenTextView = (TextView) rootView
                .findViewById(R.id.oxygen_result_details_oxygenTV);
        rateTextView = (TextView) rootView
                .findViewById(R.id.oxygen_result_details_rateTV);
        readmeView = (TextView) rootView
                .findViewById(R.id.oxygen_result_details_readmeTV);
        nearbyItemOneView = (TextView) rootView
                .findViewById(R.id.tv_nearly_measurement_item_one_time);
        nearbyItemTwoView = (TextView) rootView
                .findViewById(R.id.tv_nearly_measurement_item_two_time);
        nearbyItemThreeView = (TextView) rootView
                .findViewById(R.id.tv_nearly_measurement_item_three_time);
        unreachableView = (TextView) rootView
                .findViewById(R.id.tv_unreachable);
        adviceWebView = (CloudWebView) rootView.findViewById(R.id.cwv_advise);
        adviceButton = (Button) rootView.findViewById(R.id.btn_health_advice);
        bpTagView = (TagView) rootView.findViewById(R.id.tagv_bp);
        moreDataLayout = (RelativeLayout) rootView.findViewById(R.id.layout_more_data);
        return rootView;
    }

    @Override
    protected void onVisible() {
        // The left button goes back. The right button gets the share icon and a listener only when
        // sharing is allowed.
        ActionBar actionbar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        LayoutInflater nflater = LayoutInflater.from(getActivity());
        View v = nflater.inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        ImageButton left = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        left.setImageResource(R.drawable.public_ic_back);
        left.setOnClickListener(this);


        if(!measureActivity.isShareDisabled()){
            ImageButton moreButton = (ImageButton)v.findViewById(com.sellarel.mchat.R.id.actionbar_right);
            moreButton.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
            moreButton.setOnClickListener(this);
        }
        TextView title = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
        title.setText(getString(R.string.result_details_title));
        actionbar.setCustomView(v, params);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

        // Clears the toolbar insets so the custom bar fills the width.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            ((Toolbar) actionbar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are filled here, after onCreateView has found them and onAttach has loaded the
        // record.
        adviceButton.setOnClickListener(this);
        fillViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FrameworkLog.logDebug(getClass().getSimpleName(),
                "--->onSaveInstanceState");
        outState.putBoolean("key_field_is_click_from_history",
                measureActivity.isHideHistoryEntry());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so a record deleted while this screen was stopped makes it go back.
        if (!loadRecord()) {
            measureActivity.handleBack();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void fillViews() {
        // Without a record, every view keeps its layout defaults.
        if (bloodOxygen == null)
            return;

        // When the host hides history, the trend link is made invisible and unclickable and the
        // content text is removed. Otherwise the trend link is wired to onClick, and the more-data
        // container opens the oxygen module's data center.
        if (measureActivity.isHideHistoryEntry()) {
            if (rootView != null) {
                rootView.findViewById(R.id.tv_history_trend).setVisibility(
                        View.INVISIBLE);
                rootView.findViewById(R.id.tv_history_trend).setOnClickListener(
                        null);
                rootView.findViewById(com.sellarel.mchat.R.id.tv_content).setVisibility(
                        View.GONE);
            }
        } else {
            if (rootView != null) {
                rootView.findViewById(R.id.tv_history_trend).setOnClickListener(
                        this);
            }
            ((TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_content))
                    .setText(getString(R.string.more_bloodoxygen_data));
             rootView.findViewById(R.id.more_data_container)
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXY).toDataCenter(getActivity());
                        }
                    });
        }
        // The more-data layout is hidden in both branches.
        moreDataLayout.setVisibility(View.GONE);

        // An exception while filling the values is only printed, and any view not yet filled keeps
        // its previous content.
        try {
            if (bloodOxygen.getMeasureTime() != null) {
                measureTimeView.setText(DateUtils.formatDateTime(bloodOxygen
                        .getMeasureTime()));
            }
            oxygenTextView.setText(String.valueOf(bloodOxygen.getOxygen()));
            rateTextView.setText(String.valueOf(bloodOxygen.getRate()));
            String readme = bloodOxygen.getReadme();
            // A non-empty readme goes to the tag view, and the readme text view itself is hidden
            // either way.
            if (!TextUtils.isEmpty(readme) && !readme.equals("")) {
                showTags(readme);
            }
            readmeView.setVisibility(View.GONE);
            ImageLoader.getInstance();
            // The state icon is the oxygen module's URI for the record's abnormal value.
            ImageLoader.displayImage(
                    MeasureFactory.getModuleByType(DeviceType2.OXY)
                            .getRecordStateResourceUri(
                                    bloodOxygen.getAbnormal()), flagImage,
                    ImageLoader.defaultOptions);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Text with spaces is split on each space and added as a batch: for example, "a b" gives "a"
     * and "b". Text with no space becomes one tag.
     */
    private void showTags(String readme) {
        if (readme == null) {
            return;
        }
        if (readme.contains(" ")) {
            bpTagView.addTags(readme.split(" "), false);
        } else {
            // The single tag is built with id 0 and editing turned off.
            TagItem item = new TagItem(0, readme);
            item.editable = false;
            bpTagView.addTag(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Back and share come from the action bar; the advice button starts the health assessment
        // chain.
        switch (v.getId()) {
            case R.id.actionbar_left: {
                measureActivity.handleBack();

            }
            break;

            case R.id.actionbar_right: {
                share();
            }
            break;
            case R.id.btn_health_advice:

                TemporaryData.save("webview_title",getResources().getString(R.string.health_assessment));
                // First step: loads the QA list for this contact. On result 0 with no payload, the
                // second step uploads the record, and a returned value opens the proposal web
                // view. A non-zero result at either step shows an error toast.
                QAHealthActivity.loadQAHealthList(getActivity(),
                        "oxy", contactPerson.getContactPersonID(), null,
                        new OnCompleteListener() {

                            @Override
                            public void onComplete(int result, Object anything) {
                                // Each callback checks that the activity still exists and is not
                                // finishing before it uses it.
                                if(getActivity()!=null&&!getActivity().isFinishing()){
                                    if (result == 0) {
                                        // A non-null payload from the QA load ends the chain with
                                        // nothing shown here.
                                        if(anything==null) {
                                            RuleManager.getInstance().uploadMeasureData(bloodOxygen, true, new OnCompleteListener() {

                                                @Override
                                                public void onComplete(int result, Object anything) {
                                                    if(getActivity()!=null&&!getActivity().isFinishing()){
                                                        if (result != 0) {
                                                            ErrorDialogManager.showErrorToast(
                                                                    getActivity(),
                                                                    13,
                                                                    result);
                                                        } else if (anything!=null){
                                                            // The URL and the proposal title reach the web view
                                                            // container through TemporaryData.
                                                            TemporaryData.save("webview_url",anything);
                                                            TemporaryData.save("webview_title",getResources().getString(R.string.health_proposal));
                                                            ActivityWebViewContainer.callMe(getActivity());
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        ErrorDialogManager.showErrorToast(
                                                getActivity(),
                                                16,
                                                result);
                                    }
                                }
                            }

                        });
                break;
            default:
                break;
        }

    }

    /**
     * Every share outcome, zero included, is passed to showErrorDialog while the activity is
     * alive.
     */
    private void share() {
        controller.shareRecord(getActivity(), bloodOxygen,
                new OnCompleteListener() {

                    @Override
                    public void onComplete(int result, Object anything) {
                        if(getActivity()!=null&&!getActivity().isFinishing()){
                            ErrorDialogManager.showErrorDialog(getActivity(),
                                    13, result,
                                    true);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering and nulling the controller makes any later loadRecord call return
        // false.
        if (controller != null) {
            ControllerManager.getInstance().remove(controller);
            controller = null;
        }
        // The advice web view is destroyed only if onCreateView found it.
        if (adviceWebView != null) {
            adviceWebView.destroy();
        }

    }


    /**
     * Returns true only when a controller exists and a record matches measureUid. The fresh query
     * replaces the record loaded in onAttach, or sets it to null.
     */
    private boolean loadRecord() {
        FrameworkLog.logDebug("accelerate", "检查数据可用性");
        if (controller == null) {
            FrameworkLog.logDebug("accelerate", "控制器未初始化");
            return false;
        }
        bloodOxygen = controller.queryByMeasureUID(measureUid);
        if (bloodOxygen == null) {
            FrameworkLog.logDebug("accelerate", "数据已被删除");
            return false;
        }
        return true;
    }
}
