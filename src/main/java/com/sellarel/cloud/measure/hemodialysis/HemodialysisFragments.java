package com.sellarel.cloud.measure.hemodialysis;

import android.os.Bundle;

import com.sellarel.cloud.base.MeasureBaseFragment;

/**
 * The fragments of the hemodialysis measuring flow: the flow is the manual entry.
 */
public final class HemodialysisFragments {

    private HemodialysisFragments() {
    }

    /** The entry screen; "is_init" in the bundle hides the fields of a normal session. */
    public static MeasureBaseFragment buildFragment(Bundle bundle) {
        return HemodialysisInputFragment.newInstance(bundle);
    }
}
