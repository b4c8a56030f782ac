/*
 * Shows comments, each with avatar, name, vote count, time, message and an optional quoted earlier
 * message. Tapping a row goes to CommentClickListener. Tapping the vote count goes to
 * ReplyClickListener, but only while that vote view is not selected. markLiked marks one comment
 * as voted, raises its count and refreshes. setComments replaces the list reference, and
 * addComments appends into that same list.
 */
package com.sellarel.cloud.information.adapter;

import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.information.bean.CommentInfo;
import com.sellarel.cloud.information.bean.VoteInfo;
import com.sellarel.mcloud.kidney.databinding.ItemInformationCommnetBinding;
import com.sellarel.mcloud.rafy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentAdapter2 extends RecyclerView.Adapter {
    /**
     * Formats month-day, two spaces, then 24-hour hour:minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd  HH:mm");

    CommentClickListener commentListener;
    ReplyClickListener replyListener;

    /**
     * Starts as an empty list, so getItemCount and addComments work before setComments is called.
     */
    List<CommentInfo> comments = new ArrayList<>();

    public void setOnCommentClickListener(CommentClickListener commentClickListener) {
        this.commentListener = commentClickListener;
    }

    public void setOnReplyClickListener(ReplyClickListener listener) {
        this.replyListener = listener;
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addComments(List<CommentInfo> comments) {
        // Appends into whatever list setComments last supplied, so that list must accept
        // additions.
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentHolder) holder, position);
    }

    public CommentHolder createCommentHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_commnet, parent, false);
        return new CommentHolder(inflate);
    }


    public void bindComment(final CommentHolder holder, int position) {
        final CommentInfo comment = comments.get(position);
        // The avatar image loads only when both user info and an avatar file exist. Otherwise a
        // placeholder is used, and the name falls back to a fixed string when there is no user
        // info at all.
        if (comment.getUserInfo() != null && comment.getUserInfo().getAvatarFile() != null) {
            ImageLoader.displayImage(comment.getUserInfo().getAvatarFile(), holder.binding.ivAvatar);
            String name = comment.getUserInfo().getUserName();
            holder.binding.tvName.setText(name);
        } else {
            ImageLoader.displayResource(R.drawable.profileicon, holder.binding.ivAvatar);
            holder.binding.tvName.setText(comment.getUserInfo() != null ? comment.getUserInfo().getUserName() : "\u6e38\u5ba2");
        }
        // Concatenated into a String so setText shows the count as text; an int argument would be
        // taken as a string resource id.
        holder.binding.tvVotes.setText(comment.getVotes() + "");
        // Selected means the current vote is recorded: a rating that is non-null and not zero.
        if (comment.getVoteInfo() != null && comment.getVoteInfo().getRating() != null && comment.getVoteInfo().getRating() != 0) {
            holder.binding.tvVotes.setSelected(true);
        } else {
            holder.binding.tvVotes.setSelected(false);
        }
        // addTime is treated as seconds and multiplied to milliseconds for Date.
        holder.binding.tvTime.setText(dateFormat.format(new Date(comment.getAddTime() * 1000)));

        if (comment.getAtUserInfo() != null && comment.getAtUserInfo().getUserName() != null) {
            // The prefix is a fixed word, the target user's name and a full-width colon. Only the
            // prefix is grey and resized; the message keeps the default style.
            String replySec = "\u56de\u590d " + comment.getAtUserInfo().getUserName() + "\uff1a";
            SpannableStringBuilder ssb = new SpannableStringBuilder(replySec + comment.getMessage());
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#777777")), 0, replySec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true flag makes 14 a size in dip rather than pixels.
            ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, replySec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.binding.tvMessage.setText(ssb);
        } else {
            holder.binding.tvMessage.setText(comment.getMessage());
        }
        // The quoted message is shown only when non-empty, prefixed by its author's name or by a
        // fixed fallback name when there is no user info.
        if (!TextUtils.isEmpty(comment.getAtMessage())) {
            holder.binding.tvAtMessage.setVisibility(View.VISIBLE);
            if (comment.getAtUserInfo() != null) {
                String atName = comment.getAtUserInfo().getUserName();
                holder.binding.tvAtMessage.setText(atName + "\uff1a" + comment.getAtMessage());
            } else {
                holder.binding.tvAtMessage.setText("\u6e38\u5ba2\uff1a" + comment.getAtMessage());

            }
        } else {
            holder.binding.tvAtMessage.setVisibility(View.GONE);
        }

        holder.binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so rows moved after binding still map to the
                // right comment. NO_POSITION, for example during a pending removal, is ignored.
                if (commentListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    commentListener.onCommentClick(comments.get(holder.getAdapterPosition()));
                }
            }
        });

        holder.binding.tvVotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                final CommentInfo comment = comments.get(holder.getAdapterPosition());
                // The vote view's selected state acts as the "already voted" flag, so taps on a
                // voted comment do nothing.
                if (replyListener != null && holder.binding.tvVotes.isSelected() == false) {
                    replyListener.onReplyClick(comment);
                }
            }
        });
    }

    /**
     * Scans for comments whose id equals commentId. One already rated non-zero is skipped and the
     * scan continues. The first unrated match gets rating 1 and one more vote (for example 4
     * becomes 5), then the scan stops. The list refreshes even when nothing matched.
     */
    public void markLiked(int commentId) {
        for (CommentInfo comment : comments) {
            // The null check comes first so that unboxing the id for == cannot throw.
            if (comment.getCommentId() != null && comment.getCommentId() == commentId) {
                if (comment.getVoteInfo() != null && comment.getVoteInfo().getRating() != null && comment.getVoteInfo().getRating() != 0) {
                    continue;
                }
                // An existing VoteInfo with a null or zero rating is reused; otherwise a new one
                // is created.
                VoteInfo voteInfo = comment.getVoteInfo() != null ? comment.getVoteInfo() : new VoteInfo();
                voteInfo.setRating(1);
                comment.setVoteInfo(voteInfo);
                comment.setVotes(comment.getVotes() + 1);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public static class CommentHolder extends RecyclerView.ViewHolder {
        ItemInformationCommnetBinding binding;

        public CommentHolder(View itemView) {
            super(itemView);
            // Attaches the generated binding to the inflated row so its views are reached as
            // fields.
            binding = DataBindingUtil.bind(itemView);
        }
    }

    public interface CommentClickListener {
        void onCommentClick(CommentInfo comment);
    }

    public interface ReplyClickListener {
        void onReplyClick(CommentInfo comment);
    }
}
