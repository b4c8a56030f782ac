/*
 * Shows one article with its comments and lets the user favorite it, like it, like comments, post
 * comments or replies, and share it. onCreate reads the article id, wires every view in setupViews
 * and calls fetchArticle, whose response goes to bindArticle to fill the header, the toggle states
 * and the first comment page. Later pages come from loadComments on pull-up, and the page field
 * records the last comment page shown. Each network call is registered with addSubscription, and
 * the favorite and like indicators change only inside a call's success callback.
 */
package com.sellarel.cloud.information.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.jakewharton.rxbinding.view.RxView;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.information.adapter.CommentAdapter2;
import com.sellarel.cloud.information.service.InformationService;
import com.sellarel.cloud.information.dialog.CommentDialogFragment;
import com.sellarel.cloud.information.model.Triplet;
import com.sellarel.cloud.information.bean.ArticleInfo;
import com.sellarel.cloud.information.bean.CommentInfo;
import com.sellarel.cloud.information.response.CommentResponse;
import com.sellarel.cloud.information.response.InformationDetailResponse;
import com.sellarel.cloud.information.response.InformationListResponse;
import com.sellarel.cloud.information.share.InformationShare;
import com.sellarel.cloud.rx.CloudSubscriber;
import com.sellarel.cloud.share.api.ShareApiHelper;
import com.sellarel.cloud.share.api.ShareBean;
import com.sellarel.cloud.share.api.ShareParamsBuilder;
import com.sellarel.framework.task.BaseResponse;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.databinding.NewsDetailBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rx.ResultDispatchWeCenterSubscriber;
import com.sellarel.subscribe.ServiceIntroActivity;
import com.sellarel.widget.SimpleItemDecoration;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import rx.functions.Action1;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InformationDetailActivity extends BaseActivity {

	/**
	 * Stays -1 when the intent has no "id" extra. Any value below zero makes onCreate call finish.
	 */
	int articleId = -1;
	NewsDetailBinding binding;

	CommentAdapter2 commentAdapter;

	/**
	 * Number of the last comment page placed in the adapter. 0 means none is loaded, so the next
	 * pull-up asks for page 1.
	 */
	int page = 1;
	/**
	 * Filled from the article's views value in bindArticle, not from the comment list. onDestroy
	 * posts an event only when it is above zero.
	 */
	int commentCount = 0;

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Launches this screen with the article id under the "id" extra, which onCreate reads back.
	 */
	public static void start(Context context, int articleId) {
		Intent intent = new Intent(context, InformationDetailActivity.class);
		intent.putExtra("id", articleId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_information_details);

		articleId = getIntent().getIntExtra("id", -1);
		if (articleId < 0) {
			finish();
		}

		binding.commentList.setLayoutManager(new LinearLayoutManager(this));
		binding.commentList.addItemDecoration(new SimpleItemDecoration(this));

		// The web view gets the current account before bindArticle loads any URL into it.
		binding.webView.setAccount(AccountProxy.getInstance().getCurrentAccount());

		setupViews();

		// The no-network panel is shown up front, but the article is still requested. A successful
		// fetch hides the panel again in showArticle.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			binding.noNetLayout.setVisibility(View.VISIBLE);
			binding.contentLayout.setVisibility(View.GONE);
		} else {
			binding.noNetLayout.setVisibility(View.GONE);
			binding.contentLayout.setVisibility(View.VISIBLE);
		}

		fetchArticle(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (commentCount > 0) {
			// Sends articleId, the views value kept in commentCount and the number of comments now
			// in the adapter, in that order, on the default EventBus.
			EventBus.getDefault().post(new Triplet(articleId, commentCount, commentAdapter.getItemCount()));
		}
	}

	private void setupViews() {
		binding.toolBar.actionbarTitle.setText("文章详情");

		binding.toolBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
		binding.toolBar.actionbarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		binding.toolBar.actionbarRight.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
		binding.toolBar.actionbarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareArticle();
			}
		});

		// Pull-down only ends the refresh. Pull-up asks for the page after the last one loaded:
		// with page 1 shown, it requests page 2.
		binding.refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadComments(page + 1);
			}
		});
		binding.refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		addSubscription(RxView.clicks(binding.favoriteIcon).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				// The icon's selected state is the only record of whether the article is
				// favorited. bindArticle sets it from the server, and the favorite callbacks
				// change it.
				if (binding.favoriteIcon.isSelected()) {
					unfavoriteArticle();
				} else {
					favoriteArticle();
				}
			}
		}));

		addSubscription(RxView.clicks(binding.zanIcon).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				// A like cannot be withdrawn here. A selected icon ignores the click; otherwise
				// value "1" is sent for the article.
				if (binding.zanIcon.isSelected()) {
					return;
				} else {
					dispatchActionResult("article", articleId, "1");
				}
			}
		}));

		addSubscription(RxView.clicks(binding.commentText).subscribe(new Action1<Void>() {
			@Override
			public void call(Void aVoid) {
				CommentDialogFragment commentDialog = CommentDialogFragment.newInformationInstance(articleId);
				commentDialog.setOnCommentListener(new CommentDialogFragment.OnCommentSubmitListener() {
					@Override
					public void onCommentSubmitted(CommentDialogFragment fragment, Integer itemId, String content) {
						// A top-level comment sends the dialog's item id as the comment target,
						// with no reply id and no at-user id.
						publishComment(itemId, null, content, null);
						fragment.dismiss();
					}
				});
				commentDialog.show(getSupportFragmentManager(), "information");
			}
		}));

		commentAdapter = new CommentAdapter2();
		commentAdapter.setOnCommentClickListener(new CommentAdapter2.CommentClickListener() {
			@Override
			public void onCommentClick(final CommentInfo comment) {
				CommentDialogFragment commentDialog = CommentDialogFragment.newReplyInstance(comment);
				commentDialog.setOnReplyListener(new CommentDialogFragment.OnReplySubmitListener() {
					@Override
					public void onReplySubmitted(CommentDialogFragment fragment, Integer itemId, String content, Integer reply) {
						// For a reply, the article id is the target, the dialog's item id goes
						// into the replyId parameter and its reply value goes into atUid.
						publishComment(articleId, itemId, content, reply);
						fragment.dismiss();
					}
				});
				commentDialog.show(getSupportFragmentManager(), "comment");
			}
		});
		commentAdapter.setOnReplyClickListener(new CommentAdapter2.ReplyClickListener() {

			@Override
			public void onReplyClick(CommentInfo comment) {
				// This callback votes on the clicked comment with value "1". On success, the
				// adapter marks that comment liked.
				dispatchActionResult("comment", comment.getCommentId(), "1");
			}
		});
		binding.commentList.setLayoutManager(new LinearLayoutManager(this));
		binding.commentList.setAdapter(commentAdapter);

		binding.reloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying reloads the article with no page argument, the same call onCreate
				// makes.
				fetchArticle(null);
			}
		});
	}

	private void fetchArticle(final Integer page) {
		// The access token is sent with an "mCloud " prefix. The page argument is passed as given,
		// and both callers pass null.
		addSubscription(InformationService.getArticle(
				"mCloud " + AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				articleId,
				page
		).subscribe(new ResultDispatchWeCenterSubscriber(
				this,
				new CustomDialogProgress(this, "请稍候……")
		) {
			@Override
			public void onNext(Object response) {
				showArticle((InformationDetailResponse) response);
			}

			public void showArticle(InformationDetailResponse response) {
				binding.noNetLayout.setVisibility(View.GONE);
				binding.contentLayout.setVisibility(View.VISIBLE);

				bindArticle(response);
			}

			@Override
			public boolean isErrorHandled(int error) {
				// Error code -10 closes the screen. The error still goes to the parent class,
				// which decides whether it counts as handled.
				if (error == -10) {
					InformationDetailActivity.this.finish();
				}
				return super.isErrorHandled(error);
			}
		}));
	}

	private void bindArticle(final InformationDetailResponse response) {

		final ArticleInfo article = response.getRsm().getArticleInfo();

		binding.titleText.setText(article.getTitle());
		binding.webView.loadUrl(article.getUrl());
		// addTime is in seconds. Multiplying by 1000L makes the product a long, so 1,500,000,000
		// becomes 1,500,000,000,000 milliseconds without int overflow.
		binding.timeText.setText(dateFormat.format(new Date(article.getAddTime() * 1000L)));
		binding.sourceText.setText(article.getServiceName() == null ? "" : article.getServiceName());

		binding.sourceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int serviceId = article.getServiceId();
				// Only a positive service id opens the service introduction. A zero or negative id
				// makes the tap do nothing.
				if (serviceId > 0) {
					ServiceIntroActivity.start(v.getContext(), AccountProxy.getInstance().getCurrentAccount(), serviceId);
				}
			}
		});

		commentCount = response.getRsm().getArticleInfo().getViews();

		// Any positive isFavorite value counts as favorited, and both the icon state and the label
		// follow it.
		binding.favoriteIcon.setSelected(article.getIsFavorite() > 0);
		if (article.getIsFavorite() > 0) {
			binding.favoriteText.setText("已收藏");
		} else {
			binding.favoriteText.setText("收藏");
		}

		binding.zanIcon.setSelected(article.getIsVote() > 0);
		// The vote count is written as plain digits, which dispatchActionResult later parses back
		// to adjust it.
		binding.zanCountText.setText("" + article.getVotes());

		List<CommentInfo> comments = response.getRsm().getComments();
		// After an empty first load the page field is 0, so the next pull-up requests page 1. A
		// non-empty list counts as page 1 already shown.
		if (comments == null || comments.isEmpty()) {
			binding.commentList.setVisibility(View.GONE);
			binding.commentEmptyText.setVisibility(View.VISIBLE);

			page = 0;
		} else {
			binding.commentList.setVisibility(View.VISIBLE);
			binding.commentEmptyText.setVisibility(View.GONE);

			commentAdapter.setComments(comments);

			page = 1;
		}
	}

	/**
	 * The parameter page shadows the field, so the callback reads the requested page as page and
	 * the stored one as InformationDetailActivity.this.page.
	 */
	private void loadComments(final Integer page) {
		addSubscription(InformationService.getArticleComments(
				"mCloud " + AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				articleId,
				page
		).subscribe(new ResultDispatchWeCenterSubscriber(this) {
			@Override
			public void onNext(Object response) {
				showComments((InformationListResponse) response);
			}

			public void showComments(InformationListResponse response) {
				if (response.getRsm() != null) {
					List<CommentInfo> comments = response.getRsm().getRows();
					// An empty later page keeps the current list visible and leaves the page field
					// unchanged, so the next pull-up asks for the same page again. An empty first
					// page shows the empty text instead.
					if (comments == null || comments.isEmpty()) {
						ToastUtil.show(InformationDetailActivity.this, "无更多评论");
						if (page == 1) {
							binding.commentList.setVisibility(View.GONE);
							binding.commentEmptyText.setVisibility(View.VISIBLE);
						} else {
							binding.commentList.setVisibility(View.VISIBLE);
							binding.commentEmptyText.setVisibility(View.GONE);
						}
						binding.refreshLayout.onRefreshComplete();
					} else {
						binding.commentList.setVisibility(View.VISIBLE);
						binding.commentEmptyText.setVisibility(View.GONE);
						// Page 1 replaces the list and resets the counter to 0 so that the
						// increment below makes it 1. Later pages append: with 1 stored, loading
						// page 2 leaves 2 stored.
						if (page == 1) {
							InformationDetailActivity.this.page = 0;
							commentAdapter.setComments(comments);
						} else {
							commentAdapter.addComments(comments);
						}
						InformationDetailActivity.this.page++;
						binding.refreshLayout.onRefreshComplete();
					}
				} else {
					// A missing rsm is treated as no comments at all, whatever page was requested.
					ToastUtil.show(InformationDetailActivity.this, "无更多评论");
					binding.commentList.setVisibility(View.GONE);
					binding.commentEmptyText.setVisibility(View.VISIBLE);
					binding.refreshLayout.onRefreshComplete();
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// Ending the refresh here stops the pull-up indicator from staying active after a
				// failed request.
				binding.refreshLayout.onRefreshComplete();
			}
		}));
	}

	/**
	 * Votes on an article or a comment. type picks which one, itemId is sent as text, and the
	 * success handler updates the matching view.
	 */
	private void dispatchActionResult(final String type, final Integer itemId, final String value) {
		addSubscription(InformationService.voteArticle(
				"mCloud " + AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				type,
				"" + itemId,
				value
		).subscribe(new ResultDispatchWeCenterSubscriber(this, new CustomDialogProgress(this)) {
			@Override
			public void onNext(Object response) {
				handleResult((BaseResponse) response);
			}

			public void handleResult(BaseResponse response) {
				switch (type) {
					case "article":
						// Only value "1" counts as a like. With "1" a label of "12" becomes "13";
						// with any other value the icon is deselected and "12" becomes "11".
						boolean isLike = TextUtils.equals("1", value);

						binding.zanIcon.setSelected(isLike);

						// The count is parsed back from the label text set in bindArticle, so that
						// text must stay a plain integer.
						int count = Integer.valueOf(binding.zanCountText.getText().toString().trim());
						binding.zanCountText.setText("" + (isLike ? (count + 1) : (count - 1)));
						break;

					case "comment":
						// For a comment vote, the adapter is told which comment id to mark. No
						// count changes here.
						commentAdapter.markLiked(itemId);
						break;
				}
			}
		}));
	}

	/**
	 * Adds the article to favorites with type "article" and no tag. The icon and label switch to
	 * favorited only after success.
	 */
	private void favoriteArticle() {
		addSubscription(InformationService.updateFavoriteTag(
				"mCloud " + AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				"" + articleId,
				"article",
				null
		).subscribe(new ResultDispatchWeCenterSubscriber(
				this,
				new CustomDialogProgress(this)
		) {
			@Override
			public void onNext(Object response) {
				onFavorited((BaseResponse) response);
			}

			public void onFavorited(BaseResponse response) {
				binding.favoriteIcon.setSelected(true);
				binding.favoriteText.setText("已收藏");

				ToastUtil.show(InformationDetailActivity.this, "收藏成功！");
			}
		}));
	}

	/**
	 * Mirror of favoriteArticle: it removes the favorite and switches the icon and label back on
	 * success.
	 */
	private void unfavoriteArticle() {
		addSubscription(InformationService.deleteFavoriteTag(
				"mCloud " + AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				"" + articleId,
				"article",
				null
		).subscribe(new ResultDispatchWeCenterSubscriber(
				this,
				new CustomDialogProgress(this)
		) {
			@Override
			public void onNext(Object response) {
				onUnfavorited((BaseResponse) response);
			}

			public void onUnfavorited(BaseResponse response) {
				binding.favoriteIcon.setSelected(false);
				binding.favoriteText.setText("收藏");

				ToastUtil.show(InformationDetailActivity.this, "取消收藏成功！");
			}
		}));
	}

	/**
	 * Posts a comment or a reply. On success the first comment page is reloaded, which replaces
	 * the adapter contents and resets the page counter to 1 when rows come back.
	 */
	private void publishComment(final Integer itemId, final Integer replyId, String content, Integer atUid) {
		addSubscription(InformationService.saveComment(
				"mCloud " + AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				itemId,
				replyId,
				content,
				atUid
		).subscribe(new ResultDispatchWeCenterSubscriber(
				this,
				new CustomDialogProgress(this, "正在发表，请稍候……")
		) {
			@Override
			public void onNext(Object response) {
				handlePublished((CommentResponse) response);
			}

			public void handlePublished(CommentResponse response) {
				loadComments(1);
			}
		}));
	}

	private void shareArticle() {
		addSubscription(ShareApiHelper
				.recordShare(ShareParamsBuilder.create()
						.setAccessToken(AccountProxy.getInstance().getCurrentAccount().getAccessToken())
						.setType("article")
						.setArticleId(articleId)
						.build())
				.subscribe(new CloudSubscriber(this) {
					@Override
					public void onNext(Object response) {
						openShare((ShareBean) response);
					}

					// Copies the server's share text and URL into a ShareInfo with this article's
					// id. It stores that object in TemporaryData under the ShareInfo class name,
					// then runs InformationShare for this activity.
					public void openShare(ShareBean shareBean) {
						InformationShare.ShareInfo shareInfo = new InformationShare.ShareInfo();
						shareInfo.content = shareBean.content;
						shareInfo.title = shareBean.title;
						shareInfo.subtitle = shareBean.subtitle;
						shareInfo.id = articleId;
						shareInfo.url = shareBean.url;

						String key = InformationShare.ShareInfo.class.getName();
						TemporaryData.save(key, shareInfo);

						new InformationShare(InformationDetailActivity.this).execute();
					}
				}));
	}
}
