/*
 * Base for per-device measurement flows: it wraps a DeviceType2 in a DeviceWrapper, carries the
 * chosen contact, and holds a map of serializable extras used to pass flags to fragments.
 * Subclasses supply name, description and tip keys and the fragment. Guide screens and the
 * knowledge URL are built from the wrapped device. selectContact and the extras work together:
 * selecting a contact writes flags that isMeasure and the fragments later read.
 */
package com.sellarel.cloud.base.controller.module.proxy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceBase;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.DeviceWrapper;
import com.sellarel.cloud.base.controller.module.factory.FragmentFactory;
import com.sellarel.cloud.base.controller.module.factory.MeasureHolder;
import com.sellarel.cloud.measure.MeasureGuideActivity;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ErrorMessages;

import java.io.Serializable;
import java.util.HashMap;

public abstract class MeasureProxy<T extends BaseMeasureData> implements
		MeasureHolder<MeasureBaseFragment, T>, FragmentFactory, HelpUrlProvider, MeasureInfo, Serializable {

	/**
	 * Created before the null check in the constructor, so it is never null on a constructed
	 * instance.
	 */
	private HashMap<String, Object> extras;

	private ContactPerson contact;

	private DeviceBase<?> device;

	public MeasureProxy(DeviceType2 device) {
		extras = new HashMap<String, Object>();
		if (device == null) {
			throw new IllegalArgumentException("AbstractMeasureProxy init error.");
		}
		// This is the only assignment of device, so getDevice() always returns the DeviceType2
		// given here.
		this.device = new DeviceWrapper(device);
	}

    public ModuleController<?> getModule() {
		// Not cached: each call resolves the module for the account that is current at call time.
		return DefaultModuleManager.getInstance().getModuleByType(AccountProxy.getInstance().getCurrentAccount(), this.device.getDevice());
	}

	/**
	 * 把一些特殊对象，添加到中介类中，用于和Fragment等交互
	 * 
	 * @param key
	 * @param value
	 */
	public <S extends Serializable> void putExtra(String key, S value) {
		extras.put(key, value);
	}

	/**
	 * 获取特殊对象
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <S extends Serializable> S getExtra(String key, S value) {
		// containsKey rather than a null check means a key stored with null returns null, not the
		// default.
		if (extras.containsKey(key)) {
			// The cast is unchecked, so a wrong S type surfaces as ClassCastException at the
			// caller's assignment.
			return (S) extras.get(key);
		}
		return value;
	}

	public CloudDevice getCloudDevice() {
		return device.getCloudDevice();
	}

	/**
	 * 指定测量的联系人
	 * 
	 * @param contact
	 */
	public void setContact(ContactPerson contact) {
		this.contact = contact;
	}

	/**
	 * 获取指定测量的联系人
	 * 
	 * @return
	 */
	public ContactPerson getContact() {
		return contact;
	}

	/**
	 * 选中一个联系人测量
	 * 
	 * @param contact
	 */
	public void selectContact(ContactPerson contact) {
		// The contact is stored before isContactSelf is called on it, so a null contact throws
		// only after the field is overwritten.
		this.contact = contact;
		if (contact.isContactSelf(AccountProxy.getInstance()
				.getCurrentAccount())) {
			putExtra("key_is_self_enter", true);
			// The extra is only set to false here; when the tag value differs, any earlier value
			// is left as is.
			if (getCloudDevice().getDeviceTagIntValue() == 8) {
				putExtra("key_allow_gegua_not_from_contact", false);
			}
		} else {
			putExtra("key_is_self_enter", false);
		}
	}

	public boolean isMeasure() {
		// With no "key_measuretype" extra the default "measure" applies, so a fresh proxy reports
		// true.
		return TextUtils.equals(getExtra("key_measuretype", "measure"), "measure");
	}

	/** A measurement taken by the device can be repeated; typed-in values start the flow over. */
	public boolean isRepeatable() {
		return isMeasure();
	}

	public MeasureBaseFragment getFragment(Bundle param) {
		return newFragment(param);
	}

	public void openPictureGuide(Context context) {
		MeasureGuideActivity.start(context, this, "guide_media_picture");
	}

	public void openVideoGuide(final Context context) {
		int networkType = NetworkUtils.getNetworkType(context);
		// 网络类型为 0 或 99 时提示错误；为 1 时直接进入视频导航；其他类型先弹窗确认
        if (networkType == 0
                || networkType == 99) {
            ErrorMessages.showErrorToast(context, 10001);
        } else if(networkType == 1){
        	MeasureGuideActivity.start(context, this, "guide_media_video");
        }else{
        	// The dialog is shown before its window content is replaced, and the findViewById
        	// calls below depend on that layout already being set.
        	final Dialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_guide_video);
            dialog.findViewById(com.sellarel.mchat.R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// MeasureProxy.this is required because inside the anonymous listener, this
                	// refers to the listener itself.
                	MeasureGuideActivity.start(context, MeasureProxy.this, "guide_media_video");
                    dialog.dismiss();
                }
            });
            dialog.findViewById(com.sellarel.mchat.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
	}

	public String getName() {
		// getNameKey is called twice, so subclasses should return the same value on each call.
		if (TextUtils.isEmpty(getNameKey())) {
			return CloudApplication.getInstance().getString(R.string.user_flow);
		} else {
			return getNameKey();
		}
	}

	protected abstract String getNameKey();

	public String getDescription() {
		return EnvironmentConfig.resolve(getDescriptionKey());
	}

	protected abstract String getDescriptionKey();

	public String getTip() {
		return EnvironmentConfig.resolve(getTipKey());
	}

	protected abstract String getTipKey();

	@Override
	public String getKnowledgeUrl() {
		// Built from the device key, so URINE resolves "/knowledge/ua.html" and BP resolves
		// "/knowledge/bp.html".
		return EnvironmentConfig.resolve("/knowledge/" + this.device.getDevice().getKey() + ".html");
	}

}
