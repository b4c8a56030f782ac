/*
 * Lists report sheets of one check type for the current account in a pull-to-refresh RecyclerView,
 * with an empty-state panel and an add control that opens AddPathologyActivity. onCreateView
 * creates a CheckListController, resets its paging and clears its cache, then connects the adapter
 * to that cache and registers it as the controller's observer. onStart asks the controller to
 * reset for the type, pulls from the start or end call refresh or loadMore, and onDestroyView
 * removes the observer. The type comes from the arguments and falls back to "BINGLI".
 */
package com.sellarel.cloud.archive.check.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.archive.AddPathologyActivity;
import com.sellarel.cloud.archive.CheckListActivity;
import com.sellarel.cloud.archive.adapter.PathologyAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.setting.PermissionHelper;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase.State;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

public class PathologyListFragment extends BaseFragment implements View.OnClickListener {

    private CheckListController checkController;
    private PathologyAdapter adapter;
    private PullToRefreshRecyclerView refreshView;
    private RecyclerView recyclerView;
    /**
     * Selects which records the controller loads and the cache counts; "BINGLI" switches the
     * labels to the pathology text, any other value to the other-report text.
     */
    private String checkType;
    private LinearLayout noDataLayout;
    private TextView addText, noDataText;
    private CardView addCard;

    public static PathologyListFragment newInstance(String checkType) {
        PathologyListFragment fragment = new PathologyListFragment();
        Bundle args = new Bundle();
        args.putString("check_type", checkType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_pathology, container, false);
        refreshView = (PullToRefreshRecyclerView) v.findViewById(R.id.refreshListView);
        recyclerView = refreshView.getRefreshableView();
        addText = (TextView) v.findViewById(R.id.tv_add_check);
        addCard = (CardView) v.findViewById(R.id.cv_add_pathology);
        noDataLayout = (LinearLayout) v.findViewById(R.id.fl_no_data);
        noDataText = (TextView) v.findViewById(R.id.tv_no_data);
        checkType = getArguments().getString("check_type");
        checkController = new CheckListController();
        checkController.setAccount(AccountProxy.getInstance().getCurrentAccount());
        // Resetting paging and clearing the cache lets each new view start from the first page
        // with an empty cache.
        checkController.getPagingState().reset();
        ((CheckListCache) checkController.getCache()).clear();
        // A null or empty argument becomes "BINGLI", so the label choice and every controller call
        // get a type.
        if (TextUtils.isEmpty(checkType)) {
            checkType = "BINGLI";
        }
        if (TextUtils.equals(checkType, "BINGLI")) {
            addText.setText("添加病理单");
            noDataText.setText(R.string.add_checkpath);
        } else {
            addText.setText("添加其他报告单");
            noDataText.setText(R.string.add_other);
        }

        // initRecyclerView must run first, because initListeners hands the cache to the adapter it
        // creates.
        initRecyclerView();
        initListeners();


        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen, for example from
        // AddPathologyActivity, asks the controller again for this type's list.
        checkController.reset(checkType);
        if (!PermissionHelper.hasCameraPermission(getContext())) {
            requestCameraPermissions();
        }
    }

    private void requestCameraPermissions() {
        ActivityCompat.requestPermissions(getActivity(), PermissionHelper.CAMERA_PERMISSIONS,
                768);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the empty state on each resume, since the cache may have changed while the
        // screen was hidden.
        updateEmptyView();
    }

    private void initListeners() {

        refreshView.setOnPullEventListener(new OnPullEventListener<RecyclerView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<RecyclerView> refreshView, State state, Mode direction) {

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getLastUpdatedText());
                // The RESET state combined with the pull direction picks the action: a pull from
                // the start calls refresh(true), a pull from the end calls loadMore.
                if (state == State.RESET
                        && direction == Mode.PULL_FROM_START) {
                    refresh(true);
                }
                if (state == State.RESET
                        && direction == Mode.PULL_FROM_END) {
                    loadMore();
                }
                refreshView.onRefreshComplete();
            }
        });

        // The adapter reads rows for checkType from the same cache the controller fills and gets
        // the empty panel to toggle; addObserver lets controller changes reach it.
        adapter.setSource((CheckListCache) checkController.getCache(), checkType, noDataLayout);
        checkController.addObserver(adapter);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Shows the empty panel when there is no cache or the cache holds zero rows for checkType,
        // and hides it otherwise.
        if (checkController.getCache() == null || ((CheckListCache) checkController.getCache()).getSize(checkType) == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns early before onCreateView has set the controller and view. Passing manual as true
     * also shows the refreshing indicator; in both branches the controller is reset for checkType
     * and the indicator closed.
     */
    protected void refresh(boolean manual) {
        if (checkController == null || refreshView == null) {
            return;
        }
        // The label text needs the activity's resources through getLastUpdatedText, so it is set
        // only while the fragment is added.
        if (isAdded()) {
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdatedText());
            if (manual) {
                refreshView.setRefreshing(true, true);
            }
            checkController.reset(checkType);
            refreshView.onRefreshComplete();
        } else {
            checkController.reset(checkType);
            refreshView.onRefreshComplete();
        }
    }

    protected void loadMore() {
        if (checkController != null) {
            // Used for a pull from the end; it calls reload with the type, whereas refresh calls
            // reset.
            checkController.reload(checkType);
            refreshView.onRefreshComplete();
        }
    }

    private String getLastUpdatedText() {
        // The current time is formatted with DATE_TIME_PATTERN and substituted into the
        // last_updated string resource.
        String text = DateUtils.format(System.currentTimeMillis(), DateUtils.DATE_TIME_PATTERN);
        return String.format(
                getActivity().getResources().getString(
                        R.string.last_updated), text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inside CheckListActivity, the action bar's right button becomes the add button and the
        // in-list card is hidden; under any other host the card is the add button. The button is
        // looked up in the activity's views, which is why this runs here and not in onCreateView.
        if (getActivity() instanceof CheckListActivity) {
            ImageButton actioBarRight = (ImageButton) getActivity().findViewById(com.sellarel.mchat.R.id.actionbar_right);
            actioBarRight.setImageResource(R.drawable.serviceview_ic_add);
            actioBarRight.setOnClickListener(this);
            addCard.setVisibility(View.GONE);
        } else {
            addCard.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // This pairs with addObserver in initListeners, so a destroyed view's adapter stops
        // getting updates.
        checkController.deleteObserver(adapter);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        adapter = new PathologyAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];

            if ("android.permission.CAMERA".equals(permission)) {
                int result = grantResults[i];
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            // Both add controls open AddPathologyActivity with the current check type.
            case com.sellarel.mchat.R.id.actionbar_right:
            case R.id.cv_add_pathology:
                AddPathologyActivity.start(getContext(),checkType);
                break;
        }
    }
}
