/*
 * Caches all views of the article detail screen, resolved in one tree walk into an 18-slot array.
 * The views are a pull-to-refresh scroll area holding the title, source and time texts, an
 * authorized web view for the body, like and favorite icons with their texts, a comment list with
 * an input and a send text, and a no-network layout with a reload text. Slot 0 is the root, slot 1
 * the included toolbar binding and slots 2 to 17 the views with IDs. The binding holds no
 * variables, so rebinding only clears dirtyFlags and runs the toolbar binding.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.subscribe.widget.AuthorizedWebView;
import com.sellarel.widget.ResizeLinearLayout;
import com.sellarel.widget.pulltorefresh.PullToRefreshScrollViewApi21;
import com.sellarel.widget.recyclerview.FullRecyclerView;

/**
 * 文章详情页面，包含标题栏、正文网页、点赞、收藏与评论区域。
 */
public class NewsDetailBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Eighteen slots: the root, one include and sixteen views with IDs. The include goes under
        // the root and is stored at slot 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        sIncludes.setIncludes(0, new String[]{"tool_bar_image"}, new int[]{1}, new int[]{R.layout.tool_bar_image});
        sViewsWithIds = new SparseIntArray();
        // Slots run in the order of the view map, for example the web body is slot 7, the like
        // icon slot 8 and its count slot 9.
        sViewsWithIds.put(R.id.ll_content, 2);
        sViewsWithIds.put(R.id.prsv_refresh, 3);
        sViewsWithIds.put(R.id.tv_title, 4);
        sViewsWithIds.put(R.id.tv_source, 5);
        sViewsWithIds.put(R.id.tv_time, 6);
        sViewsWithIds.put(R.id.cw_web, 7);
        sViewsWithIds.put(R.id.iv_zan, 8);
        sViewsWithIds.put(R.id.tv_zan_count, 9);
        sViewsWithIds.put(R.id.iv_favorite, 10);
        sViewsWithIds.put(R.id.tv_favorite, 11);
        sViewsWithIds.put(R.id.tv_comment_empty, 12);
        sViewsWithIds.put(R.id.frv_comment, 13);
        sViewsWithIds.put(R.id.tv_comment, 14);
        sViewsWithIds.put(R.id.tv_comment_send, 15);
        sViewsWithIds.put(R.id.ll_no_net, 16);
        sViewsWithIds.put(R.id.tv_reload, 17);
    }

    public final FullRecyclerView commentList;
    public final TextView commentSendText;
    public final TextView commentText;
    public final LinearLayout contentLayout;
    public final TextView favoriteText;
    public final ImageView favoriteIcon;
    public final TextView commentEmptyText;
    /**
     * -1 leaves every bit set, so the binding starts as pending.
     */
    private long dirtyFlags = -1L;
    public final LinearLayout noNetLayout;
    public final PullToRefreshScrollViewApi21 refreshLayout;
    private final ResizeLinearLayout rootLayout;
    public final TextView reloadText;
    public final TextView sourceText;
    public final ToolbarAccountBinding toolBar;
    public final TextView timeText;
    public final TextView titleText;
    public final AuthorizedWebView webView;
    public final TextView zanCountText;
    public final ImageView zanIcon;

    public NewsDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Every cast below depends on these slot numbers, for example the comment list reads slot
        // 13 and the reload text slot 17, so a change to the view map must keep them aligned.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds);
        this.commentList = (FullRecyclerView) bindings[13];
        this.commentSendText = (TextView) bindings[15];
        this.commentText = (TextView) bindings[14];
        this.contentLayout = (LinearLayout) bindings[2];
        this.favoriteIcon = (ImageView) bindings[10];
        this.favoriteText = (TextView) bindings[11];
        this.commentEmptyText = (TextView) bindings[12];
        this.noNetLayout = (LinearLayout) bindings[16];
        this.refreshLayout = (PullToRefreshScrollViewApi21) bindings[3];
        this.reloadText = (TextView) bindings[17];
        this.rootLayout = (ResizeLinearLayout) bindings[0];
        // Clears the root's inflation tag. setRootTag then links the root to this binding.
        this.rootLayout.setTag(null);
        this.sourceText = (TextView) bindings[5];
        this.timeText = (TextView) bindings[6];
        this.titleText = (TextView) bindings[4];
        this.toolBar = (ToolbarAccountBinding) bindings[1];
        // Makes the toolbar report its rebind requests to this binding.
        setContainedBinding(this.toolBar);
        this.webView = (AuthorizedWebView) bindings[7];
        this.zanCountText = (TextView) bindings[9];
        this.zanIcon = (ImageView) bindings[8];
        setRootTag(root);
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // Marks a full refresh with 2, invalidates the toolbar as well and then schedules one
            // rebind.
            dirtyFlags = 2;
        }
        toolBar.invalidateAll();
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        invalidateAllBindings();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the toolbar alone is enough to return true.
        if (toolBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolBar((ToolbarAccountBinding) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 ORs bit 0x1 into the flags and returns true. Any other id returns false and
     * changes nothing.
     */
    private boolean onChangeToolBar(ToolbarAccountBinding ToolBar, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        synchronized (this) {
            // Zeroes the flags in the same locked step that reads them, so marks made during
            // execution survive for the next pass.
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings right away instead of waiting for its own scheduled
        // pass.
        executeBindingsOn(toolBar);
    }
}
