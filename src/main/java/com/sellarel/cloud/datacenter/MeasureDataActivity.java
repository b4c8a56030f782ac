/*
 * Hosts one module's data page as a fragment, chosen from a dispatch type, a measure UID and the
 * module. The static start methods put the type, the UID, the hide-history flag and either a
 * fragment Bundle or a clear-top flag into the Intent, and store the module in the static
 * currentModule. On first creation preLoadData reads those extras, or for a data_record_id extra
 * looks up a fetal monitor record, and calls dispatchFragment, which asks the module for a
 * fragment and pushes it on the back stack. After recreation onRestoreInstanceState reads the
 * saved fields and looks up the module again by its ID. Back presses pop the fragment stack and
 * finish the activity at one entry.
 */
package com.sellarel.cloud.datacenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.home.MainTabsActivity;
import com.sellarel.cloud.measure.CommonResultDetailRecommendationFragment;
import com.sellarel.cloud.measure.extraneal.ExtranealModule;
import com.sellarel.cloud.measure.fetalmonitor.controller.FetalMonitorController;
import com.sellarel.cloud.measure.hemodialysis.HemodialysisModule;
import com.sellarel.cloud.measure.urinalysis.UrinalysisDataCenterFragment;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.media.service.MediaPlayerService;
import com.sellarel.subscribe.R;

import java.util.List;

/**
 * 检验资料Activity
 * 
 * 
 */
public class MeasureDataActivity extends BasePermissionActivity {

	/**
	 * Static, so all instances share it and every start overload overwrites it; dispatchFragment
	 * needs it non-null for both dispatch types it handles.
	 */
	private static ModuleController<?> currentModule;

	/**
	 * dispatchFragment shows a single detail for 268435457 and the data center for 536870913; any
	 * other value shows no fragment.
	 */
	private int dispatchType;
	private String measureUid;
	/** Module ID of the module this instance dispatched, saved with the instance state. */
	private String moduleId;

    boolean backToMainTabs = true;

	/**
	 * Stays -1000 unless preLoadData finds flag_activity_clear_top true, in which case it holds
	 * FLAG_ACTIVITY_CLEAR_TOP; getFlags returns it.
	 */
	private int flags = -1000;
	/**
	 * fragment中的历史按钮是否应该可见
	 */
	private boolean historyVisible = true;
	/**
	 * 隐藏历史记录入口
	 */
	private boolean hideHistoryEntry = false;

	private boolean dataReady = false;

	/** True between onResume and onPause. */
	public boolean isActive = false;
	
	private int pendingState;

	/**
	 * 启动器。
	 * 
	 * @param context
	 * @param type
	 * @param module
	 * @param args
	 */
	public static void start(Context context, int type, ModuleController<?> module, Bundle args) {
		// Forwards with no UID and the history entry shown. The Bundle reaches a fragment only in
		// the data center case, and only for an ExtranealModule or HemodialysisModule.
		start(context, type, null, false, module, args);
	}
	
	public static void start(Context context, int type, ModuleController<?> module) {
		start(context, type, null, false, module);
	}

	public static void start(Context context, int type, String measureUid, ModuleController<?> module) {
		start(context, type, measureUid, false, module);
	}

	/**
	 * 传入参数的启动器。
	 * 
	 * @param context
	 * @param type
	 * @param measureUid
	 * @param hideHistoryEntry
	 * @param module
	 */
	public static void start(Context context, int type, String measureUid, boolean hideHistoryEntry, ModuleController<?> module) {
		Intent intent = new Intent(context, MeasureDataActivity.class);
		intent.putExtra("key_type", type);
		intent.putExtra("key_measureuid", measureUid);
		intent.putExtra("key_hide_history_entry", hideHistoryEntry);

		// The module is not put in the Intent; it travels through the static field, which here is
		// assigned after startActivity returns.
		context.startActivity(intent);
		currentModule = module;
	}
	
	/**
	 * 传入参数的启动器。
	 * 
	 * @param context
	 * @param type
	 * @param measureUid
	 * @param hideHistoryEntry
	 * @param module
	 * @param args
	 *            传给Fragment的参数
	 */
	public static void start(Context context, int type, String measureUid, boolean hideHistoryEntry, ModuleController<?> module, Bundle args) {
		Intent intent = new Intent(context, MeasureDataActivity.class);
		intent.putExtra("key_type", type);
		intent.putExtra("key_measureuid", measureUid);
		intent.putExtra("key_hide_history_entry", hideHistoryEntry);
		// Null args add no extra, so dispatchFragment then reads a null Bundle.
		if (args != null) {
			intent.putExtra("key_fragment_bundle", args);
		}

		context.startActivity(intent);
		currentModule = module;
	}

	/**
	 * 扩展属性的启动器。
	 * 
	 * @param context
	 * @param type
	 * @param measureUid
	 * @param hideHistoryEntry
	 * @param flags
	 *            Intent 的flags
	 * @param clear
	 *            true,追加Intent.FLAG_ACTIVITY_CLEAR_TOP
	 * @param module
	 */
	public static void start(Context context, int type, String measureUid, boolean hideHistoryEntry, int flags, boolean clear, ModuleController<?> module) {
		// Here the module is assigned before startActivity.
		MeasureDataActivity.currentModule = module;

		Intent intent = new Intent(context, MeasureDataActivity.class);
		intent.putExtra("key_type", type);
		intent.putExtra("key_measureuid", measureUid);
		intent.putExtra("key_hide_history_entry", hideHistoryEntry);

		// Only a boolean is sent, and preLoadData turns it into FLAG_ACTIVITY_CLEAR_TOP for
		// getFlags. setFlags replaces any flags already on the Intent with the given value.
		intent.putExtra("flag_activity_clear_top", clear);
		intent.setFlags(flags);

		context.startActivity(intent);
	}

	/**
	 * 添加尿检报告到返回栈
	 */
	public void addUrinalysisFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Adds on top instead of replacing, so the current fragment stays underneath; the back
		// stack entry lets handleBack pop back to it.
		ft.add(R.id.measure_data_container, new UrinalysisDataCenterFragment());
		ft.addToBackStack(null);
		// commitAllowingStateLoss does not throw after onSaveInstanceState, but a change made then
		// is not part of the saved state.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 设置历史按钮是否可见
	 * 
	 * @param visible
	 *            true:可见，false:不可见
	 */
	public void setHistoryVisible(boolean visible) {
		this.historyVisible = visible;
	}

    public void setPendingState(final int state) {
        this.pendingState = state;
    }
    
	public boolean isHideHistoryEntry() {
		return hideHistoryEntry;
	}

	public void setHideHistoryEntry(boolean hideHistoryEntry) {
		this.hideHistoryEntry = hideHistoryEntry;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
	}

	public boolean isDataReady() {
		return dataReady;
	}

	public void setDataReady(boolean dataReady) {
		this.dataReady = dataReady;
	}

	/** Sharing is not offered for a record opened by its id (from a doctor service's page). */
	public boolean isShareDisabled() {
		// The default is 0, so a missing, zero or negative id leaves sharing enabled.
		return getIntent().getIntExtra("data_record_id", 0) > 0;
	}

	public int getFlags() {
		return flags;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match the Intent extras that preLoadData reads.
		outState.putInt("key_type", dispatchType);
		outState.putString("key_measureuid", measureUid);
		outState.putBoolean("key_hide_history_entry", isHideHistoryEntry());
		// Only the module ID of this instance is saved, and the module is
		// looked up again on restore.
		outState.putString("key_module_id", moduleId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FrameworkLog.logDebug(this.getClass().getSimpleName(), "onRestoreInstanceState");
		if (savedInstanceState != null) {
			// Only the fields are restored; no fragment is dispatched again, because the fragment
			// manager restores its own fragments.
			dispatchType = savedInstanceState.getInt("key_type");
			measureUid = savedInstanceState.getString("key_measureuid");
			hideHistoryEntry = savedInstanceState.getBoolean("key_hide_history_entry");
			moduleId = savedInstanceState.getString("key_module_id");
			Account accout = AccountProxy.getInstance().getCurrentAccount();
			// Resets the shared static module to this instance's module, so it matches again even
			// if another start call changed it in between.
			currentModule = DefaultModuleManager.getInstance().getModuleByType(accout, DeviceType2.DeviceTypeFinder.findById(moduleId));
		}
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		// Runs only on first creation; a recreated activity relies on the restored fields and
		// fragments.
		if (savedInstanceState == null) {
			FrameworkLog.logDebug(this.getClass().getSimpleName(), "preLoadData:first");

			// A positive data_record_id takes priority and skips the other extras, so flags stays
			// -1000 on that path.
			if (getIntent().getIntExtra("data_record_id", 0) > 0) {
                loadRecordById(getIntent().getIntExtra("data_record_id", 0));
                return;
			}
			// Example: a true extra gives FLAG_ACTIVITY_CLEAR_TOP, while a false or missing one
			// keeps -1000.
			flags = getIntent().getBooleanExtra("flag_activity_clear_top", false) ? Intent.FLAG_ACTIVITY_CLEAR_TOP : flags;
			dispatchType = getIntent().getIntExtra("key_type", 0);
			measureUid = getIntent().getStringExtra("key_measureuid");
			hideHistoryEntry = getIntent().getBooleanExtra("key_hide_history_entry", false);

			dispatchFragment();
		}
	}
	
	private void loadRecordById(int recordId) {
		// The record is read on the calling thread, and findByRecordId must return a record
		// because its UID is read straight away.
		FetalMonitorController controller = new FetalMonitorController();
		// Uses the same dispatch type as the single-detail case in dispatchFragment, with the
		// module looked up by key "fhm".
		measureUid = controller.findByRecordId(recordId + "").getMeasureUID();
		dispatchType = 268435457;
		hideHistoryEntry  = false;
		currentModule = MeasureFactory.getModuleByKey("fhm");
        dispatchFragment();
    }
	

	@Override
	protected void initUI() {
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_measure_data);
	}

	@Override
	protected void postInitUI() {
		registerBackStackListener();
	}

	/*
	 * 根据dispatchType分发处理，打开Fragment。
	 */
	private void dispatchFragment() {
		FrameworkLog.logDebug(this.getClass().getSimpleName(), "dispatchFragment()");
		// Set before the switch so that onSaveInstanceState can save it and the module can be
		// found again after recreation; it is null when no module was set.
		moduleId = currentModule != null ? currentModule.getModuleID() : null;
		switch (dispatchType) {
		case 268435457:
			showFragment(currentModule.obtainSingleDetail(measureUid));
			break;
		case 536870913:
			// These two module types receive the key_fragment_bundle Bundle, which may be null;
			// every other module gets the data center fragment without arguments.
			if (currentModule != null && currentModule instanceof ExtranealModule) {
				Bundle args = getIntent().getBundleExtra("key_fragment_bundle");
				showFragment(((ExtranealModule) currentModule).obtainDataCenter(args));
			} else if (currentModule != null && currentModule instanceof HemodialysisModule) {
				Bundle args = getIntent().getBundleExtra("key_fragment_bundle");
				showFragment(((HemodialysisModule) currentModule).obtainDataCenter(args));
			} else {
				showFragment(currentModule.obtainDataCenter());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Repeat events from a held key are ignored, so one press runs handleBack once.
			if (event.getRepeatCount() == 0) {
				handleBack();
			}
			break;
		}
		return false;
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Replaces the shown fragment and tags it with its class's simple name; the back stack
        // entry lets handleBack return to the previous one.
        ft.replace(R.id.measure_data_container
                , fragment
                , fragment.getClass().getSimpleName());
        ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	public void handleBack() {

		// When false, back starts MainTabsActivity and resets the field to true, leaving this
		// activity and its fragments in place.
		if(!backToMainTabs){
            backToMainTabs = true;
            Intent intent = new Intent(this , MainTabsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);
            return;
        }
		
        FragmentManager fm = getSupportFragmentManager();

        // The first dispatched fragment is one entry, so at one or zero entries back finishes the
        // activity instead of leaving an empty container. Example: a detail opened over the data
        // center makes 2 entries, so the first back pops it and the second finishes.
        if (fm.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            fm.popBackStack();
        }

	}
	
	public void checkFragments(){
		FragmentManager fm = getSupportFragmentManager();

		final List<Fragment> fs = fm.getFragments();
		try{
			for (int i =  0; i < fs.size() ; i++) {

			}
		}catch (Exception e) {
            e.printStackTrace();
		}
	}
	

	/**
	 * 设置返回栈Fragment在进出时的显示通知
	 */
	protected void registerBackStackListener() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// After each back stack change, calls onViewShown on the fragment at index entries-1 of
		// getFragments, which treats that list as being in push order.
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				//判断栈中的情况
				final List<Fragment> fs = fragmentManager.getFragments();
				if (fs == null)
					return;

				FrameworkLog.logError(this.getClass().getSimpleName(), "#active fragment size:" + fs.size() + "#backstack entry size:" + fragmentManager.getBackStackEntryCount());
				
				checkFragments();

				// Example: 3 entries with 2 fragments returns here because index 2 is out of
				// range, while 2 entries with 3 fragments goes on and notifies fs.get(1).
				if(fragmentManager.getBackStackEntryCount()-1 >= fs.size()){
					return;
				}
				
				BaseFragment lastFragment = null;
				if(fragmentManager.getBackStackEntryCount()-1 >= 0)
					lastFragment = (BaseFragment) fs.get(fragmentManager.getBackStackEntryCount()-1);
				
				// lastFragment is null at zero entries or when getFragments holds a null at that
				// index; then the fragment one index lower is notified, if that index is at least
				// 0.
				if(lastFragment != null){
					lastFragment.onViewShown();
					FrameworkLog.logError(this.getClass().getSimpleName(), "Enter#lastFragment#" + lastFragment.getClass().getSimpleName());
				}else{
					BaseFragment restoreFragment = null;
					if(fragmentManager.getBackStackEntryCount()-2 >=0)
						restoreFragment = (BaseFragment) fs.get(fragmentManager.getBackStackEntryCount()-2);
					if(restoreFragment != null){
						FrameworkLog.logError(this.getClass().getSimpleName(), "Exit#restoreFragment#" + restoreFragment.getClass().getSimpleName());
						restoreFragment.onViewShown();
					}
				}
			}
		});
	}
    
    

	@Override
	protected void onResume() {
		super.onResume();
		// Set after super, and cleared before super in onPause, so isActive is true only while the
		// activity is fully resumed.
		isActive = true;
	}

	@Override
	protected void onPause() {
		isActive = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops MediaPlayerService whenever this activity is destroyed, which includes a
		// recreation caused by a configuration change.
		stopService(new Intent(this , MediaPlayerService.class));
	}

	public void showRecommendation(final FragmentManager manager, String measureType, long recordId) {
		// Adds the fragment into fl_irda_articles of the given manager, with the measure type and
		// record id as arguments; a plain commit throws if that manager has already saved its
		// state.
		BaseFragment articleRecommendations = new CommonResultDetailRecommendationFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key_measure_type", measureType);
		bundle.putLong("key_record_id", recordId);
		articleRecommendations.setArguments(bundle);
		manager.beginTransaction().add(com.sellarel.mcloud.rafy.R.id.fl_irda_articles, articleRecommendations).commit();
	}
}
