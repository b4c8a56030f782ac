/*
 * Lets the signed-in user look up another person by phone number, then either open that person's
 * profile to send a friend request or go on to create a contact. A search starts from the IME Go
 * key or the search icon and passes through searchFriend, which checks the network and the phone
 * format. lookupContact then either queries the server or, when offline, scans the local contact
 * cache. A successful server query is parsed into a ContactPerson and handed to
 * ActivityApplyFriendDetail, and a not-found code offers to create the contact instead. A Handler
 * also takes messages from an ID-card reader and a Bluetooth helper, filling the search field and
 * the nickname and headPortrait fields that later create paths pass on; onStop releases both
 * devices.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.PreferenceStore;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.idcard.IDInfo;
import com.sellarel.mcloud.background.util.IDCReader;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomDialogProgressWithImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddFriend extends BasePermissionActivity implements View.OnClickListener {
    CleanableEditText phoneEditText;
    LinearLayout findContactsLayout;
    LinearLayout createAccountLayout;
    ImageView searchButton;

    /**
     * Connection retries left for the reader, decremented on each failure message. Starting from
     * its default of 0 it allows one reconnect: the first failure tests 0 < 0, which is false,
     * reconnects and leaves -1; the next tests -1 < 0 and stops.
     */
    private int retryCount;
    /**
     * Address handed to idCardReader.connect when retrying after a failed connection.
     */
    private String deviceAddress = null;

    /**
     * The handler ignores every message while this is null, and onStop sets it back to null.
     */
    private IDCReader idCardReader;
    private Bluetooth2Helper bluetoothHelper;
    /**
     * Last ID card delivered by the reader; its id and name are copied into the search field.
     */
    private IDInfo idCardInfo;

    /**
     * Starts the screen with no extras; preLoadData takes all its state from the current account
     * and the contact cache.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityAddFriend.class);
        context.startActivity(intent);
    }

    /**
     * Replaces the action bar with a custom view that holds a title and a back button; the
     * button's click reaches onClick under actionbar_left.
     */
    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbarview = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        TextView title = (TextView) actionbarview.findViewById(com.sellarel.profile.R.id.actionbar_title);
        ImageButton actionbarLeft = (ImageButton) actionbarview.findViewById(com.sellarel.widget.R.id.actionbar_left);
        title.setText(getString(R.string.contact_title_add));
        actionbarLeft.setImageResource(R.drawable.public_ic_back);
        actionbarLeft.setOnClickListener(this);
        actionbar.setCustomView(actionbarview, layoutparams);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);
        // The custom view's parent is the support Toolbar, and zeroing its content insets lets the
        // custom view span the full width instead of keeping the default start inset.
        if ((actionbar.getCustomView() != null) && (actionbar.getCustomView().getParent() != null))
            ((Toolbar) (actionbar.getCustomView().getParent())).setContentInsetsAbsolute(0, 0);
    }

    private ContactPersonController cacheController;
    private Account account;

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        // The cast assumes ContactManager's cache controller is a ContactPersonController;
        // lookupContact reads its cache when offline.
        cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();
        // This account is set as the owner of each ContactPerson that a search builds.
        account = AccountProxy.getInstance().getCurrentAccount();
    }

    @Override
    protected void initUI() {
        super.initUI();
        initActionBar();
        setContentView(R.layout.activity_add_friend);
        phoneEditText = (CleanableEditText) findViewById(R.id.cet_search_phone);
        findContactsLayout = (LinearLayout) findViewById(R.id.ll_find_contacts);
        createAccountLayout = (LinearLayout) findViewById(R.id.ll_face_create_account);
        searchButton = (ImageView) findViewById(R.id.iv_search);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        findContactsLayout.setOnClickListener(this);
        createAccountLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers a search; returning false lets the editor also run
                // its own default handling for the action.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    //搜索号码的统一化处理
                    String phone = AccountUtils.normalizeAccount(phoneEditText.getText().toString());
                    // Writing the normalized number back makes the field show exactly the string
                    // that is searched.
                    phoneEditText.setText(phone);
                    searchFriend(phone);
                }
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so both entry rows, the divider and the two
        // hints are reset even after coming back from another screen.
        super.onStart();

        findViewById(R.id.ll_find_contacts).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_face_create_account).setVisibility(View.VISIBLE);
        findViewById(com.sellarel.profile.R.id.divide).setVisibility(View.VISIBLE);

        ((TextView) findViewById(com.sellarel.mchat.R.id.tv_hint)).setHint(R.string.contact_add_phone_input_please);
        ((TextView) findViewById(R.id.cet_search_phone)).setHint(R.string.contact_add_phone_hint);

    }

    @Override
    protected void onStop() {
        // Disconnecting the reader and setting it to null here also makes the handler drop any
        // message that arrives later.
        if (idCardReader != null) {
            idCardReader.disconnect();
            idCardReader = null;
        }
        if (bluetoothHelper != null) {
            // The helper is uninitialized against this activity, which registered it in init; a -2
            // reader message creates a new one.
            bluetoothHelper.uninit(this);
            bluetoothHelper = null;
        }
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 关闭调整
            case com.sellarel.widget.R.id.actionbar_left:
                // Back closes the screen and returns at once.
                finish();
                return;
            // 查询
            case R.id.iv_search:
                // The search icon only trims the raw text; unlike the Go key, it does not
                // normalize it or write it back.
                searchFriend(phoneEditText.getText().toString().trim());
                break;
            // 面对面创建
            case R.id.ll_face_create_account:
                // Face-to-face creation opens the create screen with no phone and no name.
                ActivityCreateFriend.start(this, null, null);
                break;
            // 联系人查找
            case R.id.ll_find_contacts:
                ActivityListPhoneFriendState.launch(this);
                break;
        }
    }

    /**
     * Only a string that AccountUtils.isPhoneNumber accepts reaches lookupContact, so an empty or
     * email input gets the errr_phoneoremail toast. With no network, the toast appears before the
     * input is checked at all.
     */
    private void searchFriend(final String phone) {
        if (!NetworkUtils.isNetworkAvailable(ActivityAddFriend.this)) {
            ToastUtil.show(ActivityAddFriend.this, getString(R.string.error_net_unreachable));
        } else {
            // 优先检查phone是否为合法Phone，若合法则直接加入phone
            if (AccountUtils.isPhoneNumber(phone)) {
                // A bare ContactPerson carrying only the phone and the owning account serves as
                // the query key.
                ContactPerson searchedContactPerson = new ContactPerson();
                searchedContactPerson.setPhone(phone);
                searchedContactPerson.setBelongAccount(account);
                lookupContact(searchedContactPerson);
            } else {
                ToastUtil.show(this, getString(R.string.errr_phoneoremail));
            }
        }
    }

    /**
     * Offers to create the contact from the searched phone plus the nickname and headPortrait of
     * the last ID card read; these are still "" and null if no card was read. Because the method
     * declares throws Exception, its caller wraps the call.
     */
    private void showSearchFailedDialog(final String phone) throws Exception {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.conatct_task_response_failed_title));
        dialog.setMessage(getString(R.string.conatct_task_response_failed_content));
        dialog.setNeutralButton(getString(R.string.contact_action_create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCreateFriend.start(ActivityAddFriend.this, phone, nickname, headPortrait);
            }
        });
        dialog.setNegativeButton(getString(R.string.action_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offline, it works only from the local cache. Online, it runs the server query behind a
     * progress dialog and acts on the result code in the listener.
     */
    private void lookupContact(final ContactPerson searchedContactPerson) {

        final String phone = searchedContactPerson.getPhone();

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            if (TextUtils.isEmpty(phone))
                return;
            Intent intent;
            // Inside this branch the network is already known to be down, so an email address
            // always ends at the offline_not_email toast, and only a phone number reaches the
            // cache scan.
            if (AccountUtils.isPhoneNumber(phone) || AccountUtils.isEmail(phone)) {
                if (AccountUtils.isEmail(phone) && !NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.offline_not_email));
                    return;
                }
                ContactPerson findPerson = null;
                // Linear scan of a snapshot of the cached contacts using an exact string compare,
                // so the same number written with different spacing or a prefix counts as not
                // cached.
                for (ContactPerson person : ((ContactPersonDao) cacheController.getCache()).snapshot()) {
                    if (TextUtils.equals(person.getPhone(), phone)) {
                        findPerson = person;
                        break;
                    }
                }
                if (findPerson != null) {
                    // A match means the person is already cached, so the agin_phone message is
                    // filled with the phone and nothing is opened.
                    ToastUtil.show(getApplicationContext(), String.format(getString(R.string.agin_phone), phone));
                } else {
                    // For a new contact while offline, the create screen receives the phone, the
                    // name an ID-card read stored as the field's tag (null if none) and the card's
                    // avatar. This screen then finishes.
                    intent = new Intent(this, ActivityCreateFriend.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("nickname", (String) phoneEditText.getTag());
                    intent.putExtra("avatar", headPortrait);
                    startActivity(intent);
                    finish();
                }
            } else {
                ToastUtil.show(getApplicationContext(), getString(R.string.errr_phoneoremail));
            }
        } else {
            final CustomDialogProgressWithImage dialog = new CustomDialogProgressWithImage(this, getString(R.string.conatct_task_run_searchcontact), getResources().getDrawable(R.drawable.set_ic_load));
            // The phone is the only query key, and the progress dialog is handed to TaskLauncher
            // together with the listener.
            TaskLauncher.startContactQuery(this, phone, null, dialog, new TaskListener() {
                @Override
                public void onPostExecute(int taskId, TaskResult result) {
                    super.onPostExecute(taskId, result);
                    int code = result.getResultCode();
                    switch (code) {
                        // For result code 41800, an email input gets the not_register_email toast
                        // and any other input gets the failed-search dialog.
                        case 41800:
                            if (AccountUtils.isEmail(phone))
                                ToastUtil.show(getApplicationContext(), getString(R.string.not_register_email));
                            else
                                try {
                                    showSearchFailedDialog(phone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            break;
                        // On code 0 the result is cast to JsonResponse, and each field is copied
                        // only when it is present and not JSON null, so absent fields keep
                        // ContactPerson's defaults.
                        case 0:
                            ContactPerson contactPerson = new ContactPerson();
                            JSONObject jsonObject = ((JsonResponse) result).getJsonObject();
                            // A JSONException stops the remaining fields from being copied, but
                            // the partly filled person is still opened below.
                            try {
                                if (jsonObject.has("username") && !jsonObject.isNull("username")) {
                                    contactPerson.setUsername(jsonObject.getString("username"));
                                }
                                if (jsonObject.has("phone") && !jsonObject.isNull("phone")) {
                                    contactPerson.setPhone(jsonObject.getString("phone"));
                                }
                                if (jsonObject.has("weight") && !jsonObject.isNull("weight")) {
                                    contactPerson.setWeight(jsonObject.getString("weight"));
                                }
                                if (jsonObject.has("idcode") && !jsonObject.isNull("idcode")) {
                                    contactPerson.setIDCard(jsonObject.getString("idcode"));
                                }

                                if (jsonObject.has("birthday") && !jsonObject.isNull("birthday")) {
                                    // The birthday is expected as yyyy-MM-dd, for example
                                    // "1990-05-01". A parse failure is only logged, and
                                    // calculateAge then receives a null date.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    Date date = null;
                                    try {
                                        date = format.parse(jsonObject.getString("birthday"));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    contactPerson.setAge(DateUtils.calculateAge(date));
                                }
                                if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
                                    contactPerson.setNickname(jsonObject.getString("nickname"));
                                }
                                if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                                    contactPerson.setEmail(jsonObject.getString("email"));
                                }
                                if (jsonObject.has("location") && !jsonObject.isNull("location")) {
                                    contactPerson.setLocation(jsonObject.getString("location"));
                                }
                                if (jsonObject.has("imagefile") && !jsonObject.isNull("imagefile")) {
                                    contactPerson.setHeadPortraits(jsonObject.getString("imagefile"));
                                }
                                if (jsonObject.has("gender") && !jsonObject.isNull("gender")) {
                                    // Gender is true only when the value equals "男"; any other
                                    // string gives false. ActivityApplyFriendDetail shows true as
                                    // gender_male.
                                    contactPerson.setGender(jsonObject.getString("gender").equals("男"));
                                }
                                if (jsonObject.has("tall") && !jsonObject.isNull("tall")) {
                                    contactPerson.setHeight(jsonObject.getString("tall"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ActivityApplyFriendDetail.start(ActivityAddFriend.this, contactPerson);
                            break;
                        // Any other result code does nothing on this screen.
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Created without a Looper, so it handles messages on the thread that builds the activity. The
     * Bluetooth helper created below is given this same handler, so its messages arrive here as
     * well. msg.what selects the message kind (16385, 1 or 2) and arg1 the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 当最后一次接收到事件信息时，已经调用finish了！！

            if (ActivityAddFriend.this.isFinishing() || !isActive) {
                return;
            }

            // Checked after the finishing test, so messages that arrive after onStop released the
            // reader are dropped.
            if (ActivityAddFriend.this.idCardReader == null) {
                return;
            }

            switch (msg.what) {
                case 16385:
                    // Message 16385 connects the reader with no address.
                    idCardReader.connect(null);
                    break;
                case 1:
                    switch (msg.arg1) {
                        case 0:
                            // A successful connection saves the reader's string, then immediately
                            // asks for a card read.
                            onIdCardRead((String) msg.obj);
                            idCardReader.read();
                            break;
                        case -2:
                            // A new helper is built around this handler, initialized and set to
                            // search for DeviceType.ID_CARD devices; onStop releases it.
                            bluetoothHelper = new Bluetooth2Helper(handler);
                            bluetoothHelper.init(ActivityAddFriend.this);
                            bluetoothHelper.search(DeviceType.ID_CARD, null);
                            break;
                        case -3:
                            FrameworkLog.logVerbose(ActivityCreateFriend.class.getSimpleName(), (String) msg.obj);
                            // 重试次数用完后不再连接
                            if (retryCount-- < 0) {
                                return;
                            }
                            idCardReader.connect(deviceAddress);
                            break;
                    }
                    break;
                case 2:
                    switch (msg.arg1) {
                        case 0:
                            idCardInfo = (IDInfo) msg.obj;
                            // The card id goes into the search field and the name into the field's
                            // tag, which the offline branch of lookupContact reads. The name and
                            // portrait also feed the failed-search dialog.
                            phoneEditText.setText(idCardInfo.id);
                            phoneEditText.setTag(idCardInfo.name);
                            nickname = idCardInfo.name;
                            headPortrait = idCardInfo.headPortrait;

                            FrameworkLog.logDebug(getClass().getSimpleName(), "nickname:" + nickname);
                            break;
                        default:
                            // Codes -99 and -5 each get their own toast, and every failed read,
                            // listed or not, asks for another read so that reading keeps going.
                            switch (msg.arg1) {
                                case -99:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.red_china_card));
                                    break;
                                case -5:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.china_card));
                                    break;
                            }
                            idCardReader.read();
                            break;
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Stays "" until a card is read; headPortrait stays null until then.
     */
    private String nickname = "";
    private String headPortrait;

    /**
     * Saves the reader's string under the "CVR-SCANNER" preference key and logs the successful
     * connection.
     */
    private void onIdCardRead(String readStr) {
        PreferenceStore.saveString(this, "CVR-SCANNER", readStr);
        FrameworkLog.logVerbose(getClass().getSimpleName(), "身份证读卡器连接：" + readStr + "成功!");
    }
}
