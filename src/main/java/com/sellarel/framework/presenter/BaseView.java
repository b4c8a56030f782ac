package com.sellarel.framework.presenter;

/**
 * A screen that a presenter of type P drives.
 */
public interface BaseView<P> {
}
