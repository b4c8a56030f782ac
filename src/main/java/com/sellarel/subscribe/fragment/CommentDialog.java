/*
 * Collects comment text for a notice in a DialogFragment. newInstance stores the notice, the
 * comment and the reply as Serializable arguments, and onCreateView reads them back. The input
 * hint names the reply's author, or else the comment's author. Tapping send hands the trimmed text
 * and the three objects, as given, to the listener.
 */
package com.sellarel.subscribe.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.CommentWithMentions;
import com.sellarel.subscribe.model.MentionComment;
import com.sellarel.subscribe.model.Notice;

/**
 * Takes the text of a comment on a doctor's notice: a new comment, an answer to a comment, or an
 * answer to a reply under it. Empty text is not submitted.
 */
public class CommentDialog extends DialogFragment {

    public interface CommentSubmitListener {
        void onSubmit(Notice notice, String text, CommentWithMentions comment, MentionComment reply);
    }

    /**
     * Not kept in the arguments, so after the fragment is recreated it is null until setListener
     * is called again, and sends are ignored meanwhile.
     */
    private CommentSubmitListener listener;

    public static CommentDialog newInstance(Notice notice, CommentWithMentions comment, MentionComment reply) {
        CommentDialog dialog = new CommentDialog();
        Bundle args = new Bundle();
        args.putSerializable("notice", notice);
        args.putSerializable("comment", comment);
        args.putSerializable("reply", reply);
        // Arguments survive fragment recreation, which is why the three objects go here and not
        // into fields.
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(CommentSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscribe_dialog_comment, container, false);
        final Notice notice = (Notice) getArguments().getSerializable("notice");
        final CommentWithMentions comment = (CommentWithMentions) getArguments().getSerializable("comment");
        final MentionComment reply = (MentionComment) getArguments().getSerializable("reply");
        final EditText input = (EditText) view.findViewById(R.id.et_dc_content);
        // Reply takes precedence over comment: when both are set, the hint names the reply's
        // author. With neither set, the layout's own hint stays.
        if (reply != null) {
            input.setHint(getString(R.string.subscribe_reply_to, reply.getUsername()));
        } else if (comment != null) {
            input.setHint(getString(R.string.subscribe_reply_to, comment.getUsername()));
        }
        view.findViewById(R.id.tv_dc_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes text of only spaces count as empty, so it is dropped.
                String text = input.getText().toString().trim();
                // Nothing here dismisses the dialog, neither on an ignored send nor after the
                // listener is called.
                if (TextUtils.isEmpty(text) || listener == null) {
                    return;
                }
                listener.onSubmit(notice, text, comment, reply);
            }
        });
        return view;
    }
}
