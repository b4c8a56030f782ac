/*
 * Shows a feed of notices, each row with its text, likes, comments with replies, and one
 * attachment section chosen by the notice's type. Each DoctorTalkViewHolder builds its own
 * comment, image and voice adapters once, and setData refills them for whichever notice the holder
 * is showing. Every comment gets its own reply adapter, and all comment and reply taps go to the
 * one CommentClickListener with the row's position at tap time. The single VoicePlayHandler
 * created here is handed to every row's voice adapter, and releasePlayer releases it.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.ImageLoader;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.ServiceDoctorTalkDetailActivity;
import com.sellarel.subscribe.WebViewActivity;
import com.sellarel.subscribe.databinding.ItemCommentBinding;
import com.sellarel.subscribe.databinding.ItemDoctorTalkBinding;
import com.sellarel.subscribe.databinding.ItemReplyBinding;
import com.sellarel.subscribe.util.ScheduleTableDialog;
import com.sellarel.subscribe.model.ArticleInfo;
import com.sellarel.subscribe.model.ArticleRef;
import com.sellarel.subscribe.model.CommentWithMentions;
import com.sellarel.subscribe.model.MentionComment;
import com.sellarel.subscribe.model.Notice;
import com.sellarel.subscribe.model.ScheduleInfo;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.subscribe.model.VoiceMessage;
import com.sellarel.subscribe.widget.StatusMenu;
import com.sellarel.subscribe.widget.VoicePlayHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DoctorTalkAdapter extends RecyclerArrayAdapter<Notice> {
    private VoicePlayHandler actionHelper;

    private Account account;
    private ServiceInfo parentInfo;

    public void releasePlayer() {
        if (actionHelper != null) {
            actionHelper.release();
        }
    }

    public interface CommentClickListener {
        /**
         * comment and reply are null for a tap on the row's comment area, and reply alone is null
         * for a tap on a comment. position comes from getAdapterPosition when tapped, so it can be
         * RecyclerView.NO_POSITION.
         */
        void onCommentClick(Notice talk, CommentWithMentions comment, MentionComment reply, int position);
    }

    public interface LikeListener {
        /**
         * Called only for a notice whose isLiked is false at tap time.
         */
        void onLike(Notice talk);
    }

    private CommentClickListener commentClickListener;
    private LikeListener likeListener;

    public void setCommentClickListener(CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public void setLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public DoctorTalkAdapter(Context context, Account account, ServiceInfo parentInfo) {
        super(context);
        this.account = account;
        this.parentInfo = parentInfo;
        actionHelper = new VoicePlayHandler(context, account, new VoicePlayHandler.PlayCallback() {
            @Override
            public void onPlayStarted(String url) {
                // When playback starts, notifyDataSetChanged rebinds every row, including each
                // row's voice list.
                notifyDataSetChanged();
            }
        });
    }

    public Integer getLastId() {
        // Returns null for an empty list or when the last notice has no create time. Otherwise it
        // parses that time string with Integer.valueOf, so the string must hold a plain decimal
        // integer.
        if (getAllData() == null || getAllData().isEmpty() || getAllData().get(getAllData().size() - 1).getCreateTime() == null) {
            return null;
        }
        return Integer.valueOf(getAllData().get(getAllData().size() - 1).getCreateTime());
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates item_doctor_talk; viewType is not used.
        return new DoctorTalkViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_talk, parent, false),
                actionHelper
        );
    }

    /**
     * This is a non-static inner class, so its click handlers read the adapter's account,
     * parentInfo and current listeners at tap time.
     */
    private class DoctorTalkViewHolder extends BaseViewHolder<Notice> {
        ItemDoctorTalkBinding binding;
        CommentAdapter2 commentAdapter;
        ImageAdapter imageAdapter;
        VoiceAdapter voiceAdapter;

        public DoctorTalkViewHolder(View itemView, VoicePlayHandler actionHelper) {
            super(itemView);
            binding = (ItemDoctorTalkBinding) DataBindingUtil.bind(itemView);
            commentAdapter = new CommentAdapter2();
            // Lets comment and reply taps ask this holder for its position when tapped, instead of
            // relying on a position fixed at bind time.
            commentAdapter.owner = this;
            binding.rvComments.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            binding.rvComments.setAdapter(commentAdapter);
            imageAdapter = new ImageAdapter();
            binding.rvImages.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            binding.rvImages.setAdapter(imageAdapter);

            voiceAdapter = new VoiceAdapter(itemView.getContext(), account, actionHelper);
            binding.rvVoices.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            binding.rvVoices.setAdapter(voiceAdapter);
        }

        @Override
        public void setData(final Notice talk) {
            super.setData(talk);
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // parentInfo must be non-null by the time the row is tapped.
                    ServiceDoctorTalkDetailActivity.start(binding.getRoot().getContext(), account, parentInfo.getServiceId(), talk.getNoticeId(), false);
                }
            });
            binding.tvContent.setText(talk.getContent());
            binding.tvTime.setText(talk.getShowTime());
            // Comment and reply taps report the row's current adapter position.
            commentAdapter.setComments(talk.getComments(), talk, getAdapterPosition());
            // The comment adapter was already cleared and refilled above, so a recycled row never
            // shows an earlier notice's comments.
            binding.rvComments.setVisibility(talk.getComments() == null || talk.getComments().isEmpty() ? View.GONE : View.VISIBLE);
            binding.layoutComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick(talk, null, null, getAdapterPosition());
                    }
                }
            });
            // Each section below sets both its shown and hidden states, because the holder is
            // reused for other notices and would otherwise keep the previous notice's views.
            if (!TextUtils.isEmpty(talk.getLikes())) {
                binding.tvLikes.setText(talk.getLikes());
                binding.layoutLikes.setVisibility(View.VISIBLE);
            } else {
                binding.tvLikes.setText("");
                binding.layoutLikes.setVisibility(View.GONE);
            }
            if (talk.isLiked()) {
                binding.ivLike.setImageResource(R.drawable.zixun_ic_like_sel);
            } else {
                binding.ivLike.setImageResource(R.drawable.zixun_ic_like);
            }
            binding.layoutLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isLiked is read at tap time, so once the notice is marked liked, further
                    // taps do nothing.
                    if (!talk.isLiked() && likeListener != null) {
                        likeListener.onLike(talk);
                    }
                }
            });

            // type 1: comma separated image urls
            if (talk.getType() == 1 && !TextUtils.isEmpty(talk.getAttachment())) {
                // For example, "a.jpg,b.jpg" yields two URLs. String.split drops trailing empty
                // pieces, so "a.jpg," yields one.
                String urls[] = talk.getAttachment().split(",");
                ArrayList<String> urlList = new ArrayList<>();
                urlList.addAll(Arrays.asList(urls));
                imageAdapter.setImageUrls(urlList);
                binding.layoutImages.setVisibility(View.VISIBLE);
            } else {
                binding.layoutImages.setVisibility(View.GONE);
            }

            final ArticleInfo articleInfo = talk.getArticle();
            final ArticleRef articleRef = talk.getLink();
            // Types 2 and 5 share the article layout: type 2 loads the article's own image, and
            // type 5 shows a fixed drawable. Both open their URL in WebViewActivity along with the
            // notice id.
            if (talk.getType() == 2 && articleInfo != null) {
                binding.layoutArticle.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(articleInfo.getImageUrl(), binding.ivArticle);
                binding.tvArticleTitle.setText(articleInfo.getTitle());
                binding.layoutArticle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.start(v.getContext(), account, new StatusMenu.StatusMenuBuilder()
                                .setUrl(articleInfo.getUrl()).setTitle("文章详情"), true, talk.getNoticeId(), true);
                    }
                });
            } else if (talk.getType() == 5 && articleRef != null) {
                binding.layoutArticle.setVisibility(View.VISIBLE);
                binding.ivArticle.setImageResource(R.drawable.doctalk_copyarticle);
                binding.tvArticleTitle.setText(articleRef.getTitle());
                binding.layoutArticle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.start(v.getContext(), account, new StatusMenu.StatusMenuBuilder()
                                .setUrl(articleRef.getUrl()).setTitle("文章详情"), true, talk.getNoticeId(), true);
                    }
                });
            } else {
                binding.layoutArticle.setVisibility(View.GONE);
            }

            final ScheduleInfo scheduleInfo = talk.getSchedule();
            // Type 4 shows a fixed calendar icon and label, and tapping it opens the schedule
            // dialog.
            if (talk.getType() == 4 && scheduleInfo != null) {
                binding.layoutSchedule.setVisibility(View.VISIBLE);
                ImageLoader.displayResource(R.drawable.doctalk_calendar, binding.ivSchedule);
                binding.tvSchedule.setText("日程表");
                binding.layoutSchedule.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScheduleTableDialog.show(getContext(), scheduleInfo);
                    }
                });
            } else {
                binding.layoutSchedule.setVisibility(View.GONE);
            }

            List<VoiceMessage> voices = talk.getVoices();
            if (talk.getType() == 6 && voices != null && !voices.isEmpty()) {
                voiceAdapter.setVoices(voices);
            } else {
                // For any other type, null is passed so a reused row's voice list is emptied; the
                // cast selects the List overload of setVoices.
                voiceAdapter.setVoices((List<VoiceMessage>) null);
            }

            if (!TextUtils.isEmpty(talk.getViews())) {
                binding.tvViews.setText("查看 " + talk.getViews());
                binding.tvViews.setVisibility(View.VISIBLE);
            } else {
                binding.tvViews.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds its own copy of a notice's comments, plus that notice and the row holder whose current
     * position comment and reply taps pass to the listener.
     */
    class CommentAdapter2 extends RecyclerView.Adapter {
        /**
         * setComments copies into this list, so later changes to the notice's own list don't
         * appear until the next bind.
         */
        List<CommentWithMentions> comments = new ArrayList<>();
        RecyclerView.ViewHolder owner;
        Notice talk;
        int position;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindComment((CommentViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCommentHolder(parent, viewType);
        }

        public void setComments(List<CommentWithMentions> comments, Notice talk, int position) {
            this.position = position;
            this.talk = talk;
            // The list is cleared and the adapter notified on every bind, even when the new notice
            // has no comments.
            this.comments.clear();
            if (comments != null) {
                this.comments.addAll(comments);
            }
            notifyDataSetChanged();
        }

        public CommentViewHolder createCommentHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_talk_comment, parent, false));
        }

        public void bindComment(CommentViewHolder holder, int position) {
            final CommentWithMentions comment = comments.get(position);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(comment.getUsername() == null ? "" : comment.getUsername());
            // The span covers only the user name, because it is set before ":" and the content are
            // appended, and SPAN_EXCLUSIVE_EXCLUSIVE does not grow over text added after its end.
            // For example, in "Ann:hi" only "Ann" is colored.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4393B4")), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(":");
            builder.append(comment.getContent() == null ? "" : comment.getContent());
            holder.binding.tvComment.setText(builder);
            holder.binding.tvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (talk != null && commentClickListener != null) {
                        // talk is the notice from the latest setComments call, and comment is the
                        // one captured when this row was bound.
                        commentClickListener.onCommentClick(talk, comment, null, owner.getAdapterPosition());
                    }
                }
            });
            // Each comment holder keeps its own ReplyAdapter, which is refilled here for the
            // comment now bound.
            holder.replyAdapter.setReplies(talk, comment);
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        class CommentViewHolder extends RecyclerView.ViewHolder {
            ItemCommentBinding binding;
            ReplyAdapter replyAdapter;

            public CommentViewHolder(View itemView) {
                super(itemView);
                binding = (ItemCommentBinding) DataBindingUtil.bind(itemView);
                binding.rvReplies.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                replyAdapter = new ReplyAdapter();
                binding.rvReplies.setAdapter(replyAdapter);
            }
        }

        class ReplyAdapter extends RecyclerView.Adapter {
            List<MentionComment> replies = new ArrayList<>();
            Notice talk;
            CommentWithMentions comment;

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindReply((ReplyViewHolder) holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createReplyHolder(parent, viewType);
            }

            public void setReplies(Notice talk, CommentWithMentions comment) {
                this.talk = talk;
                this.comment = comment;
                replies.clear();
                // This local list shadows the field. The field was cleared above and receives a
                // copy of the comment's replies, so comment must be non-null.
                List<MentionComment> replies = comment.getAtComments();
                if (replies != null) {
                    this.replies.addAll(replies);
                }
                notifyDataSetChanged();
            }

            public ReplyViewHolder createReplyHolder(ViewGroup parent, int viewType) {
                return new ReplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_talk_at_comment, parent, false));
            }

            public void bindReply(ReplyViewHolder holder, int position) {
                final MentionComment reply = replies.get(position);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // start marks where each colored name begins: 0 for the replier, then the end of
                // the fixed joining text for the replied-to name. This gives the name, joining
                // text, second name, ":", then the content, with only the two names colored.
                int start = 0;
                builder.append(reply.getUsername() == null ? "" : reply.getUsername());
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4393B4")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("回复");
                start = builder.length();
                builder.append(reply.getAtUsername() == null ? "" : reply.getAtUsername());
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#4393B4")), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(":");
                builder.append(reply.getContent() == null ? "" : reply.getContent());
                holder.binding.tvReply.setText(builder);
                holder.binding.tvReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (talk != null && commentClickListener != null) {
                            commentClickListener.onCommentClick(talk, comment, reply, owner.getAdapterPosition());
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return replies.size();
            }

            class ReplyViewHolder extends RecyclerView.ViewHolder {
                ItemReplyBinding binding;

                public ReplyViewHolder(View itemView) {
                    super(itemView);
                    binding = (ItemReplyBinding) DataBindingUtil.bind(itemView);
                }
            }
        }
    }
}
