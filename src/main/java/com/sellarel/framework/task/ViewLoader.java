package com.sellarel.framework.task;

import android.view.View;

/**
 * What a {@link com.sellarel.cloud.base.task.ViewLoaderTask} runs: onPreLoad and onPostLoad on the
 * UI thread, load in the background.
 */
public interface ViewLoader {

    void onPreLoad();

    View load();

    void onPostLoad(View view);
}
