package com.sellarel.cloud.base.controller.module.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

/**
 * The steps of one measuring flow, as MeasureActivity asks for them: connect the device, measure,
 * enter the values by hand, show the result. A module's proxy supplies the steps it has; the
 * others stay null. The default step is the one the flow opens on.
 *
 * @param <F> the fragment type of the steps
 * @param <T> the record the flow produces
 */
public interface MeasureHolder<F extends Fragment, T extends BaseMeasureData> {

	default F createConnectFragment(Bundle args) {
		return null;
	}

	default F createMeasureFragment(Bundle args) {
		return null;
	}

	default F createInputFragment(Bundle args) {
		return null;
	}

	/** The result step may be any fragment (a media player plays the read-out). */
	default Fragment createResultFragment(Bundle args) {
		return null;
	}

	default F createDefaultFragment(Bundle args) {
		return null;
	}

	/** The first step: the default one, else the connect step. */
	default F newFragment(Bundle args) {
		F fragment = createDefaultFragment(args);
		return fragment != null ? fragment : createConnectFragment(args);
	}
}
