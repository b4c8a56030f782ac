/*
 * Records one peritoneal dialysis exchange, then saves it through ExtranealSaveController. When
 * the view is created it stamps the current time and fills in fluid type, inject volume and store
 * time from a stored plan. If no plan is stored it fetches one from the server and caches it. It
 * picks the plan item by how many records already exist for today. The user types the drainage
 * volume and may pick tags and a note. Save validates the shared fields (date, extranealType,
 * inject, storeTime, drainage), builds the record and reacts to the save task code. The recipe
 * list and detail screen return through onActivityResult, which reloads the plan or copies edited
 * values back.
 */
package com.sellarel.cloud.measure.extraneal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealListController;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSaveController;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSyncController;
import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;
import com.sellarel.cloud.measure.extraneal.util.FluidNames;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.kidney.databinding.ExtranealInputBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the action bar buttons, the commit, recipe and details rows and
 * the drainage row. It is also the TagListener for the tag group.
 */
public class ExtranealInputFragment extends MeasureBaseFragment implements View.OnClickListener, TagListener {

    MeasureActivity measureActivity;
    InputMethodManager inputMethodManager;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("HH:mm MM-dd", Locale.getDefault());
    /**
     * Parses the leading 14 characters of a measure UID returned from the detail screen back into
     * a Date.
     */
    SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    String[] fluidTypes;

    /**
     * Store time, inject volume and date are set by applyValues, applyDefaults or
     * onActivityResult. Validation and record creation read them.
     */
    private double storeTime;
    private int inject;
    /**
     * Set to the moment the view was created, or to the time parsed from an edited record; it is
     * not refreshed at save time.
     */
    private Date date;

    private ExtranealSaveController extranealModel;
    private ExtranealSyncController extranealService;
    private ContactPerson contactPerson;
    private ExtranealInputBinding binding;

    /**
     * The bundle becomes the fragment arguments before the fragment is attached.
     */
    public static ExtranealInputFragment newInstance(Bundle bundle) {
        ExtranealInputFragment fragment = new ExtranealInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MeasureActivity or this cast throws; the contact person and the
        // finish, progress and result calls all go through it.
        measureActivity = (MeasureActivity) context;
        contactPerson = measureActivity.getContactPerson();
        // Used only to toggle the soft keyboard when the drainage row is tapped.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Replaces the action bar with a custom view whose left (back) and right (save) areas both
     * route to onClick.
     */
    @Override
    protected void onVisible() {
        ActionBar bar = measureActivity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
        TextView title = (TextView) view.findViewById(R.id.actionbar_title);
        title.setText("腹透记录");
        ((ImageView) view.findViewById(R.id.actionbar_left_img)).setImageResource(R.drawable.public_ic_back);
        View leftView = view.findViewById(R.id.actionbar_left);
        leftView.setOnClickListener(this);
        TextView rightText = (TextView) view.findViewById(R.id.actionbar_right_text);
        rightText.setText("保存");
        View rightView = view.findViewById(R.id.actionbar_right);
        rightView.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0f);
        }
        bar.setCustomView(view, layout);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        // Clears the Toolbar content insets so the custom view spans the full bar width; this
        // assumes the custom view's parent is a Toolbar.
        if (bar.getCustomView() != null) {
            if (bar.getCustomView().getParent() != null) {
                Toolbar toolbar = (Toolbar) bar.getCustomView().getParent();
                toolbar.setContentInsetsAbsolute(0, 0);
            }
        }
    }

    /**
     * Needs the binding from onCreateView, so onViewCreated calls it last.
     */
    private void setupListeners() {
        binding.tvCommit.setOnClickListener(this);
        binding.tvRecipe.setOnClickListener(this);
        binding.llDetails.setOnClickListener(this);
        binding.rlInputDrainageRoot.setOnClickListener(this);
        binding.tagGroup.setTagListener(this);
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Each listener instance keeps the previous root height, so only a growth in height,
            // not every layout pass, moves focus.
            int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                // 布局变高时把焦点移回根布局
                if (binding.getRoot().getHeight() > lastHeight) {
                    // Taking focus from the drainage field runs DrainageFocusListener, so its
                    // range check also happens when the view grows back (for example when the
                    // keyboard closes).
                    binding.getRoot().requestFocus();
                }
                lastHeight = binding.getRoot().getHeight();
            }
        });
        binding.etDrainage.setOnFocusChangeListener(new DrainageFocusListener());
        // The filter keeps the text to at most five characters, which also keeps Integer.valueOf
        // below int overflow.
        binding.etDrainage.setFilters(new InputFilter[]{
                new DrainageLengthFilter()
        });
        binding.etDrainage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps drainage in step with every edit; empty text resets it to the -1 sentinel
                // that validateInput rejects as missing.
                if (TextUtils.isEmpty(s)) {
                    drainage = -1;
                } else {
                    drainage = Integer.valueOf(s.toString().trim());
                }
            }
        });

    }

    @Override
    public boolean onTagClick(TagItem tagItem, int position) {
        tagItem.toggle();
        return true;
    }

    /**
     * Runs only when the field loses focus: blank text is cleared, and a number outside 0..99999
     * shows a toast and resets the field and drainage.
     */
    class DrainageFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            EditText et = (EditText) view;
            if (!b) {
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    // Whitespace-only text is replaced by an empty string, so afterTextChanged
                    // sets drainage to -1.
                    et.setText("");
                } else {
                    int value = Integer.valueOf(et.getText().toString().trim());
                    if (value >= 0 && value <= 99999) {
                        drainage = value;
                    } else {
                        ToastUtil.show(getContext(), "数值范围为0-99999ml");
                        // Clearing the text also fires afterTextChanged, which sets drainage to -1
                        // again.
                        et.setText(String.valueOf(""));
                        drainage = -1;
                    }
                }
            }
        }
    }

    class DrainageLengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An edit is dropped whenever the text after the edit, with the replaced range removed,
            // would pass five characters. This caps typing at 99999, matching the range checked on
            // focus loss and on save.
            if (dest.length() - (dend - dstart) + (end - start) > 5) {
                ToastUtil.show(getContext(), "数值范围为0-99999ml");
                return "";
            }
            return source;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the action bar before the layout is inflated; the binding created here is used
        // by every later step.
        onVisible();
        fluidTypes = getResources().getStringArray(R.array.pd_fluid);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_extraneal_input, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        extranealModel = new ExtranealSaveController();
        extranealService = new ExtranealSyncController();
        showCurrentTime();
        loadPlan();
        loadTags();
        setupListeners();
    }

    private void showCurrentTime() {
        date = new Date();
        // Only hours and minutes are shown; the full Date is kept for the record timestamp.
        binding.tvTime.setText(timeFormat.format(date));
    }

    /**
     * 异步获取推荐的标签
     */
    private void loadTags() {
        LabelingManager labelingManager = new LabelingManager();
        labelingManager.loadTags("df", new OnCompleteListener() {
            @Override
            public void onComplete(final int taskCode, final Object result) {
                // The callback can arrive after the screen is gone, so it returns early instead of
                // touching the binding.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The raw result is taken as a List and converted into widget TagItems before it
                // is shown.
                List tempTagList = (List) result;
                binding.tagGroup.setTags(new TagConverter().obtainTags(tempTagList));
            }
        });
    }

    /**
     * -1 marks an unset value; validation fails on type <= 0 and on drainage < 0.
     */
    private int extranealType = -1;//腹透液类型
    private int drainage = -1;//引流量

    /**
     * 读取本地保存的腹透方案，本地没有时从服务器获取
     */
    private void loadPlan() {
        ExtranealRecipe plan = AccountPreferences.getInstance().getExtranealPrescription();

        if (plan == null) {
            fetchRecipe();
        } else {
            applyPlan(plan);
        }

    }

    private void fetchRecipe() {

        // The request is passed to addSubscription. The plan arrives in onNext, where it is cached
        // and applied.
        addSubscription(extranealService.fetchRecords(
                AccountProxy.getInstance().getCurrentAccount().getAccessToken()
        ).subscribe(new CloudSubscriber(getContext()) {
            @Override
            public void onNext(Object o) {
                storePlan((ExtranealRecipe) o);
            }

            // Caching the plan in AccountPreferences lets the next loadPlan read it locally
            // instead of fetching again.
            public void storePlan(ExtranealRecipe o) {
                if (FrameworkFlags.verboseMode) {
                    ToastUtil.show(ExtranealInputFragment.this.getContext(), "获取在线腹透方案成功！");
                }
                AccountPreferences.getInstance().setExtranealPrescription(o);
                if (FrameworkFlags.verboseMode) {
                    ToastUtil.show(ExtranealInputFragment.this.getContext(), "存储本地腹透方案成功！");
                }
                ExtranealInputFragment.this.applyPlan(o);
            }
        }));
    }

    /**
     * Picks the plan item whose index equals the number of records already saved today. For
     * example, with a four-item plan and one record today, item 1 (the second exchange) prefills
     * the form.
     */
    private void applyPlan(ExtranealRecipe plan) {
        List<Integer> typeArrays = new ArrayList<>();
        List<Integer> injecttArrays = new ArrayList<>();
        List<Double> storTimeArrays = new ArrayList<>();

        List<ExtranealRecipeItem> list = plan.getItems();
        int nItems = list.size();

        for (ExtranealRecipeItem planItem : list) {
            typeArrays.add(planItem.getExtranealType());
            injecttArrays.add(planItem.getInject());
            storTimeArrays.add(planItem.getStoreTime());
        }

        // Today's date in yyyyMMdd form selects the stored records counted above.
        List exList = new ExtranealListController().readOneDay(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));

        // An empty plan, or a day whose records already cover every plan item, falls back to the
        // fixed defaults.
        if (nItems <= 0) {
            applyDefaults();
        } else if (nItems <= exList.size()) {
            applyDefaults();
        } else {
            int mtype = typeArrays.get(exList.size());
            int minject = injecttArrays.get(exList.size());
            double mstoretime = storTimeArrays.get(exList.size());

            applyValues(mtype, minject, mstoretime);
        }

    }

    /**
     * Checks each value separately and replaces it with a default when it is out of range. For
     * example, type -1, inject 1800 and store time 0 become type 3, inject 1800 and store time 2.
     * Store time is kept but not shown on screen.
     */
    private void applyValues(int type, int injectVolume, double storeTime) {

        if (storeTime > 0) {
            this.storeTime = storeTime;
        } else {
            this.storeTime = 2;
        }


        if (type >= 0) {
            this.extranealType = type;
        } else {
            this.extranealType = 3;
        }
        binding.tvExtranealType.setText(FluidNames.getFluidName(extranealType));


        if (injectVolume >= 0) {
            this.inject = injectVolume;
        } else {
            this.inject = 2200;
        }

        binding.tvInject.setText(String.valueOf(inject));
    }

    /**
     * Uses the same fallback values as applyValues: store time 2, type 3, inject 2200.
     */
    private void applyDefaults() {
        this.storeTime = 2;
        this.extranealType = 3;
        this.inject = 2200;

        binding.tvExtranealType.setText(FluidNames.getFluidName(extranealType));
        binding.tvInject.setText(String.valueOf(inject));
    }

    @Override
    public void handleBack() {
        measureActivity.finish();
    }

    @Override
    public void handleDeviceMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_left:
                handleBack();
                break;
            case R.id.actionbar_right:
            case R.id.tv_commit:
                binding.getRoot().requestFocus();
                measureActivity.keyBoardCancel();
                saveRecord();
                break;
            case R.id.rl_input_drainage_root:
                binding.etDrainage.requestFocus();
                binding.etDrainage.setSelection(binding.etDrainage.getText().length());
                // Shows the keyboard for the drainage field after it takes focus, with the cursor
                // at the end of the text.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.tv_recipe:
                binding.getRoot().requestFocus();
                measureActivity.keyBoardCancel();
                openRecipeList();
                break;
            case R.id.ll_details:
                binding.getRoot().requestFocus();
                measureActivity.keyBoardCancel();
                openDetailPage();
                break;
        }
    }
    /**
     * 校验补充修正的数据，若通过，则返回true，失败则返回false；需要给用户弹出弹出明确的问题失败原因
     */
    private boolean validateInput() {

        if (date == null) {
            ToastUtil.show(measureActivity, "日期不能为空");
            return false;
        }
        if (extranealType <= 0) {
            ToastUtil.show(measureActivity, "腹透液类型不能为空");
            return false;
        }
        if (inject < 0 || inject > 99999) {
            ToastUtil.show(measureActivity, "灌入量范围为0-99999ml");
            return false;

        }
        if (storeTime <= 0) {
            ToastUtil.show(measureActivity, "存留时间不能为空");
            return false;
        }

        if (drainage < 0) {
            ToastUtil.show(measureActivity, "引流量不能为空");
            return false;
        }

        if (drainage > 99999) {
            ToastUtil.show(measureActivity, "引流量范围为0-99999ml");
            return false;

        }


        return true;
    }

    /**
     * Request code 26100 is matched in onActivityResult, which reloads the plan whatever the
     * result code.
     */
    private void openRecipeList() {
        Intent intent = new Intent(getActivity(), ExtranealRecipeActivity.class);
        startActivityForResult(intent, 26100);
    }
    /**
     * Builds a record from the current fields without validation, so drainage may still be -1. The
     * record goes to the detail screen as the "df" extra under request code 26109.
     */
    private void openDetailPage() {
        Calendar mcalendar = Calendar.getInstance(Locale.getDefault());
        mcalendar.setTime(date);
        Extraneal extraneal = extranealModel.createRecord(mcalendar.getTimeInMillis(), timeFormat.format(date), extranealType, inject, storeTime, drainage);
        Intent intent = new Intent(getContext(), ExtranealInputDetailActivity.class);
        intent.putExtra("df", extraneal);
        startActivityForResult(intent, 26109);
    }
    private void saveRecord() {
        if (validateInput()) {
            Calendar mcalendar = Calendar.getInstance();
            mcalendar.setTime(date);

            Extraneal extraneal = extranealModel.createRecord(mcalendar.getTimeInMillis(), timeFormat.format(date), extranealType, inject, storeTime, drainage);
            String readMe = binding.etReadme.getText().toString().trim();
            // The note is the selected tag texts, each followed by a space, then the typed text,
            // all trimmed. For example, tags A and B with text "ok" give "A B ok"; with no text,
            // "A B " trims to "A B".
            StringBuilder sb = new StringBuilder();
            List<TagItem> tagItems = binding.tagGroup.getSelectedTags();
            for (TagItem item : tagItems) {
                sb.append(item.text).append(" ");
            }
            if (!TextUtils.isEmpty(readMe)) {
                sb.append(readMe);
            }
            // A note that is too long stops the save before the measurement is stopped or progress
            // is shown.
            if (TextLengthUtil.lengthStatus(sb.toString().trim()) == 1) {
                Toast.makeText(getContext(), R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
                return;
            }
            extraneal.setReadme(sb.toString().trim());

            // The account must be set on the controller before saveMeasure runs.
            extranealModel.setAccount(AccountProxy.getInstance().getCurrentAccount());

            //停止可能正在进行的测量
            onMeasureStop();
            //显示滚轮,提示保存数据.
            measureActivity.showProgress();

            extranealModel.saveMeasure(contactPerson, extraneal, new OnCompleteListener() {
                @Override
                public void onComplete(int taskCode, Object result) {
                    // The save finishes later; if the activity is finishing or detached, the
                    // result is dropped.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // 11612 shows an error and closes the activity. 11613 and 11614 only show an
                    // error, so the form stays open. 11615 and 11616 either close or show the
                    // result, and 11616 also shows an error.
                    switch (taskCode) {
                        case 11612:
                            ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                            measureActivity.finish();
                            break;

                        case 11613:
                            ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
                            break;

                        case 11614:
                            ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
                            break;
                        case 11615:
                            // The "key_current_supplement" extra defaults to false, in which case
                            // the result view is shown instead of closing.
                            if (measureActivity.getMeasureProxy().getExtra("key_current_supplement", Boolean.valueOf(false)).booleanValue()) {
                                measureActivity.finish();
                            } else {
                                measureActivity.showResult((Bundle) null);
                            }
                            break;
                        case 11616:
                            if (measureActivity.getMeasureProxy().getExtra("key_current_supplement", Boolean.valueOf(false)).booleanValue()) {
                                measureActivity.finish();
                            } else {
                                measureActivity.showResult((Bundle) null);
                            }
                            ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                            break;
                    }

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recipe list result is handled whatever the result code; the detail result is handled
        // only on RESULT_OK.
        switch (requestCode) {
            case 26100:
                loadPlan();
                break;
            case 26109:
                if (resultCode == Activity.RESULT_OK) {
                    Serializable serializableExtra = data.getSerializableExtra("df");
                    // The instanceof test also rejects a null extra, so only a real Extraneal
                    // record is copied back.
                    if (serializableExtra != null && serializableExtra instanceof Extraneal) {
                        Extraneal extraneal = (Extraneal) serializableExtra;
                        String measureUID = extraneal.getMeasureUID();
                        Date parse = null;
                        try {
                            // The first 14 UID characters are read as yyyyMMddHHmmss. If parsing
                            // fails, parse stays null and the current date and time label are
                            // kept.
                            String substring = measureUID.substring(0, 14);
                            parse = compactFormat.parse(substring);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (parse != null) {
                            date = parse;
                            binding.tvTime.setText(timeFormat.format(parse));
                        }
                        // Only time, inject, store time and type are copied back; drainage and the
                        // note stay as they are on this screen.
                        inject = extraneal.getInject();
                        binding.tvInject.setText(String.valueOf(inject));
                        storeTime = extraneal.getStoreTime();
                        extranealType = extraneal.getExtranealType();
                        binding.tvExtranealType.setText(FluidNames.getFluidName(extranealType));
                    }
                    break;
                }
        }
    }

}
