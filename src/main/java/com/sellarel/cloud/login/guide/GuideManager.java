/*
 * Keeps app-wide state for the welcome screen and the guide overlay pages in one eagerly created
 * instance. init reads the welcome setting and loads each registered page's stored state once,
 * counting the pages that still need to be shown. openWelcome and onClick then act on that state,
 * and each click on the overlay lowers the count, hiding the overlay until the last click removes
 * it.
 */
package com.sellarel.cloud.login.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.sellarel.AppSettings;
import com.sellarel.cloud.login.WelcomeActivity;
import com.sellarel.mchat.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class GuideManager implements OnClickListener {

    private View overlayView;
    private GuidePage currentPage;
    private static boolean initialized;
    private ViewGroup container;
    /**
     * Created when the class loads, so the constructor has registered its page before init or
     * getInstance is reached.
     */
    private static GuideManager instance = new GuideManager();
    /**
     * Number of registered pages whose needShow was true at init time; onClick counts it down.
     */
    private int pendingCount = 0;
    private HashMap<String, GuidePage> pages = new HashMap<>();
    private boolean welcomeEnabled = false;
    private boolean finished = false;

    public static GuideManager getInstance() {
        return instance;
    }

    public GuideManager() {
        /** 结果详情页面 */
        GuidePage result_page = new GuidePage("bpm_result_page", 1);
        result_page.setImageRes(R.drawable.ic_launcher);
        pages.put("bpm_result_page", result_page);
    }

    public void openWelcome(Activity act) {
        if (welcomeEnabled) {
            act.startActivity(new Intent(act, WelcomeActivity.class));
            act.overridePendingTransition(0, 0);
        }
    }

    public static void init(Context context) {
        // The flag turns repeat calls into no-ops; running updatePages twice would add the same
        // pages to pendingCount again.
        if (!initialized) {
            instance.setWelcomeEnabled(AppSettings.getInstance().shouldShowWelcome());
            instance.updatePages(context);
            initialized = true;
        }
    }

    /*
     * 数据库方式
     */
    private void updatePages(Context context) {
        Set<String> keySet = pages.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            GuidePage guidePage = pages.get(it.next());
            guidePage.loadState(context);
            boolean ready = guidePage.needShow();
            if (ready) {
                pendingCount++;
            }
        }
    }

    /** 是否需要显示欢迎页 */
    private void setWelcomeEnabled(boolean welcomeEnabled) {
        this.welcomeEnabled = welcomeEnabled;
    }

    public boolean isWelcomeEnabled() {
        return this.welcomeEnabled;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
        // Passing false turns the welcome screen off for this run and stores welcome state 1 in
        // AppSettings; passing true only records the flag.
        if (!finished) {
            setWelcomeEnabled(false);
            AppSettings.getInstance().setWelcomeState(1);
        }
    }

    @Override
    public void onClick(View v) {
        pendingCount--;
        // At zero no page is left, so the overlay is taken out of the container; otherwise it is
        // only hidden.
        if (pendingCount == 0) {
            if (container != null)
                container.removeView(overlayView);
        } else {
            if (overlayView != null)
                overlayView.setVisibility(View.GONE);
        }
        if (currentPage != null) {
            currentPage.saveShown(v.getContext());
        }
    }

}
