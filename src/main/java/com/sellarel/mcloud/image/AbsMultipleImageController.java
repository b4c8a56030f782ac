/*
 * Uploads a batch of images one at a time and reports progress to a MultipleImageView. upload
 * turns caller models into UploadEntity objects, startUpload queues them and shows the dialog, and
 * uploadNext compresses the head entity and hands it to the upload queue. Each result arrives as
 * an UploadEvent on the main thread. A matching success becomes a view model, is removed from the
 * head of pendingEntities and starts the next upload, while any failure clears the queue.
 * currentEntity marks the upload in flight, and reset together with the lifecycle hooks tears the
 * batch down.
 */
package com.sellarel.mcloud.image;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.rx.EmptySubscriber;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.mcloud.upload.UploadEvent;

import rx.subscriptions.CompositeSubscription;
import rx.Subscriber;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsMultipleImageController<VM, FM> implements LifecycleObserver {

	/**
	 * View models of the entities uploaded so far in this batch, in upload order; passed to the
	 * view on each success and again at the end.
	 */
	private List<VM> completedItems;

	private int successCount;
	private int totalCount;

	/**
	 * Entities not yet finished; the head is the one in flight, which is why a success removes
	 * index 0.
	 */
	private List<UploadEntity> pendingEntities;
	private UploadEntity currentEntity;

	/**
	 * Created lazily by addSubscription and discarded by reset.
	 */
	private CompositeSubscription disposables;

	protected MultipleImageContract.MultipleImageView<VM> view;
	protected Account account;

	public AbsMultipleImageController(MultipleImageContract.MultipleImageView<VM> view, Account account) {
		this.view = view;
		this.account = account;
		this.completedItems = new ArrayList<>();
		this.pendingEntities = new ArrayList<>();

		// Guarded because onViewStart registers too, and EventBus rejects a second registration of
		// the same subscriber.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(final UploadEvent event) {
		// Runs synchronously on the main thread, because both schedulers are immediate.
		// onUploadEvent sees every event, and the filter then keeps only events whose file name
		// matches currentEntity.
		rx.Observable.just(event)
				.doOnSubscribe(() -> {
					onUploadEvent(event);
				})
				.subscribeOn(rx.schedulers.Schedulers.immediate())
				.filter(uploadEvent -> {
					return currentEntity != null && TextUtils.equals(currentEntity.getFileName(), event.fileName);
				})
				.doOnCompleted(() -> {
					onUploadUpdate(event);
				})
				.doOnCompleted(() -> {
					if (pendingEntities.isEmpty()) {
						onItemsCompleted(completedItems);
					}
				})
				.observeOn(rx.schedulers.Schedulers.immediate())
				.subscribe(new Subscriber() {
					@Override
					public void onNext(Object uploadEvent) {
						handleUploadEvent((UploadEvent) uploadEvent);
					}

					public void handleUploadEvent(UploadEvent uploadEvent) {
						// 上传失败
						if (uploadEvent.status != 2) {
							// Calls this subscriber's own onError, which clears the queue, closes
							// the dialog and shows the failure notice.
							onError(new IllegalStateException("upload fail."));
							return;
						}

						// The item is built from currentEntity before it is cleared below;
						// clearing it is what lets onCompleted start the next upload.
						VM viewModel = createItem(event, currentEntity);

						completedItems.add(viewModel);
						pendingEntities.remove(0);

						view.addImage(completedItems, viewModel);

						currentEntity = null;
						successCount++;

						view.updateProgress(successCount, totalCount);
					}

					@Override
					public void onError(Throwable e) {
						pendingEntities.clear();

						if (view.isDialogShowing()) {
							view.dismissDialog();
						}

						view.showUploadFailed();
					}

					@Override
					public void onCompleted() {
						// If entities remain and none is in flight, the head is uploaded. If the
						// queue is empty and something succeeded, all items go to the view and the
						// batch resets. An event dropped while an upload is still in flight leads
						// to no action.
						if (!pendingEntities.isEmpty()) {
							if (currentEntity == null) {
								uploadNext(pendingEntities.get(0));
							}
						} else {
							if (completedItems.size() > 0) {
								view.dismissDialog();
								view.showImages(completedItems);
								reset();
							}

						}
					}
				});
	}

	protected void onUploadEvent(UploadEvent event) {

	}


	/**
	 * 确认在这一层的当前entity后，根据event（即上传成功的返回事件）和当前的entity生成Item给调用层
	 */
	protected abstract VM createItem(UploadEvent event, UploadEntity currentEntity);

	public void observeLifecycle(LifecycleOwner owner) {
		owner.getLifecycle().addObserver(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onViewStart(LifecycleOwner owner) {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if (pendingEntities != null && !pendingEntities.isEmpty() && !view.isDialogShowing()) {
			view.showProgress(successCount, totalCount);
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void onViewDestroy(LifecycleOwner owner) {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		reset();

		view = null;
		account = null;
	}

	private void uploadNext(UploadEntity entity) {
		// Returns without action when the entity has no local path or the account is gone.
		// Otherwise currentEntity is set before the async work starts, so the UploadEvent for this
		// file can match it.
		if (TextUtils.isEmpty(entity.getLocalFilePath())) {
			return;
		}

		if (account == null) {
			return;
		}

		currentEntity = entity;

		// Tracked through addSubscription so that reset can cancel compression that is still
		// running.
		Subscription subscription = prepareUpload(entity)
				.compose(SchedulerTransformer.schedulerTransformer())
				.subscribe(new EmptySubscriber() {

					@Override
					public void onNext(Object uploadEntity) {
						handleEntity((UploadEntity) uploadEntity);

					}

					public void handleEntity(UploadEntity uploadEntity) {
						super.onNext(uploadEntity);

						String localFilePath = uploadEntity.getLocalFilePath();
						if (!TextUtils.isEmpty(localFilePath)) {
							// Queued under the entity's file name, which onEventMainThread later
							// matches against currentEntity.
							UpLoadHelper.queueUpload(account, uploadEntity.getLocalFilePath(), uploadEntity.getFileName());
						} else {
							view.dismissDialog();
							view.showUploadFailed();
						}
					}

					@Override
					public void onError(Throwable e) {
						view.dismissDialog();
						view.showUploadFailed();
					}
				});

		addSubscription(subscription);
	}

	/**
	 * create a upload observable that's going to be subscripted on schedule.
	 */
	protected rx.Observable<UploadEntity> prepareUpload(UploadEntity uploadEntity) {
		// Compresses the image; a non-empty result path overwrites the entity's local path, and
		// the same entity is then emitted.
		return UpLoadHelper.compressImageAsync(uploadEntity.getLocalFilePath(),
				uploadEntity.getFileName())
				.flatMap(s -> {
					if (TextUtils.isEmpty(s)) {
						return null;
					} else {
						uploadEntity.setLocalFilePath(s);
						return rx.Observable.just(uploadEntity);
					}
				});
	}

	public void startUpload(List<UploadEntity> uploadEntities) {
		if (CollectionUtil.isEmpty(uploadEntities)) {
			return;
		}

		// A batch that is still pending is dropped first, and its work is cancelled.
		if (!pendingEntities.isEmpty()) {
			reset();
		}

		successCount = 0;
		totalCount = uploadEntities.size();

		completedItems.clear();
		pendingEntities.addAll(uploadEntities);

		if (!view.isDialogShowing()) {
			view.showProgress(successCount, totalCount);
		} else {
			view.updateProgress(successCount, totalCount);
		}

		// Only the first entity starts here; each later one is started from onEventMainThread
		// after the previous success.
		uploadNext(pendingEntities.get(0));
	}


	public void reset() {
		// Clears the counters and both lists, cancels tracked work and closes the dialog; view
		// must still be set when this runs.
		successCount = 0;
		totalCount = 0;
		currentEntity = null;
		pendingEntities.clear();
		completedItems.clear();

		if (disposables != null) {
			if (!disposables.isUnsubscribed()) {
				disposables.unsubscribe();
			}

			disposables.clear();
			disposables = null;
		}

		if (view.isDialogShowing()) {
			view.dismissDialog();
		}
	}

	protected List<UploadEntity> toEntities(List<FM> fmViewModels) {
		// Produces one entity per model, in the same order.
		List<UploadEntity> entities = new ArrayList<>();

		for (FM entity : fmViewModels) {
			entities.add(toEntity(entity));
		}

		return entities;
	}

	private UploadEntity toEntity(FM entity) {
		// The file name is set before fillEntity, so fillEntity sees it already in place.
		UploadEntity uploadEntity = new UploadEntity();
		uploadEntity.setFileName(getFileName(entity));

		fillEntity(uploadEntity, entity);

		return uploadEntity;
	}

	protected abstract String getFileName(FM entity);

	protected abstract void fillEntity(UploadEntity uploadEntity, FM entity);


	protected void onUploadUpdate(UploadEvent event) {

	}

	/**
	 * 排队中图片全部完成
	 */
	protected void onItemsCompleted(List<VM> completedItems) {

	}

	public VM convert(FM entity) {
		return null;
	}

	protected void addSubscription(Subscription subscription) {
		if (subscription == null) {
			return;
		}

		// A fresh container is needed after reset, because adding to an unsubscribed
		// CompositeSubscription cancels the new subscription at once.
		if (disposables == null || disposables.isUnsubscribed()) {
			disposables = new CompositeSubscription();
		}

		disposables.add(subscription);
	}

	public void upload(List<FM> fmViewModels) {
		// Converts the models and starts a new batch, replacing any batch still pending.
		startUpload(toEntities(fmViewModels));
	}
}
