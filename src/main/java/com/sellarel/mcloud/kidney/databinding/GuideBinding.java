/*
 * Looks up the guide screen's views once: a web view, an error layout with a reload text, a video
 * container and a loading overlay. The screen has no includes and observes no fields, so the only
 * binding state is the dirtyFlags counter. Executing the bindings just clears that counter.
 */
package com.sellarel.mcloud.kidney.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.mcloud.kidney.R;

/**
 * 指导书界面，详情界面分两部分：指导书页面、视频页面
 */
public class GuideBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // No included layouts exist, so mapBindings gets null here and only fills the five ID'd
        // views plus the root in slot 0.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cv_guide_web, 1);
        sViewsWithIds.put(R.id.ll_error, 2);
        sViewsWithIds.put(R.id.tv_reload_btn, 3);
        sViewsWithIds.put(R.id.fl_video_container, 4);
        sViewsWithIds.put(R.id.rr_loading, 5);
    }

    public final CloudWebView guideWebView;
    public final LinearLayout errorLayout;
    /**
     * Begins as -1, so the binding reports pending work until the first execution.
     */
    private long dirtyFlags = -1L;
    public final FrameLayout videoContainer;
    public final RelativeLayout loadingLayout;
    private final RelativeLayout rootLayout;
    public final TextView reloadButtonText;

    public GuideBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument 0 means no observable fields are tracked, which is why onFieldChange
        // can only return false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.guideWebView = (CloudWebView) bindings[1];
        this.errorLayout = (LinearLayout) bindings[2];
        this.videoContainer = (FrameLayout) bindings[4];
        this.loadingLayout = (RelativeLayout) bindings[5];
        this.reloadButtonText = (TextView) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAllBindings();
    }

    public void invalidateAllBindings() {
        synchronized (this) {
            // One flag value, 1, is enough here because nothing but a full refresh can mark this
            // binding dirty.
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirty;
        // Zeroing the flags is the whole effect of a rebind, because no view takes a bound value.
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
