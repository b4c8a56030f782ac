/*
 * Deprecated contract for building a Fragment from a Bundle, serializable so implementations can
 * be passed around.
 */
package com.sellarel.cloud.base.controller.module.factory;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Fragment 工厂
 * 
 * @param <V>
 */
@Deprecated
public interface FragmentFactory<V extends Fragment> extends Serializable {

	public V createFragment(Bundle bundle);
}
