/*
 * Shows one contact's details page: avatar, remark, nickname, gender, age, a summary web page, and
 * buttons for tests, chat and settings. The contact, and optionally a subscription, reach the page
 * through TemporaryData keys written by the static starters. On a restart they come from the saved
 * bundle. loadContact reads them, sets the cache controller and the admin flag, then initUI and
 * postInitUI build and fill the views in that order. Contacts whose state flag is not 1 are synced
 * through the cache controller, and each successful sync replaces the contact and redraws. Events
 * from PropertyCenter can also trigger a redraw, a sync or closing the page, from registration in
 * postInitUI until removal in onDestroy.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.detect.CentreDetectionActivity;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.RoundedImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * @desc 查看好友个人信息活页面
 */
public class ActivityViewFriendDetail extends BasePermissionActivity implements View.OnClickListener,
        PropertyChangeListener {

    private RoundedImageView icon;
    private TextView markView;
    private TextView nickView;
    private TextView ageView;
    private Button testButton;
    private Button chatButton;
    private ImageView careImage;
    private ImageView sexImage;

    /**
     * Replaced each time initUI runs and destroyed first, so an earlier web view is not left alive
     * after setContentView swaps the layout.
     */
    private CloudWebView summaryWebView;
    /**
     * Created once and reused: initActionBar points the right action-bar image at one of these
     * two, depending on the contact's state flag.
     */
    private UploadClickListener uploadListener = new UploadClickListener();
    private RefreshClickListener refreshListener = new RefreshClickListener();

    /**
     * Set only when a contact was loaded; upload and refreshDetail return early while it is null.
     */
    private ContactPersonController cacheController;
    private ContactPerson contactPerson;
    private Subscribe subscribe;

    /**
     * True when the contact's state flag is 2; recomputed after each successful sync, and required
     * together with getAllowchatFM to enable the chat button.
     */
    private boolean isAdmin;

    /**
     * Touch state shared across the separate down, move and up events handled by the summary web
     * view's touch listener.
     */
    Point p1;
    Point p2;
    boolean isMove = false;

    private AlertDialog dialog = null;

    /**
     * The contact travels through TemporaryData under "key_contact" rather than as an intent
     * extra; loadContact reads it back under the same key.
     */
    public static void start(Context context, ContactPerson contact) {
        TemporaryData.save("key_contact", contact);
        Intent intent = new Intent(context, ActivityViewFriendDetail.class);
        context.startActivity(intent);
    }

    /**
     * Also stores the subscription, which a later chat click uses to open a session through
     * MessageSessionManager instead of a plain chat.
     */
    public static void startWithSubscribe(Context context, ContactPerson contact, Subscribe subscribe) {
        TemporaryData.save("key_contact", contact);
        TemporaryData.save("key_subscribe", subscribe);
        Intent intent = new Intent(context, ActivityViewFriendDetail.class);
        context.startActivity(intent);
    }

    /**
     * The saved bundle is read first and TemporaryData second, so a value still present in
     * TemporaryData overrides the restored one. With no contact from either source the activity
     * finishes, and the remaining fields stay unset.
     */
    private void loadContact(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            contactPerson = savedInstanceState.getParcelable("key_contact");
            subscribe = savedInstanceState.getParcelable("key_subscribe");
        }
        if (TemporaryData.containsKey("key_contact"))
            contactPerson = (ContactPerson) TemporaryData.get("key_contact");
        if (TemporaryData.containsKey("key_subscribe"))
            subscribe = (Subscribe) TemporaryData.get("key_subscribe");
        if (contactPerson == null) {
            finish();
        } else {
            if (FrameworkFlags.verboseMode) {
                ToastUtil.show(this, contactPerson.getDisplayName()+"是否有糖尿病："+String.valueOf(contactPerson.getExtsValue(ContactPerson.ExtraBodyState.HighSugar,false)));
            }
            cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();
            isAdmin = contactPerson.getStateFlag().intValue() == 2;
        }
    }

    /**
     * Passes a null bundle so only TemporaryData supplies the new contact, then rebuilds the
     * action bar and layout and refills the views for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadContact(null);
        initUI();
        postInitUI();
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        loadContact(savedInstanceState);
    }

    /**
     * TextUtils.equals accepts a null tag and then returns false, so contacts without a tag are
     * not treated as subscription admins.
     */
    private boolean isSubscribeAdmin(String tag) {
        return TextUtils.equals(tag, "subscribe_admin");
    }

    /**
     * The right image uploads the contact when the state flag is 1 and syncs it otherwise. For the
     * subscription-admin tag, that image and the more button are hidden. Runs again after a
     * successful upload so the icon changes from upload to refresh.
     */
    protected void initActionBar() {
        ActionBar actionbar = getSupportActionBar();

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View titleView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image_more, null);
        TextView titleTextView = (TextView) titleView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        titleTextView.setText(R.string.personal_deatils);
        titleTextView.setOnClickListener(this);

        ImageButton backIBtn = (ImageButton) titleView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        backIBtn.setBackgroundResource(R.drawable.public_ic_back);
        backIBtn.setOnClickListener(this);

        ImageButton actionbar_right_image = (ImageButton) titleView.findViewById(R.id.actionbar_right_image);

        ImageButton rightMore = (ImageButton) titleView.findViewById(R.id.actionbar_right_more);
        rightMore.setBackgroundResource(R.drawable.selector_actionbar_more);
        rightMore.setOnClickListener(this);

        if (contactPerson != null) {
            if (isSubscribeAdmin(contactPerson.getTag())) {
                actionbar_right_image.setVisibility(View.GONE);
                rightMore.setVisibility(View.GONE);
            }
            if (contactPerson.getStateFlag().intValue() == 1) {
                actionbar_right_image.setBackgroundResource(android.R.drawable.ic_menu_upload);
                actionbar_right_image.setOnClickListener(uploadListener);
            } else {
                actionbar_right_image.setBackgroundResource(R.drawable.selector_actionbar_refresh);
                actionbar_right_image.setOnClickListener(refreshListener);
            }
        }

        actionbar.setCustomView(titleView, layoutParams);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        // Removes the toolbar's content insets so the custom title view spans its full width; the
        // cast assumes the custom view's parent is a Toolbar.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void initUI() {
        // The action bar is set up before the content view; both are built again on onNewIntent.
        initActionBar();
        setContentView(R.layout.activity_view_friend_detail);
        icon = (RoundedImageView) findViewById(R.id.tv_group_member_icon);
        markView = (TextView) findViewById(R.id.tv_group_member_mark);
        nickView = (TextView) findViewById(R.id.tv_group_member_nick);
        ageView = (TextView) findViewById(R.id.tv_group_member_age);
        testButton = (Button) findViewById(R.id.btn_test);
        chatButton = (Button) findViewById(R.id.btn_chat);
        careImage = (ImageView) findViewById(R.id.iv_careabout);
        sexImage = (ImageView) findViewById(R.id.tv_group_sex_img);
        if (summaryWebView != null) {
            summaryWebView.destroy();
        }
        summaryWebView = (CloudWebView) findViewById(R.id.cw_summary);
    }

    @Override
    protected void postInitUI() {
        if (contactPerson == null) {
            finish();
        } else {
            updateViews();
            // Contacts with state flag 1 are shown from local data only, and a null flag also
            // skips the sync here. Any other flag starts a sync whose result redraws the views.
            if (contactPerson.getStateFlag() != null && contactPerson.getStateFlag().intValue() != 1) {
                refreshDetail();
            }
        }
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Saved under the same keys loadContact reads, so a recreated activity can recover the contact
     * and subscription without TemporaryData.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_contact", contactPerson);
        outState.putParcelable("key_subscribe", subscribe);
    }

    @Override
    protected void onDestroy() {
        // Releases the web view and unregisters from PropertyCenter before the base teardown,
        // matching the registration in postInitUI.
        if (summaryWebView != null) {
            summaryWebView.destroy();
        }
        dismissDialog();
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

    class UploadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            upload();
        }

    }

    class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            refreshDetail();
        }

    }

    /**
     * For a contact with state flag 1, the contact is added through the cache controller. On
     * success, action flag 1500 only shows a toast. Any other action flag rebuilds the action bar
     * and syncs. Contacts with any other flag go straight to a sync.
     */
    private void upload() {
        if (cacheController == null || contactPerson == null || isSubscribeAdmin(contactPerson.getTag()))
            return;
        if (contactPerson.getStateFlag().intValue() == 1) {
            cacheController.addContact(this, contactPerson, null, false, new OnCompleteListener() {

                @Override
                public void onComplete(int statusCode, Object data) {
                    // The callback can arrive after the page has closed; in that case it does
                    // nothing.
                    if (isFinishing()) {
                        return;
                    }
                    if (statusCode != 0) {
                        ErrorDialogManager.showErrorDialog(
                                getApplicationContext(), 16, statusCode, true);
                    } else {
                        if (((ContactPerson) data).getActionFlag().intValue() != 1500) {
                            initActionBar();
                            refreshDetail();
                        } else {
                            ToastUtil.show(
                                    getApplicationContext(), getString(R.string.CONTACT_CODE_029));
                        }
                    }
                }
            });
        } else
            refreshDetail();
    }

    /**
     * Syncs the contact through the cache controller. On success the returned contact replaces the
     * current one, the admin flag is recomputed and all views are redrawn. On failure an error
     * dialog is shown.
     */
    private void refreshDetail() {
        if (cacheController == null || contactPerson == null || isSubscribeAdmin(contactPerson.getTag()))
            return;
        cacheController.syncPerson(contactPerson, new OnCompleteListener() {

            @Override
            public void onComplete(int statusCode, Object data) {
                if (statusCode != 0) {
                    // The contact no longer exists: drop it from the cache and close the page
                    if (statusCode == 41200) {
                        // Invalidated and flushed before the snapshot is taken, then removed from
                        // the cache by matching id.
                        contactPerson.invalidate();
                        ((ContactPersonDao) cacheController.getCache()).flush(contactPerson);
                        List<ContactPerson> mSnapshot = ((ContactPersonDao) cacheController
                                .getCache()).snapshot();
                        final int id = contactPerson.getId();
                        int index = -1;
                        // The snapshot search and removal run while holding the cache controller's
                        // monitor.
                        synchronized (cacheController) {
                            // The loop does not stop at the first hit, so the last matching entry
                            // wins: for snapshot ids [5, 9, 5] and id 5, index ends at 2.
                            for (int i = 0; i < mSnapshot.size(); i++) {
                                if (mSnapshot.get(i).getId().intValue() == id) {
                                    index = i;
                                }
                            }
                            if (index >= 0) {
                                try {
                                    ((ContactPersonDao) cacheController
                                            .getCache()).remove(mSnapshot.get(index));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        cacheController.updateTag(null, null, null);
                        finish();
                    }
                    // Also reached after finish() in the branch above, because the application
                    // context does not depend on this activity.
                    ErrorDialogManager.showErrorDialog(
                            getApplicationContext(), 16, statusCode, true);
                } else {
                    if (isFinishing()) {
                        return;
                    }
                    contactPerson = (ContactPerson) data;
                    isAdmin = contactPerson.getStateFlag().intValue() == 2;
                    updateViews();
                }
            }
        });
    }

    /**
     * Redraws every field from contactPerson; it is called after loading, after each sync, and on
     * connection-state events.
     */
    @SuppressLint("NewApi")
    private void updateViews() {
        if (contactPerson == null) {
            return;
        }
        Account currentAccount = AccountProxy.getInstance().getCurrentAccount();

        TextView contactID = (TextView) findViewById(R.id.tv_idcode);
        TextView contactIDDisplay = (TextView) findViewById(R.id.tv_idcode_display);

        contactID.setVisibility(View.GONE);//现在去除显示
        contactIDDisplay.setVisibility(View.GONE);
        markView.setText(contactPerson.getRemark());
        if (contactPerson.getGender() != null) {
            boolean bGender = contactPerson.getGender();
            // A true gender selects the male icon and the "his" label, false the female icon and
            // "her"; a null gender clears the icon with resource 0 and leaves the button text
            // unchanged.
            sexImage.setBackgroundResource(bGender ? R.drawable.gender_male : R.drawable.gender_female);
            if (bGender) {
                testButton.setText(getString(R.string.his_test_permissions));
            } else {
                testButton.setText(getString(R.string.her_test_permissions));
            }
        } else {
            sexImage.setBackgroundResource(0);
        }

        nickView.setText(contactPerson.getNickname());

        // A null age becomes "0", and "0" (from null or a real 0) is replaced by an age from an
        // 18-character ID card. For example, a null age with an 18-character card shows
        // AccountUtils' result followed by the unit string.
        String age = ((contactPerson.getAge() == null) ? "0" : String.valueOf(contactPerson.getAge()));
        if ("0".equals(age) && !TextUtils.isEmpty(contactPerson.getIDCard()) && contactPerson.getIDCard().length() == 18) {
            age = AccountUtils.getAgeFromIdCard(contactPerson.getIDCard());
        }
        ageView.setText(age);
        ageView.append(getString(R.string.china_age));
        careImage.setVisibility(contactPerson.isCare() ? View.VISIBLE : View.GONE);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(contactPerson.getDisplayHeadPortraits(), icon);

        // The summary web view is hidden offline and for state flag 1. Otherwise it loads
        // peekSummary with the contact ID and the current access token; with no account it is made
        // visible but nothing is loaded.
        if (NetworkUtils.isNetworkAvailable(this) == false) {
            summaryWebView.setVisibility(View.GONE);
        } else {
            if (contactPerson.getStateFlag().intValue() != 1) {
                summaryWebView.setVisibility(View.VISIBLE);
                if (currentAccount != null) {
                    String access_token = currentAccount.getAccessToken();
                    summaryWebView.setVisibility(View.VISIBLE);
                    String url = UrlFormatter.format("/app/peekSummary?syncid=%s&access_token=%s", contactPerson.getContactPersonID(), access_token);
                    summaryWebView.loadUrl(url);
                }
            } else {
                summaryWebView.setVisibility(View.GONE);
            }
        }
        // Runs after the visibility choice above, so view type 0 hides the web view even when it
        // was just shown.
        updatePermissions();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void updatePermissions() {
        // Without test permission the button is greyed and disabled. With permission it is white,
        // enabled and routed to onClick.
        if (!contactPerson.getAllowgaugeFM()) {
            testButton.setTextColor(getResources().getColor(R.color.selector_chat_set));
            testButton.setEnabled(false);
        } else {
            testButton.setTextColor(Color.WHITE);
            testButton.setEnabled(true);
            testButton.setOnClickListener(this);
        }
        // Chat needs both the chat permission and the admin flag; otherwise the button gets the
        // pressed-white background and grey text and stops taking clicks.
        if (contactPerson.getAllowchatFM() && isAdmin) {
            chatButton.setClickable(true);
            chatButton.setOnClickListener(this);
        } else {
            chatButton.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.group_btn_white_pressed));
            chatButton.setTextColor(getResources().getColor(R.color.selector_chat_set));
            chatButton.setClickable(false);
        }
        // View type 0 hides the summary. Types 1 and 2 make a touch open the full view. Any other
        // value removes the touch handler but keeps the current visibility.
        switch (contactPerson.getAllowViewTypeFM()) {
            case 0:
                summaryWebView.setVisibility(View.GONE);
                summaryWebView.setOnTouchListener(null);
                break;
            case 1:
            case 2:
                summaryWebView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    @SuppressLint("ClickableViewAccessibility")
                    public boolean onTouch(View v, MotionEvent event) {
                        // A release within 50 px of the press on both axes counts as a tap, even
                        // after moving. For example, a press at (100,100) and release at (130,140)
                        // opens the full view. A release at (100,200) after a move is ignored.
                        // Returning true consumes every event, so the web view never handles
                        // touches itself.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                p1 = new Point((int) event.getX(), (int) event.getY());
                                isMove = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                isMove = true;
                                break;
                            case MotionEvent.ACTION_UP:
                                p2 = new Point((int) event.getX(), (int) event.getY());
                                boolean tapped = false;
                                if (Math.abs((p2.x - p1.x)) < 50 && Math.abs((p2.y - p1.y)) < 50) {
                                    tapped = true;
                                }
                                if (isMove && !tapped) {
                                    break;
                                }
                                // Stores the contact under the class-name key, the same key
                                // ActivityViewFriendGeguaData reads when it starts without saved
                                // state.
                                TemporaryData.save(ContactPerson.class.getName(), contactPerson);
                                ActivityWebViewContainer.callMe(ActivityViewFriendDetail.this);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                break;
            default:
                summaryWebView.setOnTouchListener(null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The settings page receives the contact through TemporaryData under
        // "contact_person_detail" rather than through the intent.
        switch (v.getId()) {
            case R.id.actionbar_right_more:
                TemporaryData.save("contact_person_detail", contactPerson);
                ActivityViewFriendDetailSetting.launch(this);
                break;
            case com.sellarel.widget.R.id.actionbar_left:
                finish();
                break;
            case R.id.btn_test:
                CentreDetectionActivity.start(this, contactPerson);
                break;
            case R.id.btn_chat:
                // With a subscription, the contact's id is overwritten with its ContactPersonID
                // and the subscription is attached before a session of type 4098 is found or
                // created. Without one, the chat opens directly for the contact.
                if (subscribe != null) {
                    Account cAccount = AccountProxy.getInstance().getCurrentAccount();
                    contactPerson.setId(contactPerson.getContactPersonID());
                    contactPerson.attach(subscribe);
                    ChatRoomActivity.start(this, MessageSessionManager.findOrCreateSession(cAccount,
                            contactPerson, 4098));
                } else {
                    ChatRoomActivity.start(this, contactPerson);
                }
                break;
            default:
                break;
        }
    }

    private void dismissDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Account currentAccount = null;
    private Account cachedAccount = null;

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // On a connection-state change the web view is hidden first; updateViews then shows it
        // again only if the network is available and the other conditions hold.
        if (TextUtils.equals(event.getPropertyName(), "property_connect_state")) {
            summaryWebView.setVisibility(View.GONE);
            updateViews();
        } else if (event.getPropertyName().equals("property_cp_detail_refresh")) {
            Integer refreshCpId = (Integer) event.getNewValue();
            if (refreshCpId != null) {
                // Syncs only when the event carries this contact's id; a null value or another id
                // is ignored.
                if (refreshCpId.intValue() == contactPerson.getId().intValue()) {
                    refreshDetail();
                }
            }
        } else if (event.getPropertyName().equals("property_cp_detail_del")) {
            // Any delete event closes the page, whatever contact it carries.
            finish();
        }
    }
}
