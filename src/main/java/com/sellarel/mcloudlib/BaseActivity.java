package com.sellarel.mcloudlib;

import android.app.Activity;
import android.os.Message;

/**
* Activity基类
 */

public class BaseActivity extends Activity {

	/**
	 * 处理消息的接口
	 * @param msg
	 */
	public void onMessage(Message msg){
		
	}
}
