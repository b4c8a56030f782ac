/*
 * Lets the user pick one of two blood pressure monitor types and stores the choice per account in
 * CacheDataStore under the key "value_type", as "1" for btnTypeOne or "0" for btnTypeZero.
 * onCreate reads the intent extras, then initView wires the title bar and initData highlights the
 * stored choice and wires both option buttons. A click deletes the old value, saves the new one
 * and, once the save emits, either returns RESULT_OK or opens MeasureActivity in "measure" mode.
 * In measure mode the title bar's right button instead opens MeasureActivity for manual input.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.cache.CacheDataStore;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.kidney.databinding.ActivityBloodPressureTypeSelectBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.EmptySubscriber;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class BloodPressureTypeSelectActivity extends BaseActivity {

    /**
     * Set in onCreate before initView and initData, which both dereference it.
     */
    ActivityBloodPressureTypeSelectBinding binding;

    /**
     * The MeasureProxy passed in by start or startForResult; its "key_measuretype" extra is set
     * before it is handed on to MeasureActivity.
     */
    MeasureProxy proxy;
    /**
     * When true, the measure layout and the right title button's text are shown, and a choice can
     * go on to MeasureActivity instead of just finishing.
     */
    boolean isMeasure = false;
    /**
     * Set only by startForResult; when true, a choice always ends with setResult(RESULT_OK) and
     * finish.
     */
    boolean isForResult = false;

    /**
     * The extra keys here must match those read in onCreate; "is_for_result" is not set, so it
     * reads as false.
     */
    public static void start(Context context, MeasureProxy proxy, boolean isMeasure) {
        Intent i = new Intent(context, BloodPressureTypeSelectActivity.class);
        i.putExtra("proxy", proxy);
        i.putExtra("is_measure", isMeasure);
        context.startActivity(i);
    }

    /**
     * The result comes back to the fragment's onActivityResult under the given request code, with
     * RESULT_OK once an option is saved.
     */
    public static void startForResult(Fragment fragment, MeasureProxy proxy, boolean isMeasure, int request) {
        Intent i = new Intent(fragment.getContext(), BloodPressureTypeSelectActivity.class);
        i.putExtra("proxy", proxy);
        i.putExtra("is_measure", isMeasure);
        i.putExtra("is_for_result", true);
        fragment.startActivityForResult(i, request);
    }

    private void initView() {
        binding.title.actionbarTitle.setText("血压计类型");
        binding.title.actionbarLeft.setImageResource(R.drawable.public_ic_back);
        // throttleFirst keeps the first click and drops any others within one second, so a double
        // tap calls finish once.
        addSubscription(RxView.clicks(binding.title.actionbarLeft)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        finish();
                    }
                }));

        // Outside measure mode the text is empty, but the click subscription below is attached
        // either way.
        binding.title.actionbarRight.setText(isMeasure ? "手动输入" : "");
        addSubscription(RxView.clicks(binding.title.actionbarRight)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Sets the temporary flag before MeasureActivity is launched with the
                        // "input" type; this screen stays open, unlike after an option click.
                        TemporaryData.save("is_force_hidden_measure_btn", true);
                        proxy.putExtra("key_measuretype", "input");
                        MeasureActivity.launchWithFlags(BloodPressureTypeSelectActivity.this, proxy, false, false, false);
                    }
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must exist before initView and initData, which reach the views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_blood_pressure_type_select);
        isMeasure = getIntent().getBooleanExtra("is_measure", false);
        isForResult = getIntent().getBooleanExtra("is_for_result", false);
        // Extras are read before initView and initData because both branch on isMeasure and use
        // proxy.
        proxy = (MeasureProxy) getIntent().getSerializableExtra("proxy");
        initView();
        initData();
    }

    private void initData() {
        // GONE also removes the layout from the layout pass, not just from view.
        binding.measureLayout.setVisibility(isMeasure ? View.VISIBLE : View.GONE);

        // Highlight the option matching the stored "value_type"
        addSubscription(CacheDataStore.read(AccountProxy.getInstance().getCurrentAccount().getId(), "value_type")
                .compose(SchedulerTransformer.schedulerTransformer())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The read emits a CacheData, which may be null when nothing is stored for
                        // this account.
                        handleCacheData((CacheData) o);
                    }

                    // Only the exact strings "1" and "0" select a button, and the other is
                    // cleared; any other value, an empty string or a null record clears both. For
                    // example, a stored "2" leaves neither button selected.
                    public void handleCacheData(CacheData data) {
                        super.onNext(data);
                        if (data != null && !TextUtils.isEmpty(data.getString())) {
                            String value = data.getString();
                            if (TextUtils.equals("0", value)) {
                                binding.btnTypeOne.setSelected(false);
                                binding.btnTypeZero.setSelected(true);

                            } else if (TextUtils.equals("1", value)) {
                                binding.btnTypeOne.setSelected(true);
                                binding.btnTypeZero.setSelected(false);
                            } else {
                                binding.btnTypeOne.setSelected(false);
                                binding.btnTypeZero.setSelected(false);
                            }

                        } else {
                            binding.btnTypeOne.setSelected(false);
                            binding.btnTypeZero.setSelected(false);
                        }
                    }
                }));

        // Deletes the stored value first and saves "1" only after the delete emits, so the new
        // record replaces the old one rather than sitting beside it.
        binding.btnTypeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheDataStore.delete(AccountProxy.getInstance().getCurrentAccount().getId(), "value_type")
                        .compose(SchedulerTransformer.schedulerTransformer())
                        .subscribe(new EmptySubscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleBoolean((Boolean) o);
                            }

                            public void handleBoolean(Boolean aBoolean) {
                                super.onNext(aBoolean);
                                // The record is keyed by the current account id and "value_type",
                                // and holds "1" both as a string and as its bytes.
                                addSubscription(CacheDataStore.save(new CacheData(AccountProxy.getInstance().getCurrentAccount().getId(), "value_type", null, "1", "1".getBytes()))
                                        .compose(SchedulerTransformer.schedulerTransformer())
                                        .subscribe(new EmptySubscriber() {
                                            @Override
                                            public void onNext(Object o) {
                                                handleBoolean((Boolean) o);
                                            }

                                            public void handleBoolean(Boolean aBoolean) {
                                                super.onNext(aBoolean);
                                                // With startForResult the flag isForResult is true,
                                                // so the choice is returned; with start(context,
                                                // proxy, false) isMeasure is false, so it also just
                                                // finishes. Only start(context, proxy, true) reaches
                                                // the else branch.
                                                if (isForResult || !isMeasure) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                } else {
                                                    // Marks the proxy for the measuring flow before it
                                                    // goes to MeasureActivity, and this screen finishes
                                                    // so back does not return here.
                                                    proxy.putExtra("key_measuretype", "measure");
                                                    MeasureActivity.start(BloodPressureTypeSelectActivity.this, proxy);
                                                    finish();
                                                }
                                            }
                                        }));
                            }
                        });
            }
        });

        // Mirrors btnTypeOne, but saves "0"; the delete-then-save order matters for the same
        // reason.
        binding.btnTypeZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheDataStore.delete(AccountProxy.getInstance().getCurrentAccount().getId(), "value_type")
                        .compose(SchedulerTransformer.schedulerTransformer())
                        .subscribe(new EmptySubscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleBoolean((Boolean) o);
                            }

                            public void handleBoolean(Boolean aBoolean) {
                                super.onNext(aBoolean);
                                // Same record shape as for btnTypeOne, with "0" as the string and
                                // the bytes.
                                addSubscription(CacheDataStore.save(new CacheData(AccountProxy.getInstance().getCurrentAccount().getId(), "value_type", null, "0", "0".getBytes()))
                                        .compose(SchedulerTransformer.schedulerTransformer())
                                        .subscribe(new EmptySubscriber() {
                                            @Override
                                            public void onNext(Object o) {
                                                handleBoolean((Boolean) o);
                                            }

                                            public void handleBoolean(Boolean aBoolean) {
                                                super.onNext(aBoolean);
                                                // The same decision as for btnTypeOne: return
                                                // RESULT_OK, or in measure mode without a result
                                                // request, open MeasureActivity.
                                                if (isForResult || !isMeasure) {
                                                    setResult(RESULT_OK);
                                                    finish();
                                                } else {
                                                    proxy.putExtra("key_measuretype", "measure");
                                                    MeasureActivity.start(BloodPressureTypeSelectActivity.this, proxy);
                                                    finish();
                                                }

                                            }
                                        }));
                            }
                        });
            }
        });
    }
}
