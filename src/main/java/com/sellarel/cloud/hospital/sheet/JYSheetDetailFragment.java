/*
 * Shows the item list of one sheet selected in the hosting HisSheetActivity, with the patient's
 * basic info alongside it. onAttach pulls the account and selected sheet. onCreateView installs
 * the custom action bar and sets up a SheetItemAdapter with the basic info, then requests
 * HospitalService.getJYSheetDetail. A response with items hands them to the adapter, while a null
 * or empty item list swaps the list for the empty hint instead. Both action bar buttons call the
 * activity's goBack.
 */
package com.sellarel.cloud.hospital.sheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DividerItemDecoration;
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
import com.sellarel.cloud.hospital.bean.HisJYSheetDetail;
import com.sellarel.cloud.hospital.bean.HisSheetInfo;
import com.sellarel.cloud.hospital.sheet.adapter.SheetItemAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.rx.ProgressSubScribe;

import java.util.HashMap;

public class JYSheetDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach; the cast requires HisSheetActivity as the host.
     */
    private HisSheetActivity activity;

    private Account account;
    private HisSheetInfo sheetInfo;

    private RecyclerView recyclerView;
    private SheetItemAdapter adapter;

    private TextView emptyHintText;
    private ImageView emptyHintImage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (HisSheetActivity) context;
        account = activity.getAccount();
        sheetInfo = activity.getSheetInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_his_sheet_jy_detail, container, false);
        // Runs before the views are looked up, and needs sheetInfo from onAttach for the title.
        onVisible();

        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_item_list);
        emptyHintText = (TextView) view.findViewById(R.id.tv_empty_hint);
        emptyHintImage = (ImageView) view.findViewById(R.id.img_empty_hint);
        setUpList();
        loadDetail();
        return view;
    }

    @Override
    protected void onVisible() {
        ActionBar actionBar = activity.getSupportActionBar();
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Inflated without a parent because setCustomView attaches it below with the layout params
        // built above.
        View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

        ImageButton left = (ImageButton) actionBarView.findViewById(R.id.actionbar_left);
        TextView center = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        ImageButton right = (ImageButton) actionBarView.findViewById(R.id.actionbar_right);

        left.setImageResource(R.drawable.public_ic_back);
        right.setVisibility(View.GONE);
        center.setTextColor(Color.WHITE);
        center.setText(sheetInfo.sheetClass + "详情");
        left.setOnClickListener(this);
        right.setOnClickListener(this);

        actionBar.setCustomView(actionBarView, layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Zeroing the Toolbar's insets removes the default start gap, so the custom view fills the
        // bar.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Creates the adapter before loadDetail, so onNext always has one to fill.
     */
    private void setUpList() {

        adapter = new SheetItemAdapter(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

        // Indices 0 to 3 of the label array take the patient name, sex, check time and sheet
        // class.
        HashMap<String, String> info = new HashMap<>();
        info.put(SheetItemAdapter.BASIC_INFO_LABELS[0], sheetInfo.patientName);
        info.put(SheetItemAdapter.BASIC_INFO_LABELS[1], sheetInfo.patientSex);
        info.put(SheetItemAdapter.BASIC_INFO_LABELS[2], sheetInfo.checkTime);
        info.put(SheetItemAdapter.BASIC_INFO_LABELS[3], sheetInfo.sheetClass);
        adapter.setInfo(info);

        showEmptyHint(false);
    }

    /**
     * This hint also toggles the RecyclerView, so the hint and the list are never visible
     * together.
     */
    private void showEmptyHint(boolean isShow) {
        if (isShow) {
            emptyHintText.setVisibility(View.VISIBLE);
            emptyHintText.setText("当前没有任何检验条目");
            emptyHintImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyHintText.setVisibility(View.GONE);
            emptyHintImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void loadDetail() {

        addSubscription(HospitalService.getJYSheetDetail(account.getPhone(), sheetInfo.sheetId)
                .subscribe(new ProgressSubScribe<HisJYSheetDetail>(activity) {
                    @Override
                    public void onNext(HisJYSheetDetail data) {
                        super.onNext(data);
                        // A null list and an empty list are treated alike: a response with 0 items
                        // shows the hint, and the adapter keeps only the basic info.
                        if (data.getItemList() == null || data.getItemList().isEmpty()) {
                            showEmptyHint(true);
                        } else {
                            adapter.setItems(data.getItemList());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only ProgressSubScribe's handling runs; neither the list nor the hint
                        // changes.
                        super.onError(e);
                    }
                }));
    }

    /**
     * Both the left button and the hidden right button call this, so a click goes back one screen
     * or closes the activity.
     */
    @Override
    public void onClick(View v) {
        activity.goBack();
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
