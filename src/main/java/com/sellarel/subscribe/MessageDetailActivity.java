/*
 * Shows one service message and lets the user reply to it with text, up to three images or a
 * recorded voice clip. The activity starts either with a full Message2 or with only a message id,
 * in which case it queries the order first and renders it when the query returns. Message type 11
 * gets a web-only layout with a FoodWebFragment; every other type gets MessageDetailFragment plus
 * a send bar. Replies go through submitReply, which posts to ServiceOrderController and then
 * clears the images and reloads the fragment. EventBus, registered in onStart and unregistered in
 * onDestroy, delivers voice upload results, replies from other screens and the share trigger.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.event.QuestionnaireSavedEvent;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.cache.CacheDataDao;
import com.sellarel.mcloud.event.CodeEvent;
import com.sellarel.mcloud.event.OrderTypeEvent;
import com.sellarel.mcloud.event.ServiceMessage;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.subscribe.controller.MessageDetailImageController;
import com.sellarel.subscribe.controller.ServiceOrderController;
import com.sellarel.subscribe.databinding.ServiceCommentBinding;
import com.sellarel.subscribe.databinding.TitleBarBinding;
import com.sellarel.subscribe.fragment.FoodWebFragment;
import com.sellarel.subscribe.fragment.VoiceRecordDialog;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.model.VoiceMessage;
import com.sellarel.subscribe.model.WarnShareRequest;
import com.sellarel.subscribe.model.WarnShareResult;
import com.sellarel.subscribe.widget.SendMenuBar2;

import io.reactivex.ObservableOnSubscribe;

import rx.Subscriber;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own listener for the back button and for the send bar's reply, record and flower
 * callbacks, so SendMenuBar2 calls straight into sendReply, onRecordRequested and
 * openPresentFlower.
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener, SendMenuBar2.ReplyListener,
		SendMenuBar2.RecordListener, SendMenuBar2.FlowerListener {

	/**
	 * Binding of the standard layout, inflated in onCreate before the message type is known; the
	 * send bar and comment views used by the handlers below come from it.
	 */
	private ServiceCommentBinding binding;
	private TitleBarBinding webBinding;

	/**
	 * Created in the record callback each time a clip finishes and dismissed by the upload event
	 * for an aac file, so it is null until the first recording.
	 */
	CustomDialogProgress voiceProgress;

	/**
	 * Set only for the web-only message; while set, the back button calls its onReady instead of
	 * finishing the activity.
	 */
	private BaseFragment currentFragment;

	private Account account;

	/**
	 * Comes from the intent or from loadMessage; most handlers dereference it without a check, so
	 * they rely on it having been set first.
	 */
	private Message2 message;
	private CustomDialogProgress progressDialog;
	/**
	 * Read from the intent only in the non-web branch of showMessage (-1 if the extra is absent, 0
	 * before that runs); passed on with each reply and to the flower screen.
	 */
	private int serviceGroupId;
	/**
	 * Filled only when no message extra was given; it must be positive or onCreate finishes.
	 */
	private int messageId;

	VoiceRecordDialog voiceDialog;

	/**
	 * Passes the whole message, so onCreate renders it at once without a network query.
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this activity.
	 */
	public static void start(Context context, Account account, int serviceGroupId, Message2 message) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		intent.putExtra("Account:current_account", (Serializable) account);
		intent.putExtra("key:message", message);
		intent.putExtra("key:service_group_id", serviceGroupId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Passes only the id, which makes onCreate load the message through ServiceOrderController
	 * before anything is shown.
	 */
	public static void startWithTitle(Context context, Account account, int serviceGroupId, int messageId, String title) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		intent.putExtra("Account:current_account", (Serializable) account);
		intent.putExtra("key:message_id", messageId);
		intent.putExtra("key:title", title);
		intent.putExtra("key:service_group_id", serviceGroupId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Empty or null content is ignored, so the subtitle already on screen is kept.
	 */
	protected void showSubtitle(String content) {
		if (TextUtils.isEmpty(content))
			return;
		binding.setSubtitle(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The account is read before any layout work because loadMessage and showMessage both need
		// its token.
		account = (Account) getIntent().getSerializableExtra("Account:current_account");

		binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_message_detail);
		binding.actionbarLeft.setOnClickListener(this);
		binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
		binding.actionbarRight.setOnClickListener(this);

		if (message == null) {
			if (getIntent().hasExtra("key:message")) {
				message = (Message2) getIntent().getSerializableExtra("key:message");
			}
		}
		// A message extra takes priority; otherwise the id decides, e.g. a missing id gives -1,
		// which finishes the activity before the disposables exist.
		if (message != null) {
			showMessage();
		} else {
			messageId = getIntent().getIntExtra("key:message_id", -1);
			if (messageId <= 0) {
				finish();
				return;
			} else {
				loadMessage(messageId);
			}
		}

		// Only the share handler adds to this set; the other subscriptions go through
		// addSubscription.
		disposables = new io.reactivex.disposables.CompositeDisposable();
	}


	/**
	 * Called either directly from onCreate or from the load callback once the queried message
	 * arrives.
	 */
	private void showMessage() {
		if (message.getMsgType() == 11) {
			// setContentView replaces the whole content view, so the views reached through binding
			// are no longer on screen in this branch.
			webBinding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_message_detail_only_web);
			webBinding.setTitle(message == null ? "" : message.getTypeName());
			webBinding.actionbarLeft.setOnClickListener(this);
			webBinding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
			showWebMessage();
		} else {
			initMenuBar();

			// serviceGroupId is read only here, so in the web-only branch it stays at its default
			// 0.
			serviceGroupId = getIntent() != null ? getIntent().getIntExtra("key:service_group_id", -1) : -1;
			// The send bar is hidden for the listed message types and for any closed message; all
			// other open messages can be replied to.
			binding.sendMenuBar.setVisibility((message.getMsgType() == 3
					|| message.getMsgType() == 17
					|| message.getMsgType() == 7
					|| message.getMsgType() == 13
					|| message.getMsgType() == 9
					|| message.isClosed()
					|| message.getMsgType() == 19 ? View.GONE : View.VISIBLE));
			binding.setServiceModel(message);
			binding.setSubtitle(message == null ? "" : message.getTypeName());
			// The countdown is shown only for an open type-8 message with time left, e.g. leftTime
			// 120 on an open type-8 message turns it on, and leftTime 0 turns it off.
			boolean showcounting = message != null && !message.isClosed() && message.getLeftTime() > 0 &&
					message.getMsgType() == 8;
			// refreshMessageFragment later finds this fragment again by the same container id.
			replaceFragment(R.id.fragment_message_detail, MessageDetailFragment.newInstance(account, message, serviceGroupId).setCountingDown(showcounting));
			initImageController();
		}
	}

	/**
	 * Connects the image controller to the send bar: cancelling the picker dialog resets the
	 * controller, and each uploaded image is appended to the bar through addImage.
	 */
	private void initImageController() {
		imageController = new MessageDetailImageController(new AbsImageMultipleView<ConsultSettings>(this) {

			@Override
			protected void onDialogCancel(DialogInterface dialog) {
				if (imageController != null) {
					imageController.reset();
				}
			}

			@Override
			public void addImage(List<ConsultSettings> absImages, ConsultSettings image) {
				binding.sendMenuBar.addImage(image);
			}
		}, account);
		imageController.observeLifecycle(this);

		shareProgress = new CustomDialogProgress(this, getString(R.string.warn_share_progressing));
	}

	private AbsMultipleImageController<ConsultSettings, LocalMedia> imageController;

	private void initMenuBar() {
		binding.sendMenuBar.setFlowerListener(this);
		binding.sendMenuBar.setReplyListener(this);

		// 添加、删除、预览图片
		binding.sendMenuBar.setImageClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null tag marks the add button; a ConsultSettings tag marks a thumbnail already
				// in the bar, which opens a preview.
				Object object = v.getTag();
				if (object == null) {
					// Three images is the limit; with one already attached the selector is opened
					// for 3 - 1 = 2 more, and Math.max keeps the count from going negative.
					if (binding.sendMenuBar.getImageCount() >= 3) {
						ToastUtil.show(
								MessageDetailActivity.this,
								getString(R.string.picture_over_flow_fail,
										Integer.valueOf(3)));
						return;
					}
					ImageSelector.startMultipleSelector(
							MessageDetailActivity.this, 0,
							Math.max(0, 3 - binding.sendMenuBar.getImageCount()),
							true);
				} else if (object instanceof ConsultSettings) {
					ConsultSettings settings = (ConsultSettings) object;

					// The preview gets the tapped url, every url in the bar and the "del" flag;
					// request code 6 returns to onActivityResult, which adds the returned url as
					// an image.
					Intent intent = new Intent();
					intent.setAction("com.sellarel.mcloud.show_pic");
					intent.putExtra("url", settings.getUrl());
					intent.putStringArrayListExtra("img_url_list",
							binding.sendMenuBar.getImagePaths());
					intent.putExtra("del", "Y");
					startActivityForResult(intent, 6);
				}
			}
		});

		binding.sendMenuBar.setRecordListener(this);

		// Click streams from RxBinding drive the flower and comment buttons; each subscription is
		// handed to addSubscription.
		addSubscription(com.jakewharton.rxbinding.view.RxView.clicks(binding.llSamdFlower).subscribe(new rx.functions.Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				openPresentFlower();
			}
		}));

		addSubscription(com.jakewharton.rxbinding.view.RxView.clicks(binding.llSamdComment).subscribe(new rx.functions.Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				Intent goToComment = new Intent(MessageDetailActivity.this, CommentActivity.class);
				goToComment.putExtra("Account:current_account", (Serializable) account);
				goToComment.putExtra("key_message_id", message.getMessageId());
				goToComment.putExtra("key_msg_commented", message.isCommented());
				// Request code 3 comes back to onActivityResult, which marks the message as
				// commented and updates the comment label.
				startActivityForResult(goToComment, 3);
			}
		}));
	}


	private void showWebMessage() {
		// The account is read again from the intent rather than from the field.
		currentFragment = FoodWebFragment.newInstance(((Account) getIntent().getSerializableExtra("Account:current_account")), message);
		replaceFragment(R.id.fragment_message_detail, currentFragment);
	}

	private void replaceFragment(int content, BaseFragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(content, fragment).commit();
	}

	private io.reactivex.disposables.CompositeDisposable disposables;

	private void loadMessage(int messageId) {
		// ProgressSubScribe shows a waiting dialog; onNext casts the result to Message2, stores it
		// in the field and then renders it through showMessage.
		addSubscription(ServiceOrderController.queryOrder(account.getAccessToken(), messageId)
				.subscribe(new ProgressSubScribe(this, "请稍候……") {
					@Override
					public void onNext(Object result) {
						onMessageLoaded((Message2) result);
					}

					public void onMessageLoaded(Message2 message) {
						MessageDetailActivity.this.message = message;
						showMessage();
					}
				}));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so registration is guarded to avoid
		// registering twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the selector's current file path across process death; with no path the state is
		// saved unchanged.
		String path = ImageSelector.getCurrentPath();
		if (TextUtils.isEmpty(path)) {
			super.onSaveInstanceState(outState);
			return;
		}
		outState.putString("upPath", path);
		super.onSaveInstanceState(outState);
	}

	private String upPath = "";

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the path saved by onSaveInstanceState into upPath.
		upPath = savedInstanceState.getString("upPath");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// The back button's id is resolved by name through ResourceUtil rather than through R.
		if (v.getId() == ResourceUtil.getId(getBaseContext(), "actionbar_left")) {
			if (currentFragment != null) {
				currentFragment.onReady();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate may finish before the disposables are created
		if (disposables != null) {
			disposables.dispose();
		}
		EventBus.getDefault().unregister(this);
	}

	private void refreshMessageFragment() {
		// Assumes the container holds a MessageDetailFragment, which is what the non-web branch of
		// showMessage puts there.
		MessageDetailFragment fragment = (MessageDetailFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_message_detail);
		fragment.reloadOrder();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UploadEvent event) {
		if (binding == null) {
			return;
		}
		if (event == null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			return;
		}
		String type = event.filePath.substring(event.filePath.lastIndexOf('.') + 1);
		if (TextUtils.equals("aac", type)) {
			voiceProgress.dismiss();
			if (event.status == 2) {
				// voiceStartTime holds the duration from the record callback; zero means no
				// recording is pending, so nothing is sent.
				if (voiceStartTime <= 0) {
					return;
				}
				VoiceMessage voice = new VoiceMessage(event.url, voiceStartTime);

				// 保存到本地
				try {
					// Stores the uploaded url as UTF-8 bytes under "played_voice" for this
					// account.
					CacheDataDao.save(account.getId(), "played_voice", event.url.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// submitReply forwards its last four arguments to submitOrder in order; the voice
				// path sends a one-element JSON array of VoiceMessage as the seventh argument and
				// leaves the others null.
				List<VoiceMessage> list = new ArrayList<>();
				list.add(voice);
				submitReply(account.getAccessToken(), serviceGroupId, message.getMessageId(), null, null, null, new Gson().toJson(list));
			} else if (event.status == -1) {
				voiceStartTime = 0;
				ToastUtil.show(this, "语音上传失败");
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ServiceMessage serviceMessage) {
		if (serviceMessage == null || message == null) {
			return;
		}
		if (serviceMessage.isServiceReply()) {
			if (serviceMessage.getMessageId() != message.getMessageId()) {
				if (serviceMessage.getCallback() != null) {
					serviceMessage.getCallback().onComplete(0, null);
				}
				return;
			} else {
				refreshMessageFragment();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final CodeEvent event) {
		// Any code other than 1 closes the progress dialog, and so does a null event; code 1
		// leaves it open.
		if (progressDialog == null) {
			return;
		}
		if (event == null) {
			progressDialog.dismiss();
			return;
		}
		if (event.code != 1) {
			progressDialog.dismiss();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(QuestionnaireSavedEvent event) {
		// Marks the message closed locally; nothing here redraws the send bar.
		message.setClosed(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are dropped for every request code, including the image preview.
		if (resultCode == BaseActivity.RESULT_CANCELED) {
			return;
		}
		String url;
		switch (requestCode) {
			case PictureConfig.CHOOSE_REQUEST:
				// The picked media go to the image controller, whose upload later reaches the send
				// bar through addImage in initImageController.
				imageController.upload(PictureSelector.obtainMultipleResult(data));
				break;
			case 3:
				if (message != null) {
					message.setCommented(true);
				}
				binding.commentText.setText(R.string.commented);
				binding.commentText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.service_ic_evaluate_done, 0, 0, 0);
				break;
			case 4:
				// Request code 4 sends the returned reason as a text reply, prefixed with the
				// my_reason_to_doctor string.
				String reason = data.getStringExtra("reason");
				sendReply(getResources().getString(R.string.my_reason_to_doctor) + reason, null);
				break;
			case 6:
				if (data == null) {
					return;
				}
				url = data.getStringExtra("url");

				// 添加图片
				ConsultSettings image = new ConsultSettings();
				image.setUrl(url);
				binding.sendMenuBar.addImage(image);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void sendReply(String content, List<ConsultSettings> images) {
		// A reply needs text, at least one image, or both.
		if (TextUtils.isEmpty(content) && (images == null || images.isEmpty())) {
			ToastUtil.show(this, "请先上传图片或者添加回复语");
			return;
		}
		String url = "";
		if (images != null) {
			int size = images.size();
			// Image urls are joined in reverse order and empty urls are skipped, e.g. images a, b
			// and c give "c,b,a" once the trailing comma is cut off.
			for (int i = size - 1; i >= 0; i--) {
				ConsultSettings image = images.get(i);
				String u = image.getUrl();
				if (!TextUtils.isEmpty(u)) {
					url += u + ",";
				}
			}
			if (!TextUtils.isEmpty(url)) {
				url = url.substring(0, url.length() - 1);
			}
		}
		// The text goes fifth and the joined urls sixth in the submitReply call.
		submitReply(account.getAccessToken(), serviceGroupId, message.getMessageId(),
				null, content, url, null);
	}

	private void submitReply(String accessToken, int serviceGroupId, int messageId, String audio, String image,
							 String video, String text) {

		addSubscription(ServiceOrderController.submitOrder(accessToken, serviceGroupId, messageId, audio, image, video, text)
				.subscribe(new ProgressSubScribe(this) {
					@Override
					public void onNext(Object result) {
						onSubmitted((TaskResult) result);
					}

					// After the base onNext runs, the attached images are cleared and the fragment
					// reloads so the new reply shows up.
					public void onSubmitted(TaskResult taskResult) {
						super.onNext(taskResult);
						binding.sendMenuBar.clearImages();
						refreshMessageFragment();
					}
				}));
	}

	//显示礼物
	@Override
	public void openPresentFlower() {
		// Opens the flower screen for this message and service group without expecting a result.
		Intent intent = new Intent(this, PresentFlowerActivity.class);
		intent.putExtra("key_message_id", message.getMessageId());
		intent.putExtra("key_service_id", serviceGroupId);
		intent.putExtra("Account:current_account", (Serializable) account);
		startActivity(intent);
	}

	@Override
	public void onRecordRequested() {
		startRecording();
	}

	/**
	 * Set to the clip duration when recording finishes and reset to 0 when the upload fails.
	 */
	long voiceStartTime = 0;

	// 录音
	private void startRecording() {
		// Recording is refused without a network, since each clip is uploaded as soon as it
		// finishes.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtil.show(this, "当前网络不可用");
			return;
		}
		// Any earlier dialog is dismissed first so only one recorder is open at a time.
		if (voiceDialog != null) {
			voiceDialog.dismiss();
			voiceDialog = null;
		}
		// The file name combines the account id and the current time, and its .aac extension is
		// what the upload event handler checks for.
		voiceDialog = VoiceRecordDialog.newInstance(
				"service-message-" + account.getId() + "-" + System.currentTimeMillis() + ".aac");
		voiceDialog.setListener(new VoiceRecordDialog.VoiceRecordCallback() {
			@Override
			public void onRecordFinished(String url, String fileName, long duration) {
				// 上传录制语音
				MessageDetailActivity.this.voiceStartTime = duration;
				voiceProgress = new CustomDialogProgress(MessageDetailActivity.this);
				voiceProgress.show();
				// The result of this queued upload arrives later as an UploadEvent handled in
				// onEventMainThread.
				UpLoadHelper.queueUpload(account, url, fileName);
			}
		});
		voiceDialog.show(getSupportFragmentManager(), "VoiceDialogFragment");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainThreadEvent(OrderTypeEvent orderTypeEventEvent) {
		// Runs only after a ServiceHolder event has stored a service; it opens ServiceMainActivity
		// for it, clears the field so the service is used once, and finishes.
		if (serviceInfo != null) {
			ServiceMainActivity.start((Context) this, account, serviceInfo, 1);
			serviceInfo = null;
			finish();
		}
	}

	private ServiceInfo serviceInfo;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainThreadEvent(ServiceHolder serviceHolder) {
		// Only stores the service; the switch waits for a later OrderTypeEvent.
		serviceInfo = serviceHolder.getService();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMianThreadEvent(ServicePlaceholder placeholder) {
		// Builds a WarnShareRequest from the message data, sends it with getRecordShareUrl and handles the
		// WarnShareResult below. shareProgress exists only when initImageController has run.
		disposables.add(io.reactivex.Observable.fromCallable(new Callable<WarnShareRequest>() {
			@Override
			public WarnShareRequest call() throws Exception {
				shareProgress.show();
				return WarnShareRequest.COMPANION.parse(account.getAccessToken(), message.getData());
			}
	    }).flatMap(new io.reactivex.functions.Function<WarnShareRequest, io.reactivex.ObservableSource<WarnShareResult>>() {
			@Override
			public io.reactivex.ObservableSource<WarnShareResult> apply(final WarnShareRequest request) throws Exception {
				return io.reactivex.Observable.create(new ObservableOnSubscribe<WarnShareResult>() {
					@Override
					public void subscribe(final io.reactivex.ObservableEmitter<WarnShareResult> e) throws Exception {
						// Adapts the RxJava 1 result of getRecordShareUrl into an RxJava 2
						// emitter, passing each result, completion and error through; it runs on
						// the io scheduler and its results are delivered on the main thread.
						ServiceOrderController.getRecordShareUrl(request).subscribe(new Subscriber<WarnShareResult>() {
							@Override
							public void onNext(WarnShareResult result) {
								e.onNext(result);
							}

							@Override
							public void onCompleted() {
								e.onComplete();
							}

							@Override
							public void onError(Throwable e1) {
								e.onError(e1);
							}
						});
					}
				}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
			}
		}).doFinally(new io.reactivex.functions.Action() {
			@Override
			public void run() throws Exception {
				// doFinally closes the dialog whether the chain succeeds, fails or is disposed in
				// onDestroy.
				shareProgress.dismiss();
			}
		}).subscribe(new io.reactivex.functions.Consumer<WarnShareResult>() {
			@Override
			public void accept(WarnShareResult result) throws Exception {
				// A non-zero error code is reported to the user; 10001 maps to the network error
				// text and every other code to the generic share error.
				if (result.getErrorCode() != 0) {
					if (result.getErrorCode() == 10001) {
						ToastUtil.show(MessageDetailActivity.this, R.string.error_net_connect);
					} else {
						ToastUtil.show(MessageDetailActivity.this, getString(R.string.warn_share_error));
					}
				} else {
					if (account != null) {
						// On success the result and account are packed into a Bundle for
						// ServiceActivity; without an account the error is only logged.
						Bundle bundle = WarnShareResult.COMPANION.toBundle(account, result);
						ServiceActivity.start(MessageDetailActivity.this, bundle);
					} else {
						FrameworkLog.logError(MessageDetailActivity.class.getSimpleName(), "account was null!");
					}
				}
			}
		}, new io.reactivex.functions.Consumer<Throwable>() {
			@Override
			public void accept(Throwable e) throws Exception {
				ToastUtil.show(MessageDetailActivity.this, getString(R.string.warn_share_error));
			}
		}));
	}

	private CustomDialogProgress shareProgress;
}
