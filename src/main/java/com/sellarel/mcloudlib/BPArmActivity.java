/*
 * Drives a bench screen for a Bluetooth measuring device. onCreate restores the last saved device
 * address under the key "adress", starts the device connection and binds the click listeners,
 * while most buttons stay disabled until a connection status arrives. Clicks send numbered command
 * types through the BluetoothSearcher and echo the matching command bytes as hex in the display
 * view. onMessage takes status messages (what 512), which update the title and search dialog, and
 * measurement messages (what 514), which are added to the log. A Handler runs self-rescheduling
 * polls and a dialog timeout, and finish closes the database and shuts the device service down.
 */
package com.sellarel.mcloudlib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalravik.database.DatabaseOperator;
import com.dalravik.core.DebugLog;
import com.sellarel.mcloud.background.abHelper.BPData;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;
import com.sellarel.mcloud.rafy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class BPArmActivity extends BaseActivity {
	//设备对象
	private BluetoothSearcher device = new BluetoothSearcher(BPArmActivity.this);
	private int pendingCount = 0;
	private int errorCount = 0;
	//退出Activity时强制关闭进程标志
	private boolean killOnDestroy=false;
	//独立的搜索对话框对象
	private DeviceListDialog connector = new DeviceListDialog(BPArmActivity.this,device);
	
	private ThreeButtonDialog promptDialog;
	private Context context;
	
	private TextView titleView;
	private TextView displayView;
	private TextView logView;
	private TextView subView;
	private TextView contentView;
	
	private ScrollView metaScroll;
	private ScrollView symScroll;
	private EditText inputEdit;
	private String logText = "";
	/**
	 * Static, so it is shared by every instance of this activity; each onCreate replaces it and
	 * finish closes it.
	 */
	private static DatabaseOperator dbUtil;
	/**
	 * Set by status codes 1006, 1007 and 1014 and cleared by every other status message; a title
	 * click retries the default device only while it is true.
	 */
	private boolean searchError = false;
	private SubscribePopupWindow mSubscribePopupWindow;
	private Button logoButton;
	private Button spinnerButton;
	private Button subtitleButton;
	private Button settingsButton;
	private Button modeButton;
	private Button aboutButton;
	private Button startButton;
	private Button staticPressureButton;
	private Button stopButton;
	
	private SubscribePopupWindow.SubscribeCallback subscribeListener;
	private boolean fastPolling = false;
	private boolean slowPolling = false;
	private boolean tempPolling = false;
	private int mode = 0;

	/**
	 * Handles the three buttons of the prompt opened by a long press on the popup text: positive
	 * clears the popup text, negative dismisses the popup, and neutral writes the popup text to a
	 * file.
	 */
	private ThreeButtonDialog.ButtonCallback measureCallback = new ThreeButtonDialog.ButtonCallback() {
		@Override
		public void onPositive() {
			// 清除弹窗中的文本
			if (null != mSubscribePopupWindow) {
				mSubscribePopupWindow.clearText();
			}
		}

		@Override
		public void onNegative() {
			if (null != mSubscribePopupWindow) {
				// 直接消失掉popupwindow
				mSubscribePopupWindow.dismiss();
			}
		}

		@Override
		public void onNeutral() {
			if (null != mSubscribePopupWindow) {
				String text = mSubscribePopupWindow.getText();
				saveToFile(text);
			}
		}
	};
	
	/**
	 * Must run after setContentView, because every lookup reads the bench_bp_arm layout, and
	 * before bindListeners, which needs the views found here.
	 */
	private void initViews(){
		displayView = (TextView) findViewById(R.id.CTRL);
		logView = (TextView) findViewById(R.id.SHIFT);
		titleView=(TextView)findViewById(com.sellarel.mchat.R.id.action_bar_title);
		subView=(TextView)findViewById(R.id.abl_app_bar_layout);
		metaScroll=(ScrollView)findViewById(R.id.META);
		symScroll=(ScrollView)findViewById(R.id.SYM);
		contentView=(TextView)findViewById(com.sellarel.mchat.R.id.action_bar_activity_content);
		inputEdit=(EditText) findViewById(com.sellarel.mchat.R.id.about_content);
		aboutButton=(Button)findViewById(R.id.about_item);
		startButton=(Button)findViewById(com.sellarel.mchat.R.id.action0);
		staticPressureButton=(Button)findViewById(com.sellarel.mchat.R.id.action_bar_container);
		stopButton=(Button)findViewById(com.sellarel.mchat.R.id.action_bar);
		logoButton=(Button)findViewById(R.id.about_logo);
		spinnerButton=(Button)findViewById(com.sellarel.mchat.R.id.action_bar_spinner);
		settingsButton=(Button)findViewById(com.sellarel.mchat.R.id.action_bar_root);
		subtitleButton=(Button)findViewById(com.sellarel.mchat.R.id.action_bar_subtitle);
		modeButton=(Button)findViewById(com.sellarel.mchat.R.id.action_container);
		// 禁用操作按钮，连接成功后再启用
		disableButtons();
	}
	
	/**
	 * Disables six buttons, while enableButtons re-enables only five, so the about button stays
	 * disabled even after a connection.
	 */
	private void disableButtons(){
		aboutButton.setEnabled(false);
		startButton.setEnabled(false);
		staticPressureButton.setEnabled(false);
		stopButton.setEnabled(false);
		spinnerButton.setEnabled(false);
		settingsButton.setEnabled(false);
	}
	
	private void enableButtons(){
		Button[] buttons=new Button[]
				{startButton,staticPressureButton,stopButton,spinnerButton,settingsButton};
		for(Button b:buttons)b.setEnabled(true);
	}
	
	private void bindListeners(){
		ClickListener clickListener = new ClickListener();
		LongClickListener longClickListener = new LongClickListener();
		
		aboutButton.setOnClickListener(clickListener);
		logoButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		staticPressureButton.setOnClickListener(clickListener);
		stopButton.setOnClickListener(clickListener);
		spinnerButton.setOnClickListener(clickListener);
		settingsButton.setOnClickListener(clickListener);
		subtitleButton.setOnClickListener(clickListener);
		modeButton.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);
		displayView.setOnClickListener(clickListener);		
		displayView.setOnLongClickListener(longClickListener);
	}
	
	/**
	* Called when the activity is first created. 
	*/	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.bench_bp_arm);
		this.context = this;
		//设置内存中保存地址的上下文对象为当前上下文
		DevAddressStore.setContext(BPArmActivity.this);
		String lastDeviceAddress = DevAddressStore.getInstance().getPreferences().getString("adress", null);
		// The target device is set after connect is called, using the last saved address, which
		// may be null on first use.
		device.connect();
		//设置缺省的设备类型
		device.setMeasureType("mCloud-PTWO");
		device.setTarget(lastDeviceAddress);		
		initViews();
		initPopup();		
		// Created after the popup, whose cancel callback clears records through it, but only when
		// the user acts.
		dbUtil = new DatabaseOperator(context);
		bindListeners();
	}
	
	private void resetDisplay(){
		displayView.setText("");
		logView.setText("");
		subView.setText("");
		// Clearing this stops the 1-second poll (what 100) at its next tick, because that message
		// reschedules itself only while the flag is true.
		fastPolling = false;
		logText = "";
		contentView.setText("");		
	}

	private void showSettingsDialog() {

		LayoutInflater factorys = LayoutInflater.from(BPArmActivity.this);
		final Dialog settingsDialog = new Dialog(BPArmActivity.this);
		settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown first, and its window content is then replaced with the inflated
		// settings layout.
		settingsDialog.show();
		LinearLayout layout = (LinearLayout) factorys.inflate(
				R.layout.bench_bp_arm_settings, null);		
		settingsDialog.getWindow().setContentView(layout);

		RadioGroup settingGroup = (RadioGroup) layout
				.findViewById(R.id.bs_measure_state);
		Button cancelButton = (Button) layout.findViewById(R.id.bs_history_trend_list);
		Button okButton = (Button) layout
				.findViewById(R.id.bs_history_trend_recent_chart);
		settingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each radio choice stores a setting type from 0 to 3 in the shared BPData object
				// and previews the matching command bytes; nothing is sent until OK is pressed.
				switch (checkedId) {
				case R.id.bs_result_details_etTV:
					BPData.getInstance().setType(0);
					displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_UNIT_MMHG));
					break;
				case R.id.bs_result_details_proposal:
					BPData.getInstance().setType(1);
					displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_UNIT_KPA));
					break;
				case R.id.bs_result_details_readmeTV:
					BPData.getInstance().setType(2);
					displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_VOICE_OPEN));
					break;
				case R.id.bs_result_details_suggestTV:
					BPData.getInstance().setType(3);
					displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_VOICE_CLOSE));
					break;
				default:
					break;
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				settingsDialog.dismiss();				
				// Shows the command that BPData builds from the chosen type, then sends it as
				// command type 8b.
				displayView.setText(IOUtils.bytesToHexString(BPData.getInstance().getSettingCmd()));
				device.sendCommandType8b();				
			}
		});
	}
	
	@Override 
	public void finish() {
		super.finish();
		closeDatabase();
		device.sendCommand3();
		//停止所有服务
		device.shutdownService();
	}
	
    private void closeDatabase(){
    	dbUtil.close();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
	  if(killOnDestroy){    
 		 android.os.Process.killProcess(android.os.Process.myPid());    
   }  
  }  
      
    private void initPopup(){
		// Builds the popup only once; later calls keep the existing popup and callbacks.
		if(mSubscribePopupWindow==null){
			subscribeListener = new SubscribePopupWindow.SubscribeCallback() {
				
				@Override
				public void onTextLongClick() {
					// The prompt dialog is created lazily on the first long press and then reused,
					// being configured again before each show.
					if (promptDialog == null) {
						promptDialog = new ThreeButtonDialog(context, measureCallback);
					}
					promptDialog.configure("\u0461\ufffd\ufffd\ufffd\ufffd\ufffd?", "", "", "\ufffd\ufffd\ufffd\ufffd");
					promptDialog.show();
				}
				
				@Override
				public void onAttention() {
					mSubscribePopupWindow.dismiss();
				}
				
				@Override
				public void onCancel() {
					mSubscribePopupWindow.dismiss();
					// Cancelling also deletes the stored records through the shared database
					// operator.
					dbUtil.clearRecords();
				}
				
				@Override
				public void onBuy() {
					// Collects system and app information and shows it in the popup, anchored at
					// the centre of the log view.
					String msg = "";
					msg += DebugLog.getSystemInfo();
					msg += DebugLog.getAppInfo(context);
					showPopup(msg,R.id.SHIFT);
				}
			};	
	    	mSubscribePopupWindow=new SubscribePopupWindow(BPArmActivity.this, subscribeListener, null);
		}
    }
    
	private void showPopup(String msg,int pos) {
		// Skips showing the popup once the activity is finishing, so no window is attached to an
		// activity that is going away.
		if (isFinishing()) {
			return;
		}
		mSubscribePopupWindow.setText(msg);
		mSubscribePopupWindow.showAtLocation((View) findViewById(pos), Gravity.CENTER, 0, 0);
		mSubscribePopupWindow.setFocusable(true);
	}
	
	private void showModeDialog(){
		final String[] modes = {"mCloud-P","mCloud-O","mCloud-S","mCloud-ET","mCloud-FH","","mCloud-UR","","mCloud-T","mCloud-W","mCloud-B"};
		// Preselects the entry equal to the current measure type; the default "mCloud-PTWO"
		// matches no entry, so the first entry is preselected after onCreate.
		String currentModel = device.getMeasureType();
		// A field rather than a local, because the dialog's anonymous listeners must update it and
		// read it back.
		selectedIndex=0;
		for(int i=0;i<modes.length;i++){
			if( modes[i].equals(currentModel)){
				selectedIndex=i;
				break;
			}
		}
		new AlertDialog.Builder(this).setTitle("").setIcon(2130837515).setPositiveButton("", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {				
				Toast.makeText(BPArmActivity.this, modes[selectedIndex], Toast.LENGTH_SHORT).show();
				titleView.setText("");
				device.sendCommand3();
				Intent intent = new Intent();
				// Indexes 5, 6, 8, 9 and 10 stop the device service and open another activity;
				// every other index stays here, sets that entry as the measure type and starts a
				// measurement.
				switch (selectedIndex) {
				case 5:
					intent.setClass(BPArmActivity.this, ECGActivity.class);
					device.shutdownService();
					startActivity(intent);					
					return;
				case 6:
					intent.setClass(BPArmActivity.this, UrineActivity.class);
					device.shutdownService();
					startActivity(intent);					
					return;
				case 8:					
					intent.setClass(BPArmActivity.this, TempetatureActivity.class);
					device.shutdownService();
					startActivity(intent);					
					return;
				case 9:
					intent.setClass(BPArmActivity.this, BodyFatActivity.class);
					device.shutdownService();
					startActivity(intent);
					return;
				case 10:
					//血氧
					intent.setClass(BPArmActivity.this, OxygenRingActivity.class);
					device.shutdownService();
					startActivity(intent);
					return;
				default:
					break;
				}				
				device.setMeasureType(modes[selectedIndex]);
				device.startMeasure();
			}
		}).setSingleChoiceItems(
				modes,
				selectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedIndex = which;
					}
				}
				).setNegativeButton("",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	private int selectedIndex=0;
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//每5秒重复发送
			case 1:
				device.sendCommandType11();
				handler.sendEmptyMessageDelayed(1, 5000);
				break;
			// Sends command type 2 once, repeating every second only while fastPolling is true.
			case 100:	
				device.sendCommandType2();
				//快速轮询状态标志
				if(fastPolling)handler.sendEmptyMessageDelayed(100, 1000);
				break;
			//打开默认蓝牙设备
			case 101:	
				device.openDefaultDevice();
				//慢速轮询状态标志
				if(slowPolling)handler.sendEmptyMessageDelayed(101, 8000);
				break;
			case 2567:
				//体温测量开始
				if(tempPolling)device.sendCommandType2();
				displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_START));
				break;
			//关闭搜索对话框
			case 2564:
				if(connector.isDialogShowing())
					connector.dismiss();
				break;
			//打开上次保存地址的设备
			case 2568:
				// Re-reads the saved address at this point, so an address stored after onCreate is
				// still used.
				String lastDeviceAddress = DevAddressStore.getInstance().getPreferences().getString("adress", null);
				//设置目标设备
				device.setTarget(lastDeviceAddress);
				device.openDevice(device.getTarget());
				break;
			//追加日志信息
			case 12288:
				logText+=(String)msg.obj+"\r\n";
				logView.setText(logText);
				break;
			}
		}
	};

	final class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Most command buttons clear the display first, send one command type, then show the
			// hex of the matching command constant as an echo of what was sent.
			switch (v.getId()) {
			// 关于的点击事件
			case R.id.about_item:				
				byte[] cmd = IOUtils.hexStringToBytes(inputEdit.getText().toString());
				break;
			case R.id.about_logo:
				resetDisplay();device.sendCommandType1();
				displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL));
				break;
			case com.sellarel.mchat.R.id.action0:
				resetDisplay();
				device.sendCommandType2();	
				displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_START));
				break;
			case com.sellarel.mchat.R.id.action_bar:
				resetDisplay();
				device.sendCommandType3();
				// Stopping clears tempPolling, so a later what 2567 message no longer resends
				// command type 2.
				tempPolling = false;
				displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_TEMPERATURE_STOP));
				break;
			case com.sellarel.mchat.R.id.action_bar_container:
				resetDisplay();
				device.sendCommandType4b();
				displayView.setText(IOUtils.bytesToHexString(BluetoothUtils.MEASURE_CMD_DETECT_STATIC_PRESSURE));
				break;
			case com.sellarel.mchat.R.id.action_container:
				showModeDialog();
				break;
			case com.sellarel.mchat.R.id.action_bar_root:
				resetDisplay();
				showSettingsDialog();
				break;				
			case com.sellarel.mchat.R.id.action_bar_subtitle:device.sendCommand3();				
				break;
			case com.sellarel.mchat.R.id.action_bar_title:					
				// A title click reconnects only after a search error or disconnect has set
				// searchError.
				if(searchError)device.openDefaultDevice();
				break;
			case com.sellarel.mchat.R.id.action_bar_spinner:
				DevAddressStore.getInstance().getPreferences().getString("adress", null);
				device.openDeviceWithChild("", 1);
				break;				
			}
		}
	}	
	
	final class LongClickListener implements View.OnLongClickListener{		
		@Override
		public boolean onLongClick(View view) {
			switch (view.getId()) {
			case com.sellarel.mchat.R.id.action_context_bar:
				handler.sendEmptyMessage(1);
				break;
			case R.id.CTRL:
				DebugLog.showMessage(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				break;
			}
			// Returning false leaves the long press unconsumed, so the view's normal click
			// handling can still run.
			return false;
		}
	}		
		
	private String currentDateString(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("");        
        return dateFormat.format(new java.util.Date(System.currentTimeMillis()));
	}
	
	/**
	 * Partly shuffles the digits 0 to 9 by swapping a random one of the first n into slot n-1,
	 * then joins the first six into an int, so the six digits are all different. For example, if r
	 * starts 3,0,7,1,9,4 the result is 307194; a leading 0 gives fewer digits, and the largest
	 * possible value is 987654.
	 */
	private int randomCode(){
        int n = 10;
        int[] r = new int[]{0,1,2,3,4,5,6,7,8,9};
        Random rand = new Random();
        for (int i = 0; i < r.length && n>1; i++) {
            int index = rand.nextInt(n);
            int tmp = r[index];
            r[index] = r[n-1];
            r[n-1] = tmp;
            n--;
        }
        int randomCode=0;
        for(int i=0;i<6;i++)
        	randomCode=10*randomCode+r[i];
        return randomCode;
	}
	
	private void saveToFile(String content){
    	try {
        	if(content!=null){
	        	 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {					 
	        		 // The random code lowers the chance of two files saved close together getting
	        		 // the same name.
	        		 String fileName = currentDateString()+"-"+String.valueOf(randomCode())+".txt";
	        		 File sdCardDir = Environment.getExternalStorageDirectory(); 
	        		 File targetFile=new File(sdCardDir,"");
	        		 if(!targetFile.exists()){
	        			 targetFile.mkdirs();
	        		 }
					 File file = new File(targetFile,fileName);
					 FileOutputStream outputStream = new FileOutputStream(file);
					 
					 // The file starts with the device brand and model, system info and app info,
					 // followed by the popup text.
					 String info = "";
					 info+=DebugLog.getDeviceBrand()+" "+DebugLog.getDeviceModel()+"\n";
					 info+=DebugLog.getSystemInfo();
					 info+=DebugLog.getAppInfo(context);
					 info+="";
						 outputStream.write(info.getBytes());
						 outputStream.write(content.getBytes());	
		        	 outputStream.close();
		        	 DebugLog.showMessage(context, "");
	        	 } else {
	        		 DebugLog.showMessage(context, "");
	        	 }
        	}
		} catch (IOException e) {
			// 写文件失败时忽略
		}
	}

	@Override
	public void onMessage(Message msg) {		
		switch (msg.what) {
		case 256:
		case 258:
			break;		
		// 蓝牙状态消息
		case 512:
			// Cleared on every status message, so only the error codes below leave it set.
			searchError = false;
			// Shows the raw status code first; the known codes below then replace it with readable
			// text.
			titleView.setText("" + msg.arg1);
			switch (msg.arg1) {
			case 1013:
				titleView.setText("connect failed...");
				Log.v("BPArmActivity", "connect failed...");
				DevAddressStore.getInstance().getPreferences().getString("adress", null);
				break;
			case 1007:
			case 1014:
				searchError = true;
				titleView.setText("disconnected...");
				break;
			case 1006:
				searchError = true;
				titleView.setText("search error..");
				break;
			case 1002:
				titleView.setText("searching...");
				connector.showDeviceList();
				// Schedules the 10-second timeout that closes the device list.
				handler.sendEmptyMessageDelayed(2564, 10000);
				break;
			case 1005:
				titleView.setText("search finished ");
				break;
			case 1011:
				titleView.setText("... connecting...");
				connector.dismissDialog();
				handler.removeMessages(2564);
				break;
			case 1012:
				if(device.getMeasureType()==""){
					logText+="";
					// Only the low four bits of arg2 choose the label; for example, arg2 0x35
					// masks to 0x05 and logs mCloud_BloodSugar.
					switch (msg.arg2&0x0F) {
					case 0x04:
						logText+="mCloud_EarTemperature\r\n";
						logView.setText(logText);
						break;
					case 0x05:
						logText+="mCloud_BloodSugar\r\n";
						logView.setText(logText);
						break;
					}
				}
				titleView.setText("connected" + msg.obj);
				// This is the only path that enables the command buttons.
				enableButtons();
				Log.v("BPArmActivity", "connect succeed...");
				if(slowPolling) device.sendCommand3();
				break;
			}
			break;
		// 测量数据消息
		case 514:
			String message="";
			byte[] terminalMsg=null;
			Date current = new Date(System.currentTimeMillis());
			String currentTime = current.toLocaleString();
			switch (msg.arg1) {				
			case 2:
				if(msg.obj instanceof byte[]){
					terminalMsg=(byte[])msg.obj;
					currentTime = current.toLocaleString();
					message = new String(terminalMsg);
				}
				break;
			case 4:
				if(msg.obj instanceof byte[]){
					byte[] cmd = (byte[])msg.obj;
					message = cmd == null ? "": new String(cmd);
				}
				break;
			}
			
			// The final text depends only on the type of msg.obj: byte arrays are decoded and
			// wrapped in brackets, and strings get a suffix when arg2 is -2 or -1.
			if(msg.obj instanceof byte[]){
				message = msg.obj == null ? "": new String((byte[]) msg.obj);
				message="["+message+"]";
			}else if(msg.obj instanceof String){
				message=(String)msg.obj;
				if(msg.arg2 == -2)
					message += "Check code error";
				if(msg.arg2 == -1)
					message += "Not receiving data";
			}
			// For arg1 2 with arg2 not negative, a text of exactly three fields separated by ";"
			// has its last number reduced modulo 256. For example, "[a;b;300]" becomes "[a;b;44]".
			if(msg.arg1==2&&msg.arg2>=0){
				String[] msgs=message.split(";");
				if(msgs.length==3){
					// 字节数据的消息外有方括号，第三段去掉"]"再解析，显示时补回
					int value=Integer.parseInt(msgs[2].replace("]",""));
					value%=256;
					message= msgs[0]+";"+msgs[1]+";"+value+(msgs[2].endsWith("]")?"]":"");
				}
			}
			// New measurement lines are put before the older ones, so the log shows the newest
			// first.
			logText=message+"\r\n"+logText;
			logView.setText(logText);
			// Only messages with a positive arg1 also replace the content view text.
			if(msg.arg1 > 0){
				contentView.setText(message);
			}
			break;
		}
	}	

}
