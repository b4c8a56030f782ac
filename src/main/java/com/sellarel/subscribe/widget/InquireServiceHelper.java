/*
 * Bridges the consultation web page to native features: image and attachment picking with upload,
 * voice recording with upload, voice playback, record selection and order payment. Each JS-facing
 * method stores its BridgeCallback in a field, then hands work to a dialog, controller, uploader
 * or another activity. Results come back through EventBus subscribers (UploadEvent,
 * OrderTypeEvent) or through onActivityResult, which the host activity must forward. Those results
 * are then serialised to JSON for the stored callback. setActivity and setAccount must be called
 * before any feature method, and setOrder before OrderTypeEvent can end the page.
 */
package com.sellarel.subscribe.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.task.progress.LoadingProgress;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.cache.CacheDataDao;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.paymethod.PayManager;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.questionnaire.QuestionnaireEditActivity;
import com.sellarel.subscribe.controller.LaunchInquireServiceImageController;
import com.sellarel.subscribe.controller.ServiceOrderController;
import com.sellarel.subscribe.event.ExitEvent;
import com.sellarel.subscribe.event.RefreshEvent;
import com.sellarel.subscribe.fragment.CallHelpDialog;
import com.sellarel.subscribe.fragment.VoiceRecordDialog;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.subscribe.model.ExistCheckResult;
import com.sellarel.widget.bridge.BridgeCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Native side of the consultation page. Each BridgeCallback receives a JSON string for image
 * picks, voice recording and playback, or record selection. register must be called before upload
 * and order events are delivered, and unregister when done.
 */
public class InquireServiceHelper {
    private AppCompatActivity activity;
    private Account account;
    private Order order;
    /**
     * Set by pickImages or pickAttachments and read later when uploads finish, so the most recent
     * pick's callback gets every later upload result.
     */
    private BridgeCallback imageCallback;
    /**
     * Created lazily by initImageController and kept for the helper's lifetime; onActivityResult
     * needs it to exist when the picker returns.
     */
    private LaunchInquireServiceImageController imageController;
    private BridgeCallback voiceCallback;
    private BridgeCallback playCallback;
    private BridgeCallback recordCallback;
    /**
     * Lazily created by prepareVoicePlayer and released in unregister.
     */
    private MediaPlayer voicePlayer;
    /**
     * Duration of the last recorded clip, held from onRecordFinished until its upload event
     * arrives; cleared to 0 when that upload fails.
     */
    private long voiceLength;
    /**
     * Shown when a recording finishes and dismissed by the matching aac UploadEvent.
     */
    private CustomDialogProgress uploadProgress;

    /**
     * 存储服务器返回的图片数据
     */
    private List<ConsultSettings> imageList = new ArrayList<>();

    /**
     * 存储语音网络路径->本地路径映射，以供播放
     */

    private Map<String, String> localPathMap = new HashMap<>();

    /**
     * 设置图片模式：1-咨询图片；2-病历图片
     *
     * @see #pickImages(int, BridgeCallback)
     * @see #pickAttachments(int, BridgeCallback)
     */
    int imageMode = 1;

    /**
     * 已上传的病历附件数量
     */
    private int uploadedImageCount = 0;

    /**
     * Needed before upload and payment results can reach the subscriber methods below.
     */
    public void register() {
        EventBus.getDefault().register(this);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Also releases the voice player, so playVoice called afterwards builds a fresh MediaPlayer.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    /**
     * Gives playVoice a player in the idle state. The first call builds one and attaches listeners
     * once; later calls stop and reset the existing one so setDataSource can be called again.
     */
    private void prepareVoicePlayer() {
        if (voicePlayer == null) {
            voicePlayer = new MediaPlayer();
            voicePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // playVoice uses prepareAsync, so playback starts here once preparation
                    // finishes.
                    mediaPlayer.start();
                }
            });
            voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    PlayDoneBody body = new PlayDoneBody();
                    Gson gson = new Gson();
                    // Tells the page the clip ended with an empty body, then resets so the next
                    // playVoice can set a new source.
                    playCallback.onCallback(gson.toJson(body));
                    mediaPlayer.reset();
                }
            });
            voicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    mediaPlayer.reset();
                    // Returning false lets MediaPlayer also invoke the completion listener, so the
                    // page still gets the play-done callback after an error.
                    return false;
                }
            });

        } else {
            voicePlayer.stop();
            voicePlayer.reset();
        }
    }

    /**
     * 拉起咨询
     */
    public void openChat(String phone, String description) {
        // The cast needs the activity set through setActivity (a BaseActivity), or one given to
        // payOrder.
        CallHelpDialog.show((BaseActivity) activity, account);
    }

    Dialog loadingDialog;

    /**
     * Each call makes a new dialog and overwrites the reference, so dismissLoading only closes the
     * latest one.
     */
    private void showLoading() {
        loadingDialog = LoadingProgress.create(activity);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Exceptions are swallowed so a dismiss after the window has gone does not crash the
        // payment callback.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
           //donothings
        }
    }

    public void payOrder(final BaseActivity activity, final Order order, final OnCompleteListener callback) {
        // When isPriceValid is true the user is sent to PaymentActivity; otherwise cloud pay runs
        // right here with a loading dialog.
        if (order.isPriceValid()) {
            PaymentActivity.start(activity, order);
        } else {
            // showLoading builds its dialog from this.activity, so it is filled in when the helper
            // was never given one.
            if (this.activity == null) {
                this.activity = activity;
            }

            showLoading();

            PayManager payManager = new PayManager();
            payManager.prepareCloudPay(order);

            payManager.pay(activity, order, new OnCompleteListener() {
                @Override
                public void onComplete(int code, Object o) {
                    dismissLoading();
                    // On success the numeric order type is matched to an OrderType through
                    // getOrigin and broadcast. This helper's own OrderTypeEvent subscriber then
                    // finishes the page if it matches the order set via setOrder. Failures go to
                    // the callback, or to a toast when there is none.
                    if (code == 0) {
                        OrderTypeEvent event = new OrderTypeEvent();
                        for (Order.OrderType orderType : Order.OrderType.values()) {
                            if (orderType.getOrigin() == order.getType())
                                event.setOrderType(orderType);
                        }
                        EventBus.getDefault().post(event);
                    } else if (callback != null) {
                        callback.onComplete(code, o);
                    } else {
                        ToastUtil.show(activity, "付款失败");
                    }
                    // Runs for every outcome, so the paying activity always closes after pay
                    // reports back.
                    activity.finish();
                }
            });
        }
    }

    /**
     * Runs a first-consultation check for askType before paying. The subscription is added to the
     * activity's subscriptions.
     */
    public void checkOrderStatus(final BaseActivity activity, final Account account, final int askType, final Order order, final OnCompleteListener callback) {
        activity.addSubscription(ServiceOrderController.getFirstAskStatus(account.getAccessToken(), askType)
                .subscribe(new ProgressSubScribe<ExistCheckResult>(activity) {
                    @Override
                    public void onNext(ExistCheckResult existCheckResult) {
                        super.onNext(existCheckResult);
                        // The callback gets code 0 as soon as the check succeeds, before payment.
                        // It may be called a second time by payOrder with a failure code.
                        if (callback != null) {
                            callback.onComplete(0, null);
                        }
                        // If the check does not report the questionnaire as absent, the user is
                        // asked to fill it in instead of paying.
                        if (!existCheckResult.isAbsent()) {
                            showQuestionnaireDialog(activity, account, existCheckResult, askType);
                        } else {
                            payOrder(activity, order, callback);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callback != null) {
                            // A failed check reports code 1 and does not pay.
                            callback.onComplete(1, "网络请求错误");
                        }
                    }
                })
        );

    }

    /**
     * 显示填写首诊问卷弹框
     *
     * @param activity    Activity
     * @param account     用户信息
     * @param checkResult 校验结果
     */
    private void showQuestionnaireDialog(final BaseActivity activity, final Account account, final ExistCheckResult checkResult, int askType) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("为了让医生更好地了解您的病情，做更加精准的判断，请先填写完首诊问卷，谢谢您的配合！").setPositiveButton("填写问卷", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // messageId must parse as a decimal integer; otherwise Integer.valueOf throws
                // NumberFormatException inside the click handler.
                QuestionnaireEditActivity.start(activity, account.getAccessToken(), checkResult.getAskType(), checkResult.getAskTitle(), Integer.valueOf(checkResult.messageId), null, account);
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 录制语音
     *
     * @param callback BridgeCallback
     */
    public void startVoiceRecord(final BridgeCallback callback) {
        // The recording is uploaded as soon as it finishes, so recording is refused while offline.
        if (!NetworkUtils.isAvailable(activity)) {
            ToastUtil.show(activity, "当前网络不可用");
            return;
        }
        voiceCallback = callback;
        // The .aac extension routes the UploadEvent back to onEventMainThread(UploadEvent). For
        // example, account id 42 at time 1000 gives service-message-42-1000.aac.
        String fileName = "service-message-" + account.getId() + "-" + System.currentTimeMillis() + ".aac";
        VoiceRecordDialog recordDialog = VoiceRecordDialog.newInstance(fileName);
        recordDialog.setListener(new VoiceRecordDialog.VoiceRecordCallback() {
            @Override
            public void onRecordFinished(String path, String fileName, long duration) {
                voiceLength = duration;
                uploadProgress = new CustomDialogProgress(activity);
                uploadProgress.show();

                // The upload result arrives later as an UploadEvent.
                UpLoadHelper.queueUpload(account, path, fileName);
            }
        });
        recordDialog.show(activity.getSupportFragmentManager(), "VoiceDialogFragment");
    }

    /**
     * 播放语音
     *
     * @param url      语音URL
     * @param callback 播放完成回调
     */
    public void playVoice(String url, final BridgeCallback callback) {
        // Stops any clip already playing before the new source is set.
        prepareVoicePlayer();
        try {
            // A clip this helper uploaded is played from its local file when the url is in
            // localPathMap.
            String local = localPathMap.get(url);
            if (local != null) {
                url = local;
            }
            voicePlayer.setDataSource(url);
            voicePlayer.prepareAsync();
            // Set only after prepareAsync succeeds; if setDataSource throws, the previous callback
            // stays and only a toast is shown.
            playCallback = callback;
        } catch (Exception e) {
            ToastUtil.show(activity, "播放语音失败");
        }
    }

    /**
     * 选择图片
     *
     * @param limitCount 最大数量
     * @param callback   图片路径回调
     */
    public void pickImages(int limitCount, final BridgeCallback callback) {
        imageMode = 1;
        // A limit of 0 or less shows a toast and opens no picker.
        if (limitCount <= 0) {
            ToastUtil.show(activity, "最多上传6张附件");
        } else {
            imageCallback = callback;
            initImageController();
            ImageSelector.startMultipleSelector(activity, 0, Math.max(limitCount, 0), true);
        }

    }

    /**
     * 选择病历附件
     *
     * @param limitCount 最大数量
     * @param callback   图片路径回调
     */
    public void pickAttachments(int limitCount, final BridgeCallback callback) {
        imageMode = 2;

        if (limitCount <= 0) {
            ToastUtil.show(activity, "最多上传6张附件");
            return;
        }
        imageCallback = callback;
        initImageController();
        ImageSelector.startMultipleSelector(activity, 0, limitCount, true);
    }

    /**
     * Builds the controller only once. Its view callbacks read imageCallback and imageMode when
     * results arrive, not when it was built.
     */
    private void initImageController() {
        if (imageController != null) {
            return;
        }
        imageController = new LaunchInquireServiceImageController(new AbsImageMultipleView<ConsultSettings>(activity) {
            @Override
            public void showImages(List<ConsultSettings> list) {
                super.showImages(list);

                ImageUploadBody body = new ImageUploadBody();
                StringBuilder builder = new StringBuilder();
                // Joins the uploaded urls with commas and trims the trailing one. For example, a
                // and b give "a,b," and then "a,b".
                for (ConsultSettings settings : list) {
                    builder.append(settings.getUrl()).append(",");
                    Log.v("jsuploader", settings.getUrl());
                }
                String joinedUrls = builder.toString();
                // An empty result list sends nothing to the page.
                if (joinedUrls.isEmpty()) {
                    return;
                }
                body.imageUrls = joinedUrls.substring(0, joinedUrls.length() - 1);
                Gson gson = new Gson();
                String json = gson.toJson(body);
                imageCallback.onCallback(json);
                // Only attachment uploads (mode 2) are counted.
                if (imageMode == 2) {
                    uploadedImageCount += list.size();
                }
            }

            @Override
            public void addImage(List<ConsultSettings> results, ConsultSettings consultSettings) {
                Log.v("jsuploader", "result++++++++++");
                imageList.add(consultSettings);
                Log.v("jsuploader", "result-----------");
            }

            @Override
            protected void onDialogCancel(DialogInterface dialogInterface) {
                // Cancelling the upload dialog resets the controller so the next pick starts
                // fresh.
                if (imageController != null) {
                    imageController.reset();
                }
            }
        }, account);
    }

    /**
     * 打开记录列表
     *
     * @param callback BridgeCallback
     */
    public void openRecordList(BridgeCallback callback) {
        recordCallback = callback;

        Intent intent = new Intent();
        // Opens the record list through an implicit intent action; the result returns to
        // onActivityResult under request code 1018.
        intent.setAction("com.sellarel.mcloud.rafy.recent_record");
        intent.putExtra("target_status", 2);
        activity.startActivityForResult(intent, 1018);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OrderTypeEvent orderTypeEvent) {
        // Events for other order types, or any event before setOrder, are ignored.
        if (order == null || orderTypeEvent.orderType.getOrigin() != order.getType()) {
            return;
        }

        // Unregisters before finishing so this helper gets no further events. Refresh and exit
        // events are then posted for other screens.
        unregister();
        activity.finish();
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new ExitEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadEvent uploadEvent) {
        // Only files ending in .aac are handled here. "x.aac" yields "aac"; a name with no dot
        // yields the whole name, since lastIndexOf returns -1.
        if (TextUtils.equals("aac", uploadEvent.fileName.substring(uploadEvent.fileName.lastIndexOf('.') + 1))) {
            uploadProgress.dismiss();
            // Status 2 is success and 3 (STATUS_FAILED) is failure. Any other status still reports the url with
            // the current length.
            if (uploadEvent.status == 2) {
                // A successful upload with no recorded duration returns before the page is told
                // anything.
                if (voiceLength <= 0) {
                    return;
                }
                try {
                    // Stores the uploaded url as UTF-8 bytes in the account's cache under
                    // played_voice; a failure is only logged.
                    CacheDataDao.saveBytes(account.getId(), "played_voice", uploadEvent.url.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                localPathMap.put(uploadEvent.url, uploadEvent.filePath);

            } else if (uploadEvent.status == UploadEvent.STATUS_FAILED) {
                //上传语音失败
                voiceLength = 0;
                ToastUtil.show(activity, "语音上传失败");

            }
            // Built for success, for failure (length 0 after the reset) and for any other status.
            VoiceMessage message = new VoiceMessage();
            message.url = uploadEvent.url;
            message.duration = voiceLength;

            Gson gson = new Gson();
            voiceCallback.onCallback(gson.toJson(message));

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result is dropped for every request code.
        if (resultCode == Activity.RESULT_CANCELED) return;
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // Requires a prior pickImages or pickAttachments call, since that creates
                // imageController.
                imageController.upload(PictureSelector.obtainMultipleResult(data));
                break;
            case 6:
                if (data == null) {
                    return;
                }
                String url = data.getStringExtra("url");
                ConsultSettings settings = new ConsultSettings();
                settings.setUrl(url);
                break;
            case 1018:
                // record_id falls back to 0 when the extra is absent. The page receives the keys
                // record_id and dataid.
                int recordId = data.getIntExtra("record_id", 0);
                String dataId = data.getStringExtra("data_id");
                JSONObject json = new JSONObject();
                try {
                    json.put("record_id", recordId);
                    json.put("dataid", dataId);
                } catch (Exception e) {

                }
                String body = json.toString();

                recordCallback.onCallback(body);
        }
    }

    /**
     * Gson writes this as url and length, length being the value of voiceLength.
     */
    class VoiceMessage {
        //语音URL、语音时长
        @SerializedName("url")
        String url;
        @SerializedName("length")
        public long duration;
    }

    class PlayDoneBody {

    }

    class RemainingBody {
        //还可以上传几张图片
        @SerializedName("left")
        int remaining;
    }

    class ImageUploadBody {
        /**
         * Comma-joined urls built in showImages.
         */
        @SerializedName("images")
        String imageUrls;
    }


    class ConsultBody {

        @SerializedName("desc")
        String description;
        @SerializedName("phone")
        String phone;
    }
}
