/*
 * Shows one doctor-talk notice with its text, likes, attachments, comments and replies. start
 * packs the account, service id, notice id and a list flag into the intent. onCreate sets up three
 * lists (comments, horizontal images, voices), reads those extras and calls loadDetail. loadDetail
 * fetches the notice, hands it to bindDetail, which shows the section for the notice's type (1
 * images, 2 article, 4 schedule, 5 linked article, 6 voices), then posts a NoticeEvent. Commenting
 * and liking each make a server call and then call loadDetail again, so the whole screen is
 * rebound from fresh data.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.ImageLoader;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.adapter.ImageAdapter;
import com.sellarel.subscribe.adapter.VoiceAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.CloudDetailBinding;
import com.sellarel.subscribe.databinding.ItemCommentBinding;
import com.sellarel.subscribe.databinding.ItemReplyBinding;
import com.sellarel.subscribe.event.NoticeEvent;
import com.sellarel.subscribe.fragment.CommentDialog;
import com.sellarel.subscribe.util.ScheduleTableDialog;
import com.sellarel.subscribe.model.ArticleInfo;
import com.sellarel.subscribe.model.ArticleRef;
import com.sellarel.subscribe.model.CommentWithMentions;
import com.sellarel.subscribe.model.MentionComment;
import com.sellarel.subscribe.model.Notice;
import com.sellarel.subscribe.model.NoticeResponse2;
import com.sellarel.subscribe.model.ScheduleInfo;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.model.VoiceMessage;
import com.sellarel.subscribe.widget.StatusMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ServiceDoctorTalkDetailActivity extends BaseActivity {

    CloudDetailBinding binding;
    CommentAdapter2 commentAdapter;
    ImageAdapter imageAdapter;
    private Account account;
    private VoiceAdapter voiceAdapter;
    /**
     * Both ids stay -1 when the intent lacks the extra, and that -1 is then sent unchanged to
     * every service API call.
     */
    private int serviceId = -1;
    private int noticeId = -1;

    /**
     * The account goes in as a Parcelable under "account", which onCreate reads back with
     * getParcelableExtra. The needToList flag only decides whether the toolbar's right button is
     * set up.
     */
    public static void start(Context context, Account account, int serviceId, int noticeId, boolean needToList) {
        Intent intent = new Intent(context, ServiceDoctorTalkDetailActivity.class);
        intent.putExtra("account", (Parcelable) account);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("notice_id", noticeId);
        intent.putExtra("is_need_to_list", needToList);
        context.startActivity(intent);
    }

    private void initViews() {
        binding.toolbarLeft.setImageResource(R.drawable.public_ic_back);
        binding.toolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.toolbarTitle.setText("医生说");

        // When the flag is false, the right button gets no text or listener from this code and
        // keeps whatever the layout gives it.
        if (getIntent().getBooleanExtra("is_need_to_list", false)) {
            binding.toolbarRight.setText("查看全部");
            binding.toolbarRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openServiceMain();
                }
            });
        }
    }

    /**
     * Loads the ServiceInfo for serviceId, opens ServiceMainActivity with it and the fixed
     * argument 2, then finishes this screen. The activity is only started once the data call
     * succeeds.
     */
    private void openServiceMain() {
        addSubscription(ServiceApiController.getServiceData(account.getAccessToken(), serviceId)
                .subscribe(new ProgressSubScribe<ServiceInfo>(this) {
                    @Override
                    public void onNext(ServiceInfo serviceInfo) {
                        super.onNext(serviceInfo);
                        ServiceMainActivity.start(ServiceDoctorTalkDetailActivity.this, account, serviceInfo, 2);
                        ServiceDoctorTalkDetailActivity.this.finish();
                    }
                }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before initViews and the adapter setup, since all of them reach
        // views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_doctortalk_detail);
        initViews();
        commentAdapter = new CommentAdapter2();
        binding.rvList.setLayoutManager(new LinearLayoutManager(this));
        binding.rvList.setAdapter(commentAdapter);
        binding.rvList.setNestedScrollingEnabled(false);

        imageAdapter = new ImageAdapter();
        binding.rvImg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.rvImg.setAdapter(imageAdapter);
        binding.rvImg.setNestedScrollingEnabled(false);

        // Extras are read after initViews, which is fine because the toolbar listeners only read
        // account when tapped. voiceAdapter is built after this point because its constructor
        // takes the account.
        Intent intent = getIntent();
        account = intent.getParcelableExtra("account");
        serviceId = intent.getIntExtra("service_id", -1);
        noticeId = intent.getIntExtra("notice_id", -1);

        voiceAdapter = new VoiceAdapter(this, account);
        binding.frvVoice.setLayoutManager(new LinearLayoutManager(this));
        binding.frvVoice.setAdapter(voiceAdapter);
        binding.frvVoice.setNestedScrollingEnabled(false);

        // Without an account there is no access token for any request, so the screen closes
        // instead of loading.
        if (account == null) {
            finish();
        } else {
            loadDetail();
        }
    }

    /**
     * Runs on create and again after each successful comment or like. Each call adds a new
     * subscription, and its result rebinds every view from the returned notice.
     */
    private void loadDetail() {
        addSubscription(ServiceApiController.getServiceNoticeDetail(account.getAccessToken(), serviceId, noticeId).subscribe(new ResultDispatchSubscriber<NoticeResponse2>(this) {
            @Override
            public void onNext(NoticeResponse2 responseModel) {
                onNoticeLoaded(responseModel);
            }

            public void onNoticeLoaded(NoticeResponse2 responseModel) {
                Notice notice = responseModel.getNotice();
                // A response without a notice closes the screen, so bindDetail never sees null.
                if (notice == null) {
                    ServiceDoctorTalkDetailActivity.this.finish();
                    return;
                }
                bindDetail(notice);

                // Posted only after binding, so subscribers get the same notice object that is now
                // on screen.
                EventBus.getDefault().post(new NoticeEvent(notice));
            }
        }));
    }

    /**
     * Every section sets its visibility in both branches. This matters because the method runs
     * again on each reload, and stale state from an earlier notice must not survive. The listeners
     * capture this call's notice, so after a reload they act on the fresh copy.
     */
    private void bindDetail(final Notice notice) {
        binding.tvText.setVisibility(TextUtils.isEmpty(notice.getContent()) ? View.GONE : View.VISIBLE);
        binding.tvText.setText(notice.getContent());
        binding.tvTime.setText(notice.getShowTime());

        // The adapter copies the list. The list view is hidden when comments are null or empty,
        // while the adapter still gets an empty list.
        commentAdapter.setData(notice.getComments(), notice);
        binding.rvList.setVisibility(notice.getComments() != null && !notice.getComments().isEmpty() ? View.VISIBLE : View.GONE);
        binding.llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommentDialog(notice, null, null);
            }
        });

        // The like count arrives as a string, and a null or empty value hides the whole like row.
        if (!TextUtils.isEmpty(notice.getLikes())) {
            binding.tvLike.setText(notice.getLikes());
            binding.llLike.setVisibility(View.VISIBLE);
        } else {
            binding.tvLike.setText("");
            binding.llLike.setVisibility(View.GONE);
        }

        if (notice.isLiked()) {
            binding.ivZan.setImageResource(R.drawable.zixun_ic_like_sel);
        } else {
            binding.ivZan.setImageResource(R.drawable.zixun_ic_like);
        }

        // A tap only sends a like when the notice is not yet liked. There is no unlike path, and
        // the reload that follows rebinds this listener with the updated notice.
        binding.llZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!notice.isLiked()) {
                    likeArticle(notice);
                }
            }
        });

        // Type 1 attachments are a comma-separated list. For example, "a.jpg,b.jpg" gives two
        // image entries, and a trailing comma adds no empty entry because split drops trailing
        // empty strings.
        if (notice.getType() == 1 && !TextUtils.isEmpty(notice.getAttachment())) {
            String[] imgs = notice.getAttachment().split(",");

            ArrayList<String> images = new ArrayList<>();
            images.addAll(Arrays.asList(imgs));
            imageAdapter.setImageUrls(images);
            binding.llImg.setVisibility(View.VISIBLE);
        } else {
            binding.llImg.setVisibility(View.GONE);
        }

        // Types 2 and 5 share the llArticle row. Type 2 uses ArticleInfo with a remotely loaded
        // image, and type 5 uses ArticleRef with a fixed drawable. Both open WebViewActivity with
        // the article's URL and the notice id.
        final ArticleInfo articleInfo = notice.getArticle();
        final ArticleRef articleRef = notice.getLink();
        if (notice.getType() == 2 && articleInfo != null) {
            binding.llArticle.setVisibility(View.VISIBLE);
            ImageLoader.load(articleInfo.getImageUrl(), binding.ivArticle);
            binding.tvArticle.setText(articleInfo.getTitle());
            binding.llArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.start(v.getContext(), account, new StatusMenu.StatusMenuBuilder().setUrl(articleInfo.getUrl()).setTitle("文章详情"), true, notice.getNoticeId(), true);
                }
            });
        } else if (notice.getType() == 5 && articleRef != null) {
            binding.llArticle.setVisibility(View.VISIBLE);
            binding.ivArticle.setImageResource(R.drawable.doctalk_copyarticle);
            binding.tvArticle.setText(articleRef.getTitle());
            binding.llArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.start(v.getContext(), account, new StatusMenu.StatusMenuBuilder().setUrl(articleRef.getUrl()).setTitle("文章详情"), true, notice.getNoticeId(), true);
                }
            });
        } else {
            binding.llArticle.setVisibility(View.GONE);
        }

        final ScheduleInfo scheduleInfo = notice.getSchedule();
        // The schedule row only appears for type 4 with schedule data. Tapping it opens
        // ScheduleTableDialog on that ScheduleInfo.
        if (notice.getType() == 4 && scheduleInfo != null) {
            binding.llSchedule.setVisibility(View.VISIBLE);
            ImageLoader.load(R.drawable.doctalk_calendar, binding.ivSchedule);
            binding.tvSchedule.setText("日程表");
            binding.llSchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScheduleTableDialog.show(ServiceDoctorTalkDetailActivity.this, scheduleInfo);
                }
            });
        } else {
            binding.llSchedule.setVisibility(View.GONE);
        }

        // Any notice other than a non-empty type 6 passes null, so voices from an earlier bind are
        // replaced on reload.
        final List<VoiceMessage> voices = notice.getVoices();
        if (notice.getType() == 6 && voices != null && !voices.isEmpty()) {
            voiceAdapter.setVoices(voices);
        } else {
            voiceAdapter.setVoices((List<VoiceMessage>) null);
        }

            // The view count is also a string, shown with a prefix and hidden when null or empty.
            if (!TextUtils.isEmpty(notice.getViews())) {
                binding.tvViewCount.setText("查看 " + notice.getViews());
                binding.tvViewCount.setVisibility(View.VISIBLE);
            } else {
                binding.tvViewCount.setVisibility(View.GONE);
            }
    }

    /**
     * Which arguments are null selects the target. Both null means a top-level comment, a comment
     * alone means a reply to that comment, and both set means a reply to that reply. The dialog
     * returns the same objects in onSubmit.
     */
    private void showCommentDialog(final Notice notice, final CommentWithMentions comment, final MentionComment reply) {
        final CommentDialog dialog = CommentDialog.newInstance(notice, comment, reply);
        dialog.setListener(new CommentDialog.CommentSubmitListener() {
            @Override
            public void onSubmit(Notice notice, String text, CommentWithMentions comment, MentionComment reply) {
                // Absent targets become null ids, so the server call receives null rather than 0
                // for commentId or atCommentId. The notice used is the one the dialog passes back.
                publishComment(notice.getNoticeId(), text, comment != null ? comment.getCommentId() : null, reply != null ? reply.getCommentId() : null);
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "comment");
    }

    /**
     * 发表评论
     */
    private void publishComment(Integer noticeId, String text, Integer commentId, Integer atCommentId) {
        // Shows a progress dialog while the comment is posted. On success it reloads the detail so
        // the new comment appears through bindDetail.
        addSubscription(ServiceApiController.publishComment(account.getAccessToken(), serviceId, noticeId, text, commentId, atCommentId)
                .subscribe(new ProgressSubScribe<TaskResult>(this, "正在发表，请稍候……") {
                    @Override
                    public void onNext(TaskResult taskResult) {
                        super.onNext(taskResult);

                        loadDetail();
                    }
                }));
    }

    /**
     * Same pattern as publishComment: send the like, then reload so the liked icon and count come
     * from the server.
     */
    public void likeArticle(Notice notice) {
        addSubscription(ServiceApiController.publishNoticeLike(account.getAccessToken(), serviceId, notice.getNoticeId())
                .subscribe(new ProgressSubScribe<TaskResult>(this, "正在点赞，请稍候……") {
                    @Override
                    public void onNext(TaskResult taskResult) {
                        super.onNext(taskResult);

                        loadDetail();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the voice adapter when the activity is destroyed, so voices are not left running
        // after the screen is gone.
        if (voiceAdapter != null) {
            voiceAdapter.stop();
        }
    }

    /**
     * Keeps its own copy of the comments plus the notice (stored as article), which every tap uses
     * as the target notice for the comment dialog.
     */
    class CommentAdapter2 extends RecyclerView.Adapter {

        List<CommentWithMentions> comments = new ArrayList<>();
        Notice article;

        /**
         * Clears before copying, so a null list leaves the adapter empty rather than keeping the
         * previous comments.
         */
        public void setData(List<CommentWithMentions> comments, Notice article) {
            this.article = article;
            this.comments.clear();
            if (comments != null) {
                this.comments.addAll(comments);
            }
            notifyDataSetChanged();
        }

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindComment((CommentHolder) holder, position);
        }

        public CommentHolder createCommentHolder(ViewGroup parent, int viewType) {
            return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_talk_comment, parent, false));
        }

        public void bindComment(CommentHolder holder, int position) {
            final CommentWithMentions comment = comments.get(position);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(comment.getUsername() == null ? "" : comment.getUsername());
            // The colour span is set before ":" is appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // later text out of it. For example, a username "Li" colours characters 0 to 2, while
            // ":" and the content stay uncoloured. A null username gives an empty span.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4393B4")), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(":");
            spannableStringBuilder.append(comment.getContent() == null ? "" : comment.getContent());

            holder.binding.tvComment.setText(spannableStringBuilder);
            holder.binding.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a tap arriving before setData has supplied a notice.
                    if (article != null) {
                        showCommentDialog(article, comment, null);
                    }
                }
            });
            // Holders are recycled, so the nested reply list is replaced on every bind rather than
            // built once per holder.
            holder.replyAdapter.setComment(article, comment);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        class CommentHolder extends RecyclerView.ViewHolder {
            ItemCommentBinding binding;
            ReplyAdapter replyAdapter;

            /**
             * Each holder builds one ReplyAdapter and reuses it for every comment bound to it
             * later.
             */
            public CommentHolder(View itemView) {
                super(itemView);
                binding = DataBindingUtil.bind(itemView);
                binding.rvReply.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                replyAdapter = new ReplyAdapter();
                binding.rvReply.setAdapter(replyAdapter);
            }
        }

        class ReplyAdapter extends RecyclerView.Adapter {
            CommentWithMentions comment;
            Notice article;
            List<MentionComment> replies = new ArrayList<>();

            /**
             * The local replies variable shadows the field. The field is cleared first and then
             * filled from getAtComments, so a comment with null replies shows none.
             */
            public void setComment(Notice article, CommentWithMentions comment) {
                this.article = article;
                this.comment = comment;
                replies.clear();
                List<MentionComment> replies = comment.getAtComments();
                if (replies != null) {
                    this.replies.addAll(replies);
                }
                notifyDataSetChanged();
            }

            @Override
            public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createReplyHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindReply((ReplyHolder) holder, position);
            }

            public ReplyHolder createReplyHolder(ViewGroup parent, int viewType) {
                return new ReplyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_talk_at_comment, parent, false));
            }

            public void bindReply(ReplyHolder holder, int position) {
                final MentionComment reply = replies.get(position);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(reply.getUsername() == null ? "" : reply.getUsername());
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4393B4")), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append("回复");
                // inx marks where the mentioned name starts, so the second span colours only that
                // name. For example, with username "A", appending "回复" gives length 3, and
                // mentioned name "B" is coloured from 3 to 4.
                int inx = spannableStringBuilder.length();
                spannableStringBuilder.append(reply.getAtUsername() == null ? "" : reply.getAtUsername());
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4393B4")), inx, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(":");
                spannableStringBuilder.append(reply.getContent() == null ? "" : reply.getContent());

                holder.binding.tvReply.setText(spannableStringBuilder);
                holder.binding.tvReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (article != null) {
                            // A tap on a reply passes both the parent comment and the reply, so
                            // the dialog targets that reply in the thread.
                            showCommentDialog(article, comment, reply);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return replies.size();
            }

            class ReplyHolder extends RecyclerView.ViewHolder {
                ItemReplyBinding binding;

                public ReplyHolder(View itemView) {
                    super(itemView);
                    binding = DataBindingUtil.bind(itemView);
                }
            }
        }
    }
}
