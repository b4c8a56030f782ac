/*
 * Launches the app: it shows the splash layout and runs a ViewLoaderTask with itself as the
 * ViewLoader. Its hooks fade in the background, reset the build flags and set the push debug mode,
 * then start the guide, image, module and URL components. After that they try an automatic login
 * and check for updates. The login result opens the welcome or login screen, or the main tabs, and
 * a push bundle in the launching intent is saved first.
 */
package com.sellarel.cloud.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.sellarel.CloudApplication;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.ViewLoaderTask;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.UpdateChecker;
import com.sellarel.cloud.home.MainTabsActivity;
import com.sellarel.cloud.login.guide.GuideManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.framework.task.ViewLoader;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.defender.CloudPush;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

import java.lang.ref.WeakReference;

public class SplashScreenActivity extends InstrumentedActivity implements ViewLoader {

	private LinearLayout backgroundLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		runLoadingTask();

		// hasExtra confirms the extras exist before getExtras is dereferenced, and the uploaded
		// text is that extra's string value.
		if (getIntent().hasExtra("key:error_log")) {
			FrameworkLog.uploadLog(getIntent().getExtras().getString("key:error_log"));
		}
	}

	protected void initViews() {
		setContentView(R.layout.activity_splash);
		backgroundLayout = (LinearLayout) findViewById(R.id.backgroundLayout);
	}

	protected void runLoadingTask() {
		// Each call builds a new task, so calling this again would repeat the whole load.
		new ViewLoaderTask(this, 1000).execute();
	}

	private void playFadeInAnimation() {
		// Starts at 10% opacity rather than zero, so the background is faintly visible from the
		// first frame and reaches full opacity after one second.
		AlphaAnimation animation = new AlphaAnimation(0.1F, 1.0F);
		animation.setDuration(1000L);
		backgroundLayout.startAnimation(animation);
	}

	@Override
	public void onPreLoad() {
		// 设置调试模式.
		cn.jpush.android.api.JPushInterface.setDebugMode(FrameworkFlags.verboseMode);
		playFadeInAnimation();
		clearAppFlags();

	}

	/**
	 * 清除所有的app flag.
	 *
	 */
	private void clearAppFlags() {
		// These flags are static fields on the application class, so resetting them here affects
		// any code that reads them after the splash screen.
		CloudApplication.sDebugEnabled = false;
		CloudApplication.sReleaseEnabled = false;
		CloudApplication.sTestEnabled = false;
	}

	private void initSdks() {
		// Each component gets the application context rather than this activity, so none of them
		// keeps the splash screen alive after it finishes.
		GuideManager.init(getApplicationContext());
		ImageLoader.init(getApplicationContext());
		ModuleController.init(getApplicationContext());
	}

	@Override
	public View load() {
		// 初始化其他sdk
		initSdks();

		UrlFormatter.getInstance().load();
        // No view is produced, and onPostLoad ignores its argument.
        return null;
    }

	@Override
	public void onPostLoad(View result) {
		tryAutoLogin();

		// The weak reference lets the update check drop the context instead of keeping it alive.
		UpdateChecker.checkUpdate(new WeakReference<Context>(getApplicationContext()), false);
	}

	private void tryAutoLogin() {
		FrameworkLog.logDebug("BridgeProxy", "tryAutoLogin");
		AccountProxy.getInstance().autoLogin(this, new OnCompleteListener() {

			@Override
			public void onComplete(int taskStatus, Object result) {

				// Only -2 and 0 are handled; any other status leaves the splash screen showing
				// without moving on.
				if (taskStatus == -2) {
					// 自动登录失败，控制页面跳转到登录页面

					goToLogin();

				} else if (taskStatus == 0) {
					// 当自动登录成功时，跳往主界面。

					goToMain();
				}

			}
		});
	}

	private void goToMain() {

		// 把极光推送传递过来的Bundle传递过去.
		handlePushIntent();
		// Push data is stored before the main screen starts, and finish takes the splash screen
		// off the back stack.
		MainTabsActivity.start(this);
		finish();
	}

	private void goToLogin() {
		// Unlike goToMain, neither branch here finishes the splash screen.
		if (GuideManager.getInstance().isWelcomeEnabled()) {
			GuideManager.getInstance().openWelcome(this);
		} else {
			LoginActivity.start(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		cn.jpush.android.api.JPushInterface.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计时长
		cn.jpush.android.api.JPushInterface.onPause(this);

	}

    /**
     * 处理推送消息.
     */
    private void handlePushIntent() {

        Intent intent = getIntent();

        // Only intents that carry a bundle under CloudPush.tag are processed; otherwise nothing is
        // stored.
        if (intent.hasExtra(CloudPush.tag)) {
            Bundle bundle = intent.getBundleExtra(CloudPush.tag);

            CloudPush cloudPush = new CloudPush(bundle);
            cloudPush.parse(bundle);
            // Keyed by CloudPush's fully qualified class name.
            TemporaryData.save(CloudPush.class.getName(), cloudPush);
        }
    }

}
