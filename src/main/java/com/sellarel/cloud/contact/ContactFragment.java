/*
 * Shows contacts as an expandable, letter-grouped list on a screen for choosing whom to share
 * with, and opens a share dialog when a contact is tapped. The controller and adapter are obtained
 * in onAttach, before any view exists. onCreateView then builds the title bar and layout, and
 * onActivityCreated wires the list and listeners. Between onStart and onStop the adapter observes
 * the controller and the fragment listens on PropertyCenter, so updates reach the list only while
 * it is started. A side letter index scrolls to the matching group and shows the letter in a
 * popup.
 */
package com.sellarel.cloud.contact;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.AdapterChooseShareFriend;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.cloud.share.ShareDetailDialog;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ContactFragment extends BaseFragment implements View.OnClickListener,
        PropertyChangeListener {

    /**
     * Inflated anew on each onCreateView call and added to the fragment's own actionbar layout,
     * not set as the activity's action bar custom view.
     */
    private View actionBarView;

    private ExpandableListView listView;
    private AssortView assortView;
    private AdapterChooseShareFriend adapter;
    private ContactPersonController controller;

    private BaseActivity activity;

    private View emptyView;

    /**
     * Called from onCreateView before the layout is inflated, so actionBarView exists when it is
     * added there. The inset reset applies to the activity's existing custom view, whose parent is
     * cast to Toolbar, not to the view built here.
     */
    @Override
    protected void onVisible() {
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        actionBarView = LayoutInflater.from(this.getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);
        actionBarView.setLayoutParams(layoutParams);
        TextView actionbarTitle = (TextView) actionBarView
                .findViewById(R.id.actionbar_title);
        actionbarTitle
                .setText(com.sellarel.mcloud.rafy.R.string.actionbar_title_share_choose_carried);
        actionbarTitle.setOnClickListener(this);
        ImageButton actionbarLeft = (ImageButton) actionBarView
                .findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionbarLeft
                .setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        actionbarLeft.setOnClickListener(this);
        if (actionBar != null && actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    private void initController() {
        controller = (ContactPersonController) ContactManager.getInstance()
                .getCacheController();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseActivity; onVisible uses this
        // reference for getSupportActionBar.
        this.activity = (BaseActivity) activity;
        // The controller must be set before initAdapter so that the adapter can be given its
        // cache.
        initController();
        initAdapter();
    }

    /**
     * 初始化Adapter
     */
    private void initAdapter() {
        // The adapter is built once per fragment instance and kept across detach and reattach. If
        // the controller was null at that point, the adapter never receives a cache.
        if (adapter == null) {
            adapter = new AdapterChooseShareFriend(getActivity());
            if (controller != null) {
                adapter.setCache(((ContactPersonDao) controller.getCache()));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        onVisible();
        View v = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.activity_choose_friend, container,
                false);
        LinearLayout actionbarLayout = (LinearLayout) v
                .findViewById(com.sellarel.mcloud.rafy.R.id.actionbar);
        emptyView = v.findViewById(com.sellarel.subscribe.R.id.ll_empty);
        actionbarLayout.addView(actionBarView);
        listView = (ExpandableListView) v.findViewById(com.sellarel.mcloud.rafy.R.id.expandlv_contacts);
        assortView = ((AssortView) v.findViewById(com.sellarel.mcloud.rafy.R.id.assort_contact));
        assortView.setMode(AssortView.FilterMode.ONLINE);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();

        bindListeners();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The field emptyView is the ll_empty view from this fragment's layout. It is given to the
        // adapter and its visibility is set once here from the current count.
        adapter.setEmptyView(emptyView);
        if (controller != null) {
            // Registered here and removed in onStop, and the PropertyCenter listener follows the
            // same pairing.
            controller.addObserver(adapter);
        }
        PropertyCenter.getInstance().addPropertyChangeListener(this);

        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (controller != null) {
            controller.deleteObserver(adapter);
        }
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {

        // This local emptyView shadows the field. The inflated view is added to the list's parent
        // and becomes the list's own empty view, separate from the ll_empty view handled in
        // onStart.
        View emptyView = LayoutInflater.from(getActivity()).inflate(
                com.sellarel.mcloud.rafy.R.layout.list_item_history_empty, null);
        TextView tv_ad_1 = (TextView) emptyView.findViewById(com.sellarel.mcloud.rafy.R.id.tv_ad_1);
        tv_ad_1.setText(String.format(
                getResources().getString(com.sellarel.mcloud.rafy.R.string.home_welcomes_ad3),
                getResources().getString(com.sellarel.mcloud.rafy.R.string.indicator_group)));
        emptyView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) listView.getParent();
        parent.addView(emptyView);
        listView.setEmptyView(emptyView);

        listView.setAdapter(adapter);
        listView.setGroupIndicator(null);
        // Only groups that exist when the list is set up are expanded; groups the adapter gains
        // later are not expanded by this loop.
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }
    }

    private void showShareDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                .beginTransaction();
        new ShareDetailDialog().show(ft,
                ShareDetailDialog.class.getName());
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                ContactPerson friend = (ContactPerson) adapter.getChild(
                        groupPosition, childPosition);
                // Toggles the tapped contact's chosen flag. For a contact whose isCare is true,
                // the adapter locates a second entry through getGroupIndex and indexInGroup, and
                // that entry gets the same flag, so both rows match before the redraw.
                boolean isChoosed = friend.isChoosed();
                isChoosed = !isChoosed;
                friend.setChoosed(isChoosed);
                if (friend.isCare()) {
                    int position = adapter.getGroupIndex(friend, groupPosition);
                    int postion = adapter.indexInGroup(friend, position);
                    ((ContactPerson) adapter.getChild(position, postion)).setChoosed(isChoosed);
                }
                adapter.notifyDataSetChanged();
                // The contact is stored in TemporaryData under share_carried before the dialog
                // opens; nothing is passed to ShareDetailDialog directly.
                TemporaryData.save("share_carried", friend);
                showShareDialog();
                return true;
            }
        });

        assortView
                .setOnLetterChangedListener(new AssortView.OnLetterChangedListener() {

                    // Created lazily by the first letter and cleared in onSelectionCleared.
                    // popupView and contentView are inflated once, when the listener is built, and
                    // are reused for every popup.
                    PopupWindow popupWindow;
                    View popupView = LayoutInflater.from(getActivity()).inflate(
                            com.sellarel.mcloud.rafy.R.layout.alert_dialog_menu_layout, null);
                    TextView contentView = (TextView) popupView
                            .findViewById(com.sellarel.mcloud.rafy.R.id.content);

                    @Override
                    public void onSelectionCleared() {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        // Nulling the field after dismiss makes the next letter build a fresh
                        // popup.
                        popupWindow = null;
                    }

                    @Override
                    public void onLetterChanged(String letter, int position,
                                                char key) {
                        // indexOfKey returns -1 when no group uses this letter. Example: for key Q
                        // with no Q group, the list jumps to the top only when position is 0 and
                        // otherwise stays where it is, but the popup still shows the letter.
                        int index = adapter.getGroups().getGroupMap()
                                .indexOfKey(String.valueOf(key));
                        if (index != -1) {
                            listView.setSelectedGroup(index);
                        } else if (position == 0) {
                            listView.setSelection(0);
                        }

                        if (popupWindow != null) {
                            contentView.setText(letter);
                        } else {
                            // The popup is 250 by 250 pixels, not focusable, and centred over the
                            // window's decor view.
                            popupWindow = new PopupWindow(popupView, 250, 250,
                                    false);
                            popupWindow.showAtLocation(
                                    getActivity().getWindow().getDecorView(),
                                    Gravity.CENTER, 0, 0);
                        }
                        contentView.setText(letter);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the left button acts; title clicks also arrive here but match no branch.
        int view_id = v.getId();
        if (view_id == com.sellarel.widget.R.id.actionbar_left) {
            getActivity().finish();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // TextUtils.equals also accepts a null property name. A connection-state change only
        // redraws the list and does not reload its data.
        if (TextUtils.equals(event.getPropertyName(),
                "property_connect_state")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
