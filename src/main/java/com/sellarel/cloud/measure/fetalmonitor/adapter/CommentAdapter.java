/*
 * Shows a list of record comments in a RecyclerView. setComments stores the list, caches its size
 * and redraws everything. onCreateViewHolder inflates a row and looks up its four text views once.
 * onBindViewHolder then hands the comment at that position to bindItem, which fills studio,
 * doctor, time and content. Until setComments is called the count is 0, so no row is bound while
 * the list is still null.
 */
package com.sellarel.cloud.measure.fetalmonitor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.hospital.bean.RecordComments.RecordComment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RecordComment> comments;
    /**
     * Snapshot of the list size taken in setComments; later changes to the same list are not
     * counted until setComments runs again.
     */
    private int itemCount;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setComments(List<RecordComment> comments) {
        this.comments = comments;
        // A null list throws here, so callers must pass a list, possibly empty.
        itemCount = comments.size();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_comment, parent, false);
        CommentViewHolder holder =new CommentViewHolder(inflate,context);
        // bindItem writes to the fields filled here, so each holder must go through bindViews
        // before it is bound.
        holder.bindViews(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        RecordComment item = comments.get(position);
        viewHolder.bindItem(item);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one view type covers all positions.
        return 0;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView studioNameView, doctorNameView, commentTimeView, commentContentView;
        private View rootView;
        private Context context;

        public CommentViewHolder(View itemView, Context context) {
            super(itemView);
            rootView = itemView;
            this.context = context;
        }

        public void bindViews(View view) {
            studioNameView = (TextView) view.findViewById(R.id.studio_name);
            doctorNameView = (TextView) view.findViewById(R.id.doctor_name);
            commentTimeView = (TextView) view.findViewById(R.id.comment_time);
            commentContentView = (TextView) view.findViewById(R.id.tv_measure_comments);
        }

        public void bindItem(Object item) {
            RecordComment comment=(RecordComment) item;
            studioNameView.setText(comment.studioName);
            doctorNameView.setText(comment.doctorName);
            // The stored timestamp is multiplied by 1000 before DateUtils formats it.
            commentTimeView.setText(DateUtils.formatTimestamp(comment.commentTimestamp * 1000));
            String commentText = formatContent(comment.commentContent);
            commentContentView.setText(commentText);
        }

        private String formatContent(String commentText) {
            if(StringUtil.isEmpty(commentText))
                return "";
            // The pattern is escaped because $ is a regex anchor, so the text is split on a
            // literal "$$". For example "A$$x$$B$$y" becomes "A:x", a line break, then "B:y". Text
            // with fewer than four parts is shown unchanged, and any parts after the fourth are
            // dropped.
            String[] split = commentText.split("\\$\\$");
            if(split.length<4)
                return commentText;
            StringBuffer buffer=new StringBuffer();
            buffer.append(split[0]).append(":").append(split[1]).append("\r\n\n").append(split[2]).append(":").append(split[3]);
            return buffer.toString();
        }
    }
}
