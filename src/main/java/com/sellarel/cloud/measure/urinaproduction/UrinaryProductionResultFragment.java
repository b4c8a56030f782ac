/*
 * Shows a value typed on the input page, lets the user pick tags and add a note, and saves the
 * result as a urine production record. The "result" and "measureTime" arguments become an unsaved
 * record through UrinaryProductionUploadController as soon as the view is created. The value view
 * shows that record, and the "up" tags load asynchronously into a TagView whose taps toggle
 * selection. The complete button, through an ActionDispatcher callback, joins the selected tags
 * and the note into the readme, stops the measurement and saves. A success code opens the module's
 * detail page for the saved record and finishes the activity.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionUploadController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.util.List;

public class UrinaryProductionResultFragment extends MeasureBaseFragment implements View.OnClickListener, TagListener {
    private MeasureActivity activity;
    private TextView valueView;

    private String resultText;
    private Long measureTime;
    private UrinaryProductionUploadController manager;
    private UrinaryProduction urinaryRecord;
    private CleanableEditText readmeInput;
    private ContactPerson contactPerson;
    private LinearLayout againLayout, completeLayout;
    private TextView againText;
    private TagView tagView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureActivity. The contact person is read once here, and a null one
        // makes saveResult return without saving.
        this.activity = (MeasureActivity) activity;
        contactPerson = this.activity.getContactPerson();
    }

    @Override
    protected void onVisible() {
        ActionBar actionbar = activity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) view.findViewById(R.id.actionbar_title);
        // The title shows the contact person's display name, read again from the activity rather
        // than from the cached field.
        textView.setText(activity.getContactPerson().getDisplayName());
        textView.setOnClickListener(this);

        ImageButton left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        left.setOnClickListener(this);

        ImageButton actionBarRight = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        actionBarRight.setVisibility(View.GONE);//隐藏
        actionBarRight.setVisibility(View.GONE);

        actionbar.setCustomView(view, layout);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar and its insets are zeroed so the custom bar
        // spans the full width.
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
        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_up_result, container, false);
        // The arguments are read before bindViews because bindViews shows the record's value;
        // getLong returns 0 when "measureTime" is missing.
        resultText = getArguments().getString("result");
        manager = new UrinaryProductionUploadController();
        measureTime = getArguments().getLong("measureTime");
        urinaryRecord = manager.buildProduction(resultText, measureTime);

        bindViews(view);
        setupListeners();

        return view;
    }

    private void loadTags() {
        new LabelingManager().loadTags("up", new OnCompleteListener() {
            @Override
            public void onComplete(int i, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The raw list is converted by TagConverter and replaces the view's tags; the
                // guard above drops results that arrive after the activity is gone or finishing.
                List mvList = (List) result;
                tagView.setTags(new TagConverter().obtainTags(mvList));
            }
        });
    }

    private void bindViews(View view) {
        valueView = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_up_value);
        readmeInput = (CleanableEditText) view.findViewById(com.sellarel.mcloud.rafy.R.id.cet_up_readme);
        againLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);
        completeLayout = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
        againText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againTV);
        againText.setText(com.sellarel.mcloud.rafy.R.string.reset);
        // Appending "" forces the CharSequence overload of setText rather than a resource-ID
        // lookup.
        String value = urinaryRecord.getUrinaryProduction() + "";
        valueView.setText(value);
        tagView = (TagView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_bp);
        // Tags load only after tagView is found, because the callback writes into it.
        loadTags();

    }

    private void setupListeners() {
        againLayout.setOnClickListener(this);
        completeLayout.setOnClickListener(this);
        tagView.setTagListener(this);
    }

    @Override
    public void handleBack() {
        activity.finish();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            handleBack();
        } else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL) {
            // "Again" asks the activity for the measuring page with a null argument, without
            // saving this record.
            activity.showMeasureFragment(null);
        } else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL) {
            // saveResult runs only when the dispatcher invokes this callback for
            // "bs_measure_bottom_completeLL".
            ActionDispatcher.dispatch("bs_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {
                @Override
                public void onAction() {
                    saveResult();
                }
            });
        }
    }

    private boolean hasContactPerson() {
        return contactPerson != null;
    }

    private void saveResult() {
        // Without a contact person or a record, nothing is saved and no message is shown.
        if (!hasContactPerson()) {
            return;
        }
        if (urinaryRecord == null) {
            return;
        }

        String extra = readmeInput.getText().toString().trim();
        String onlyCustomText = "";
        List<TagItem> tagItems = tagView.getSelectedTags();
        // Readme trace: tags "A" and "B" with the note "note" give "A B note" after the final
        // trim, and tags alone give "A B " trimmed to "A B". The detail page splits this text on
        // spaces, so a note that contains spaces also turns into several tags.
        for (TagItem it : tagItems) {
            onlyCustomText = onlyCustomText + it.text + " ";
        }
        if (!TextUtils.isEmpty(extra)) {
            onlyCustomText = onlyCustomText + extra;
        }

        // A length status of 1 shows a toast and returns before the readme is set or the
        // measurement is stopped, so the user can shorten the text and try again.
        if (TextLengthUtil.lengthStatus(onlyCustomText) == 1) {
            Toast.makeText(getContext(), com.sellarel.mcloud.rafy.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
            return;
        }
        urinaryRecord.setReadme(onlyCustomText.trim());
        if (manager != null) {
            manager.setAccount(AccountProxy.getInstance().getCurrentAccount());
        }

        // The measurement is stopped before saveMeasure starts, whatever result it later reports.
        onMeasureStop();
        activity.stopMeasure();

        manager.saveMeasure(contactPerson, urinaryRecord, new OnCompleteListener() {
            @Override
            public void onComplete(int i, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // 11612 shows a toast, then finishes; 11613 and 11614 show a toast only and keep
                // the record on screen; 11615 and 11616 both call finishWithMeasure, and 11616
                // also shows a toast afterwards. Other codes do nothing.
                switch (i) {
                    case 11612:
                        ErrorDialogManager.showErrorToast(activity, 13, 11450);
                        activity.finish();
                        break;
                    case 11613:
                    case 11614:
                        ErrorDialogManager.showErrorToast(activity, 13, 11451);
                        break;
                    case 11615:
                        finishWithMeasure(urinaryRecord.getMeasureUID());
                        break;
                    case 11616:
                        finishWithMeasure(urinaryRecord.getMeasureUID());
                        ErrorDialogManager.showErrorToast(activity, 13, 11450);
                        break;
                }
            }
        });

    }

    /**
     * Called from the save callback: the contact person is parked in TemporaryData under "key_cp"
     * before the UP module opens the detail for measureUID, and the host activity is finished
     * after that.
     */
    private void finishWithMeasure(String measureUID) {
        onMeasureStop();
        activity.stopMeasure();
        TemporaryData.save("key_cp", contactPerson);
        DefaultModuleManager.getInstance().getModuleByType(DeviceType2.UP).toSingleDetail(getActivity(), measureUID, false);
        getActivity().finish();
        activity.finish();
    }

    @Override
    public boolean onTagClick(TagItem tagItem, int i) {
        // Each tap flips the tag's selection, which saveResult reads back through getSelectedTags.
        tagItem.toggle();
        return true;
    }

    @Override
    public void handleDeviceMessage(Message msg) {

    }
}
