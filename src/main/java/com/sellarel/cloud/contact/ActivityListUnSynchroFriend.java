/*
 * Lists cached contacts that the adapter reports as not yet synchronized and lets the user upload
 * them all from the action bar. The adapter reads the shared contact cache and, between onStart
 * and onStop only, observes the controller while the activity listens to PropertyCenter.
 * Connection-state and contact-sync events just redraw the list. Closing the activity fires
 * "property_cp_list" so other listeners can reload their contact lists.
 */
package com.sellarel.cloud.contact;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.adapter.AdapterListUnSynchroFriend;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class ActivityListUnSynchroFriend extends BasePermissionActivity implements View.OnClickListener,
        PropertyChangeListener {

    private ListView listView;

    private ContactPersonController contactController;

    private AdapterListUnSynchroFriend unsynchroAdapter;

    /**
     * Time of the last accepted upload tap in milliseconds; starting at -1 lets the first tap
     * always pass the interval check.
     */
    private long lastUploadTime = -1;

    /**
     * Minimum gap in milliseconds between accepted upload taps.
     */
    private int minInterval = 1000;

    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        ActionBar.LayoutParams layout_p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar2 = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) actionbar2.findViewById(R.id.actionbar_title);
        textView.setText(com.sellarel.mcloud.rafy.R.string.unsynchro);
        //监听左上角按钮
        ImageButton mBackButton = (ImageButton) actionbar2.findViewById(com.sellarel.widget.R.id.actionbar_left);
        mBackButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        mBackButton.setOnClickListener(this);
        //监听右上角按钮
        ImageButton mAddButton = (ImageButton) actionbar2.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        mAddButton.setImageResource(android.R.drawable.ic_menu_upload);
        mAddButton.setOnClickListener(this);

        actionbar.setCustomView(actionbar2, layout_p);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Creates the adapter only once and gives it the controller's cache when a controller exists;
     * observer registration is left to onStart.
     */
    private void setupAdapter() {
        if (unsynchroAdapter == null) {
            unsynchroAdapter = new AdapterListUnSynchroFriend(this);
            // register cache
            if (contactController != null)
                unsynchroAdapter.setCache((ContactPersonDao) contactController.getCache());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_list_gegua_friend);
        // initialize views;
        listView = (ListView) findViewById(com.sellarel.mcloud.rafy.R.id.lv_unsynchro_contact);
        // initialize data;
        // get controller;
        contactController = (ContactPersonController) ContactManager.getInstance()
                .getCacheController();
        setupAdapter();

        // 设置adapter
        listView.setAdapter(unsynchroAdapter);

    }

    /**
     * Observer and property listener are registered here and removed in onStop, so the list only
     * reacts to changes while visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 监听联系人数据
        if (contactController != null)
            contactController.addObserver(unsynchroAdapter);
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregister observer;
        if (contactController != null)
            contactController.deleteObserver(unsynchroAdapter);
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * The event is fired before super.finish, with null old and new values, whenever the activity
     * closes by this method, including the back button.
     */
    @Override
    public void finish() {
        PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            uploadAll();
        }
    }

    /**
     * Ignores taps within minInterval of the last accepted one. For example, accepted at 5000 ms,
     * a tap at 5800 gives 800, which is not above 1000, so it is dropped; a tap at 6100 gives 1100
     * and is accepted. The timestamp is updated before the empty check, so repeated taps on an
     * empty list are throttled too.
     */
    private void uploadAll() {
        long current = System.currentTimeMillis();
        if (current - lastUploadTime > minInterval) {
            lastUploadTime = current;
            List<ContactPerson> contacts = unsynchroAdapter.getUnsynchroContacts();
            if (contacts == null || contacts.size() == 0) {
                ToastUtil.show(getApplicationContext(),
                        getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_039));
                return;
            }
            // Each contact is sent separately through the controller, in the order the adapter
            // returns them.
            for (ContactPerson contact : unsynchroAdapter.getUnsynchroContacts()) {
                // 上传单个联系人
                contactController.addContact(this, contact, null, true, null);
            }
        }
    }

    /**
     * Both event names lead to the same redraw; any other property name is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if(event.getPropertyName().equals("property_connect_state")){
            if (unsynchroAdapter != null)
                unsynchroAdapter.notifyDataSetChanged();
        }else if(event.getPropertyName().equals("property_contact_sync")){
            if (unsynchroAdapter != null)
                unsynchroAdapter.notifyDataSetChanged();
        }
    }
}
