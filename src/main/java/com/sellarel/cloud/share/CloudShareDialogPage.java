/*
 * Base for the dialog pages that fetchShareLink obtains from DialogFactoryRegistry and hands its
 * result listener through onTaskResult; setShareCallback has an empty body here, so subclasses
 * override it to use the callback, chat and text.
 */
package com.sellarel.cloud.share;

import android.content.Context;

import com.sellarel.cloud.dialog.DialogPage;
import com.sellarel.cloud.dialog.TaskCallback;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.mcloud.data.bean.IChat;

public abstract class CloudShareDialogPage extends DialogPage implements TaskCallback {

	public CloudShareDialogPage(Context context) {
		super(context);
	}

	/**
	 * 设置分享的数据
	 * 
	 * @param callback
	 * @param chat
	 * @param text
	 */
	public  void setShareCallback(TaskListener callback,IChat chat,String text){
		
	}
	
}
