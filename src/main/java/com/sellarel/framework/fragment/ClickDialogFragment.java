/*
 * Shows a bottom sheet dialog whose layout and clickable view ids come from arguments set by
 * newInstance. onCreateView inflates the layout and sets this fragment as the click listener on
 * each listed id found in it. onClick passes the view first to the default listener, then to any
 * listener stored for its id in listeners, and then closes the dialog. setDefaultClickListener
 * keeps its listener in a field and not in the arguments, so that listener is lost if the fragment
 * is recreated.
 */
package com.sellarel.framework.fragment;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

public class ClickDialogFragment extends BottomSheetDialogFragment implements OnClickListener {

    private static String KEY_LAYOUT_ID = "layout_id";
    private static String KEY_VIEW_IDS = "view_id_arr";

    private OnClickListener defaultListener;
    SparseArray<OnClickListener> listeners;

    /**
     * @param layoutId    布局layout的id
     * @param clickViewId 其带点击行为的控件id
     */
    public static ClickDialogFragment newInstance(int layoutId, int[] clickViewId) {
        ClickDialogFragment fragment = new ClickDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID, layoutId);
        // A null or empty array is left out, so getIntArray returns null in onCreateView and no
        // clicks are set up.
        if (clickViewId != null && clickViewId.length != 0) {
            bundle.putIntArray(KEY_VIEW_IDS, clickViewId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments().getInt(KEY_LAYOUT_ID);
        int[] ids = getArguments().getIntArray(KEY_VIEW_IDS);
        View view = inflater.inflate(layoutId, container, false);

        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                View mView = view.findViewById(ids[i]);
                // Ids that are not in the inflated layout are skipped.
                if (mView != null) {
                    mView.setOnClickListener(this);
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (listeners != null)
            listeners.clear();

        super.onDestroyView();
    }

    /**
     * It returns this so the call can be chained after newInstance.
     */
    public ClickDialogFragment setDefaultClickListener(OnClickListener mDefaultListener) {
        this.defaultListener = mDefaultListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (defaultListener != null)
            defaultListener.onClick(v);

        if (listeners != null) {
            OnClickListener listener = listeners.get(v.getId());
            if (listener != null) {
                listener.onClick(v);
            }
        }
        // The dialog closes after every handled click, even when no listener is set.
        dismiss();
    }

}
