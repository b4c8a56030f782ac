/*
 * Lists the signed-in account's appointment records inside HisRegisterActivity. onAttach caches
 * the host and its account. onCreateView sets up the action bar, binds the list and empty-hint
 * views, builds the adapter and then requests the records with the account phone. A non-empty
 * response is handed to the adapter and an empty one swaps the list for the empty hint. Tapping a
 * record opens it through HisRegisterActivity.startWithInfo.
 */
package com.sellarel.cloud.hospital.register;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisMyRegisterList;
import com.sellarel.cloud.hospital.register.adapter.RegisterAdapter;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rx.ProgressSubScribe;

/**
 * Description：预约挂号记录界面
 */
public class RegisterListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cast from the context in onAttach, so the host must be a HisRegisterActivity.
     */
    private HisRegisterActivity activity;
    private Account account;

    private RecyclerView registerList;
    private RegisterAdapter adapter;

    private TextView emptyHintView;
    private ImageView emptyImageView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HisRegisterActivity) context;
        account = activity.getAccount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_setting_patient_list, container, false);
        // Replaces the action bar before the view is returned; relies on the activity field being
        // set in onAttach.
        onVisible();
        registerList = (RecyclerView) view.findViewById(R.id.rlv_patient_list);
        emptyHintView = (TextView) view.findViewById(R.id.tv_empty_hint);
        emptyImageView = (ImageView) view.findViewById(R.id.img_empty_hint);
        // Order matters. setupAdapter creates the adapter and hides the empty hint before
        // loadRegisters runs, and its response calls adapter.setRecords and showEmpty.
        setupAdapter();
        loadRegisters();
        return view;
    }

    @Override
    protected void onVisible() {
        ActionBar actionBar = activity.getSupportActionBar();
        final ActionBar.LayoutParams param = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View custom = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        ImageButton backButton = (ImageButton) custom.findViewById(R.id.actionbar_left);
        TextView titleView = (TextView) custom.findViewById(R.id.actionbar_title);
        ImageButton addButton = (ImageButton) custom.findViewById(R.id.actionbar_right);
        backButton.setImageResource(R.drawable.public_ic_back);
        addButton.setVisibility(View.GONE);
        titleView.setTextColor(Color.WHITE);
        titleView.setText("预约挂号记录");
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        actionBar.setCustomView(custom, param);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // Zeroes the Toolbar's start and end content insets so the custom bar spans the full
        // width.
        if (actionBar.getCustomView() != null && ((Toolbar) actionBar.getCustomView().getParent()) != null)
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
    }

    private void setupAdapter() {
        //配置适配器
        adapter = new RegisterAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        registerList.setAdapter(adapter);
        registerList.setLayoutManager(layoutManager);
        adapter.setAppointmentListener(new RegisterAdapter.AppointmentClickListener() {
            @Override
            public void onAppointmentClick(HisMyRegisterList.MyRegisterInfo registerInfo) {
                // Passes the account, the fixed value 1102 and the tapped record's id; only the id
                // of the record is handed on.
                HisRegisterActivity.startWithInfo(activity, account, 1102, registerInfo.id);
            }
        });
        // Starts with the list shown and the hint hidden; only an empty response flips this.
        showEmpty(false);
    }

    /**
     * Toggles the hint text and image against the list, so the list and the hint are never visible
     * at the same time.
     */
    private void showEmpty(boolean show) {
        if (show) {
            emptyHintView.setVisibility(View.VISIBLE);
            emptyHintView.setText("您还没有任何挂号记录");
            emptyImageView.setVisibility(View.VISIBLE);
            registerList.setVisibility(View.GONE);
        } else {
            emptyHintView.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.GONE);
            registerList.setVisibility(View.VISIBLE);
        }
    }

    private void loadRegisters() {
        // Passes the account phone and the fixed value 1; onNext casts the result to
        // HisMyRegisterList.
        addSubscription(HospitalService.getMyRegisters(account.getPhone(), 1)
                .subscribe(new ProgressSubScribe(activity) {
                    @Override
                    public void onNext(Object o) {
                        showList((HisMyRegisterList) o);
                    }

                    public void showList(HisMyRegisterList bean){
                        super.onNext(bean);
                        // An empty response shows the hint and leaves the adapter unchanged.
                        // Nothing calls showEmpty(false) after setup, so once the hint is shown it
                        // stays for the life of this view.
                        if (bean.isEmpty()) {
                            showEmpty(true);
                            return;
                        } else {
                            adapter.setRecords(bean.getMyRegisterList());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the base handling runs, so after a failed load the list stays
                        // visible with no rows, unlike the detail screen, which closes.
                        super.onError(e);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Every click closes the screen; the back button is the only visible control because
        // onVisible hides the right button.
        activity.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
