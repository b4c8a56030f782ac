/*
 * Shows a bottom-sheet text box for either a reply to a comment or a new comment on an article,
 * depending on which factory built it. onViewCreated reads the factory's arguments back, sets the
 * hint and opens the keyboard. The commit button checks the text and hands it to the matching
 * listener. The fragment sends nothing itself: the listener receives the dialog and must dismiss
 * it, and with no listener the dialog just closes.
 */
package com.sellarel.cloud.information.dialog;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.sellarel.cloud.information.bean.CommentInfo;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.kidney.databinding.CommentInputBinding;
import com.sellarel.mcloud.rafy.R;

/**
 * 评论(回复)底部dialog
 */
public class CommentDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set only from the arguments; when it is non-null with both an id and a uid, the dialog is in
     * reply mode.
     */
    CommentInfo comment;
    CommentInputBinding binding;
    /**
     * -1 means no article; only values above zero enable comment mode.
     */
    int informationId = -1;
    OnReplySubmitListener replyListener;
    OnCommentSubmitListener commentListener;

    /**
     * Makes the layout callback stop requesting the keyboard once one request has succeeded.
     */
    boolean keyboardShown = false;

    /**
     * Leaves information_id unset, so onViewCreated reads the default -1.
     */
    public static CommentDialogFragment newReplyInstance(CommentInfo comment) {
        CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("comment", comment);
        commentDialogFragment.setArguments(args);
        return commentDialogFragment;
    }

    /**
     * Stores no comment, so onViewCreated reads comment as null.
     */
    public static CommentDialogFragment newInformationInstance(int informationId) {
        CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putInt("information_id", informationId);
        commentDialogFragment.setArguments(args);
        return commentDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_information_bottom_sheet_dialog, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs one of the factories: without arguments, getArguments() is null and this line
        // throws.
        comment = (CommentInfo) getArguments().getSerializable("comment");
        informationId = getArguments().getInt("information_id", -1);

        // Example: a reply whose author has a name shows that name; newInformationInstance(42)
        // shows the comment prompt; a reply whose author has no name falls through to the guest
        // text.
        if (comment != null && comment.getUserInfo() != null && !TextUtils.isEmpty(comment.getUserInfo().getUserName())) {
            String name = comment.getUserInfo().getUserName();
            binding.etComment.setHint("回复 " + name);
        } else if (informationId > 0) {
            binding.etComment.setHint("评论点什么……");
        } else {
            binding.etComment.setHint("回复 游客");
        }

        setupListeners();

        // Fires on every layout pass and is never removed. A call made before the view is ready
        // can return false, so it retries until one call succeeds.
        binding.etComment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!keyboardShown) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.showSoftInput(binding.etComment, 0)) {
                        keyboardShown = true;
                    }
                }
            }
        });
    }

    public void setOnReplyListener(OnReplySubmitListener listener) {
        this.replyListener = listener;
    }

    public void setOnCommentListener(OnCommentSubmitListener listener) {
        this.commentListener = listener;
    }

    private void setupListeners() {
        binding.tvCancel.setOnClickListener(this);
        binding.tvCommit.setOnClickListener(this);
        binding.etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: 57 characters shows 57/200 in grey, and 200 or more turns the counter
                // orange; the watcher does not cut or block input.
                int length = s.length();
                binding.tvWordCount.setText(length + "/200");
                if (length >= 200) {
                    binding.tvWordCount.setTextColor(Color.parseColor("#E65100"));
                } else {
                    binding.tvWordCount.setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_commit:
                submitComment();
                break;
            default:
                break;
        }
    }

    /**
     * Reply mode takes priority when the comment has both id and uid; otherwise comment mode needs
     * an id above zero, and if neither holds, a tap does nothing.
     */
    private void submitComment() {
        //回复
        if (comment != null && comment.getCommentId() != null && comment.getUserId() != null) {
            // Trimmed first, so text of only spaces counts as empty; a toast appears and the
            // dialog stays open.
            String message = binding.etComment.getText().toString().trim();
            if (TextUtils.isEmpty(message)) {
                ToastUtil.show(getContext(), "回复内容不能为空");
                return;
            }
            // The listener gets this dialog and has to dismiss it itself; atUid is the uid of the
            // comment being replied to.
            if (replyListener != null) {
                replyListener.onReplySubmitted(this, comment.getCommentId(), message, comment.getUserId());
            } else {
                dismiss();
            }
        } else if (informationId > 0) {
            String message = binding.etComment.getText().toString().trim();
            if (TextUtils.isEmpty(message)) {
                ToastUtil.show(getContext(), "评论内容不能为空");
                return;
            }
            // The same hand-off as the reply path, with the article id taken from the arguments.
            if (commentListener != null) {
                commentListener.onCommentSubmitted(this, informationId, message);
            } else {
                dismiss();
            }
        }
    }

    public interface OnReplySubmitListener {
        void onReplySubmitted(CommentDialogFragment dialog, Integer commentId, String message, Integer atUid);
    }

    public interface OnCommentSubmitListener {
        void onCommentSubmitted(CommentDialogFragment dialog, Integer informationId, String message);
    }
}
