/*
 * Java side of a native DLNA engine loaded from the clinkc library. A single instance keeps the
 * discovered servers, their IPs and the chosen library, and drives the engine through nativeRunOp.
 * Engine init and uninit run in order on a short-lived TaskThread fed by mTasks, and the other
 * operations are skipped until init has set mbInitialized. onDlnaDevice and onStatusProgress
 * update state and post messages to mHandler, which passes them on to the registered callbacks.
 * mHandler also repeats the search every five seconds and reports a disconnect when progress stops
 * for five seconds.
 */
package com.sellarel.cloud.measure.erouter.dlna;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeDlna {

    private static final String LOG_TAG = "HelloDlna";

    static {
        // Runs when the class is initialized, before any native method can be called.
        System.loadLibrary("clinkc");
    }

    static final int   DLNA_HANDLE_DEVICE  = 1;
    static final int   DLNA_HANDLE_FILE    = 2;
    static final int   DLNA_HANDLE_UPLOAD  = 3;
    static final int   DLNA_HANDLE_UPLOAD_TIMEOUT  = 4;

    static final int   DLNA_START_SERVICE  = 0x1001;
    static final int   DLNA_STOP_SERVICE   = 0x1002;
    static final int   DLNA_SEARCH         = 0x1003;

    static final int DLNA_SET_LIBRARY=0x1100;
    static final int DLNA_GET_EXPORT_STATUS=0x1103;
    static final int DLNA_GET_EXPORT_ITEM=0x1104;
    
    /**
     * The first two are task codes for TaskThread; SEARCH_ACTION is a handler message; the delays
     * are in milliseconds.
     */
    static final int INIT_ACTION = 0x101;
    static final int UNINIT_ACTION = 0x102;
    static final int SEARCH_ACTION = 0x103; 
    static final int SEARCH_DELAY = 5000; 
    static final int NOTIFY_DELAY= 1000; 
    static final int PROGRESS_DELAY= 500; 
    static final int PROGRESS_TIMEOUT_DELAY = 5000; 

    private static NativeDlna mInstance = null;

    private TaskThread mTaskThread;

    private ArrayList<String>      mDMSList     = new ArrayList<String>();
    private ArrayList<DlnaFile>    mFileList    = new ArrayList<DlnaFile>();
    /**
     * Copy-on-write, so dispatch iterates a snapshot and a listener may add or remove callbacks
     * while it is being notified.
     */
    private CopyOnWriteArrayList<DlnaCallback>   mCallback     = new CopyOnWriteArrayList<DlnaCallback>();
    
    /**
     * Server name to IP, filled on discovery; entries stay after the server disappears.
     */
    private Map<String,String>  mDeviceIpMap = new HashMap<String,String>();

    private String mDeviceIp = null;

    private String  mTransferId = "0001";
    private int     mTransferCount = 0;
    private String  mSSID = null;

    private boolean mConnected = false;
    private String  mLibraryName  = "";
    /**
     * True while the last reported range shows a disk present; changes of this flag send the
     * file-added and file-removed messages.
     */
    private boolean mPlugIned = false;
    private boolean mFinished = false;
    private boolean mTransferErr = false;

    private String mLastProgress = "";
    private String mLastItem = "";
    private String mProgress = "";
    private String mDuration = "";

    private float mBaseProgress;
    private String mRange;
    private boolean mbInitialized = false;

    /**
     * Capacity 10: add throws IllegalStateException while ten tasks are waiting.
     */
    private Queue<Integer> mTasks = new ArrayBlockingQueue<Integer>(10);

    /**
     * Creating the instance also creates mHandler with the no-argument Handler constructor, so the
     * first call must come from a thread with a Looper, and all messages are handled on that
     * thread.
     */
    public static NativeDlna getInstance()
    {
        if(mInstance == null) {
            mInstance = new NativeDlna();
        }
        return mInstance;
    }

    public ArrayList<String> getDevices()
    {
        return mDMSList;
    }

    public ArrayList<DlnaFile> getFiles()
    {
        return mFileList;
    }

    public void  addCallback(DlnaCallback l) {
        // Locking makes the check and the add one step, so a listener is not registered twice.
        synchronized (mCallback) {
            if (!mCallback.contains(l)) {
                mCallback.add(l);
            }
        }
    }

    public void  removeCallback(DlnaCallback l) {
        synchronized (mCallback) {
            if(l != null){
                mCallback.remove(l);
            }
        }
    }

    public void start()
    {
        mConnected = false;

        // The first search follows after 10 ms; handleMessage then repeats it every SEARCH_DELAY.
        mHandler.sendEmptyMessageDelayed(SEARCH_ACTION, 10);
    }

    public void stop()
    {
        mHandler.removeMessages(SEARCH_ACTION);
    }

    /**
     * Selects a server: tells the engine, clears the file list, looks up the IP recorded at
     * discovery, marks connected, resets the disk flag and stops the repeated search.
     */
    public void setLibrary(String libName) {
        if (!mbInitialized) {
            return;
        }   
        nativeRunOp(DLNA_SET_LIBRARY,0,0,libName);

        mFileList.clear();
        
        mLibraryName = libName;
        mDeviceIp = mDeviceIpMap.get(mLibraryName);

        mConnected = true;
        mPlugIned = false;
        
        stop();
    }

    public String getDeviceIp() {
        return mDeviceIp;
    }

    public void init()
    {
        mHandler.removeMessages(SEARCH_ACTION);
        mDMSList.clear();
        mFileList.clear();
        
        // exitIfEmpty clears mTaskThread under this same lock, so a task added here is either
        // taken by the running worker or gets a new one.
        synchronized (mTasks) {
            mTasks.add(INIT_ACTION);

            if(mTaskThread == null) {
                mTaskThread = new TaskThread();
                mTaskThread.start();
            }
        }

    }
    
    public void uninit()
    {
        Log.e(LOG_TAG, "nativeUninitEngine xx +");

        mHandler.removeMessages(SEARCH_ACTION);
        // Also cancels a pending progress timeout, so no disconnect is reported after uninit is
        // requested.
        mHandler.removeMessages(DLNA_HANDLE_UPLOAD_TIMEOUT);

        synchronized (mTasks) {
            mTasks.add(UNINIT_ACTION);

            if(mTaskThread == null) {
                mTaskThread = new TaskThread();
                mTaskThread.start();
            }
        }
    }

    public void startDMC(String ssid, boolean force) {
        Log.e(LOG_TAG, "startDMC + mSSID = " + mSSID);

        // Null or empty ssid is ignored. Without force, the same ssid does nothing and a different
        // one stops the running service first. The ssid is stored even before init, so INIT_ACTION
        // can start the service later.
        if(ssid == null || ssid.equals("")) {
            return;
        }

        if (mSSID != null && !force) {
            if (mSSID.equals(ssid)) {
                return;
            }
            stopDMC();
        }

        mSSID = ssid;
        mConnected = false;
        mFinished = false;

        if (!mbInitialized) {
            return;
        }

        Log.e(LOG_TAG, "DLNA_START_SERVICE +");
        nativeRunOp(DLNA_START_SERVICE,0,0,null);

        start();
        Log.e(LOG_TAG, "DLNA_START_SERVICE -");
    }

    public void stopDMC() {
        if (!mbInitialized) {
            return;
        }
        // Clearing mSSID means a later init does not restart the service.
        if (mSSID != null) {
            nativeRunOp(DLNA_STOP_SERVICE,0,0,null);
            mSSID = null;
        }
    }

    public void search()
    {
        if (!mbInitialized) {
            return ;
        }
        nativeRunOp(DLNA_SEARCH,0,0,null);
    }

    private native int nativeInitEngine();
    private native int nativeUninitEngine();

    private native int nativeRunOp(int op,int arg1,int arg2,String param);

    public void resetStateTimeOut() {
        mHandler.removeMessages(DLNA_HANDLE_UPLOAD_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(DLNA_HANDLE_UPLOAD_TIMEOUT, PROGRESS_TIMEOUT_DELAY);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isFinished() {
        return mFinished;
    }

    private boolean contains(DlnaFile file)
    {
        for(Iterator<DlnaFile> it = mFileList.iterator(); it.hasNext();) {
            DlnaFile f = it.next();
            if(f.url.equals(file.url)) {
                return true;
            }
        }
        return false;
    }

    private DlnaFile getFile(String name)
    {
        for(Iterator<DlnaFile> it = mFileList.iterator(); it.hasNext();) {
            DlnaFile f = it.next();
            if(f.title.equals(name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Expects nine characters such as 0000-0000, two hexadecimal halves; true when either half is
     * non-zero, e.g. 0001-0004.
     */
    private boolean isDiskOn(String disk) {
        int len = disk.length();
        if(len != 9) {
            return false;
        }
        if(!disk.contains("-")) {
            return false;
        }
        int pos = disk.indexOf('-');
        String s1 = disk.substring(0,pos);
        String s2 = disk.substring(pos+1,disk.length());

        Integer start = Integer.parseInt(s1,16);
        Integer end = Integer.parseInt(s2,16);

        if(start != 0 || end != 0) {
            return true;
        }
        return false;
    }

    /**
     * Percent of the range done before item oid: oid 0003 with disk 0001-0004 gives start 1, end
     * 4, mTransferCount 4 and 100*(3-1)/4 = 50. Start above end returns 100 and leaves
     * mTransferCount as it was.
     */
    private float getBaseProgress(String oid,String disk) {
        if(oid == null) {
            return 0.0f;
        }
        int len = disk.length();
        if(len != 9) {
            return 0.0f;
        }
        int pos = disk.indexOf('-');
        String s1 = disk.substring(0,pos);
        String s2 = disk.substring(pos+1,disk.length());

        Integer itemId = Integer.parseInt(oid,16);
        Integer start = Integer.parseInt(s1,16);
        Integer end = Integer.parseInt(s2,16);

        if(start > end) {
            return 100.0f;
        }

        mTransferCount = end-start+1;
        float base = 100.0f * (itemId-start)/mTransferCount;
        return base;
    }

    /**
     * Percent of one item from decimal strings, e.g. 30 of 60 gives 50; a total of zero or less
     * gives 0.
     */
    private float getItemProgress(String current,String total) {
        if(current == null || total == null) {
            return 0.0f;
        }
        Integer i1 = new Integer(current);
        Integer itotal = new Integer(total);
        if(itotal <= 0) {
            return 0.0f;
        }
        float progress = 100.0f * i1/itotal;

        return progress;
    }

    /**
     * Adds the item's share of the range: base 50, four items and the item at 50 give 50 + 50/4 =
     * 62.5.
     */
    private float getProgress(String current,String total) {

        float itemProgress = getItemProgress(current,total);
        float progress = mBaseProgress;
        if(mTransferCount >0) {
            progress = progress + (itemProgress/mTransferCount);
        }
        return progress;
    }

    public void onDlnaDevice(int action,String device,String ip,String libName)
    {
        // Action below 2 adds or refreshes a server; any other value removes it.
        if(action < 2) {
            Log.v(LOG_TAG, "new dlna Device =" + device+"action="+action);
            if(!mDMSList.contains(device)) {
                mDMSList.add(device);

                mDeviceIpMap.put(device, ip);
            }

            Message msg = mHandler.obtainMessage(DLNA_HANDLE_DEVICE);
            msg.arg1 = 1;
            msg.obj = device;
            // Listeners hear of the device after NOTIFY_DELAY, even when it was already listed;
            // the chosen library is then reselected if this is its server.
            mHandler.sendMessageDelayed(msg,NOTIFY_DELAY);

            if(device.equals(mLibraryName)) {
                setLibrary(mLibraryName);
            }

        }else{
            if(mDMSList.contains(device)) {
                mDMSList.remove(device);
            }
            // Losing the selected server clears connected, restarts the periodic search and later
            // sends onDisconnected.
            if(device.equals(mLibraryName)) {

                start();

                Message msg = mHandler.obtainMessage(DLNA_HANDLE_DEVICE);
                msg.arg1 = -1;
                msg.obj = device;
                mHandler.sendMessageDelayed(msg, NOTIFY_DELAY);
            }
        }
        Log.v(LOG_TAG, "new dlna Device =" + device+"action="+action);
    }	

    public void onStatusProgress(int action, String progress, String transferId)
    {
        Log.v(LOG_TAG, "command = " + action + ", title = " + progress + ", url =" + transferId);

        switch(action) {
        case DLNA_GET_EXPORT_STATUS:
        {
            Message msg = mHandler.obtainMessage(DLNA_HANDLE_UPLOAD);

            Integer iProgress = new Integer(progress);
            Integer itransferId = new Integer(transferId);

            // Equal values from 0 to 7 are a state code, not progress: arg1 carries the base
            // percent and arg2 the code. Code 5 marks the transfer finished, and code 0 with a
            // disk present is sent as 2.
            if(iProgress.equals(itransferId) && iProgress >= 0 && iProgress < 8) {
                msg.arg1 = (int) mBaseProgress;
                msg.arg2 = itransferId; 
                mFinished = iProgress == 5 ? true : false;
                if (itransferId == 0 && mPlugIned) {
                    msg.arg2 = 2;
                }
                Log.v(LOG_TAG, "zeg transfering special progress = " + msg.arg2 + ",itotal" + itransferId);
            } else {
                // Otherwise the two values are item current and total; the added 0.1 lets 49.95
                // truncate to 50. arg2 4 marks a progress update.
                msg.arg1 = (int)( 0.1f + getProgress(progress,transferId));
                // Stores the latest progress per item, but only values strictly between 0 and 100.
                if (!mLastProgress.equals(progress) || !mLastItem.equals(mTransferId)) {
                    if (msg.arg1 > 0 && msg.arg1 < 100) {
                        mLastProgress = progress;
                        mLastItem = mTransferId;
                    }
                }
                msg.arg2 = 4;
                Log.v(LOG_TAG, "zeg transfering progress = " + msg.arg1);
            }

            mHandler.sendMessageDelayed(msg, PROGRESS_DELAY);
            resetStateTimeOut();
        }
        break;
        case DLNA_GET_EXPORT_ITEM:
        {
            // Here progress holds the item id in hexadecimal and transferId the disk range.
            mTransferId = progress;
            mTransferErr = false;
            mBaseProgress = getBaseProgress(progress, transferId);
            mRange = transferId;
            Log.v(LOG_TAG, "zeg transfering xx item = " + mTransferId +"base "+mBaseProgress+", plug="+mPlugIned+", disk "+mRange+"on"+isDiskOn(mRange));

            // Messages go out only when the disk state changes; obj is left unset, so onFileAdded
            // receives null.
            if (!mPlugIned && isDiskOn(mRange)) {
                mPlugIned = true;
                Message msg = mHandler.obtainMessage(DLNA_HANDLE_FILE);
                msg.arg1 = 1;
                mHandler.sendMessageDelayed(msg,NOTIFY_DELAY);
            }

            if (mPlugIned && !isDiskOn(mRange)) {
                mPlugIned = false;
                Message msg = mHandler.obtainMessage(DLNA_HANDLE_FILE);
                msg.arg1 = 0;
                mHandler.sendMessageDelayed(msg,NOTIFY_DELAY);
            }
        }	
        break;
        }

    }

    public int onNotify(int action,int param,Object info){
        return 0;
    }

    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

            case DLNA_HANDLE_DEVICE:
            {
                String clientId = (String)msg.obj;
                // arg1 1 means a device was added, -1 that the selected server was lost.
                for(Iterator<DlnaCallback> it = mCallback.iterator(); it.hasNext();){
                    DlnaCallback callback = it.next();
                    if(msg.arg1 > 0) {
                        callback.onDeviceAdded(clientId);
                    }else{
                        callback.onDisconnected();
                    }
                }		
            }
            break;
            case DLNA_HANDLE_FILE:
            {
                DlnaFile file = (DlnaFile)msg.obj;
                for(Iterator<DlnaCallback> it = mCallback.iterator(); it.hasNext();){
                    DlnaCallback callback = it.next();
                    if(msg.arg1 > 0) {
                        callback.onFileAdded(file);
                    }else{
                        callback.onFileRemoved();
                    }
                }
            }
            break;
            case DLNA_HANDLE_UPLOAD:
                if (msg.arg1 >= 100) {
                    mFinished = true;
                }

                // 100 or more is clamped to 100 and also marks the transfer finished; callbacks
                // get a null file, the percent, and arg2 or err.
                mProgress = (msg.arg1 >= 100) ? "100" : ""+msg.arg1;
                mDuration = mTransferErr ? "err" : ""+msg.arg2; 

                if (mProgress.length() >0 && mDuration.length() > 0) {
                    for(Iterator<DlnaCallback> it = mCallback.iterator(); it.hasNext();){
                        DlnaCallback callback = it.next();
                        callback.onProgress(null,mProgress,mDuration);
                    }
                }
                break;
            case DLNA_HANDLE_UPLOAD_TIMEOUT:
                // Fires when no status arrived within PROGRESS_TIMEOUT_DELAY of the last
                // resetStateTimeOut.
                for(Iterator<DlnaCallback> it = mCallback.iterator(); it.hasNext();){
                    DlnaCallback callback = it.next();
                    callback.onDisconnected();
                }
                break;
            case SEARCH_ACTION:
                search();
                // Removing first keeps a single pending search, even if start queued one
                // meanwhile.
                removeMessages(SEARCH_ACTION);
                sendEmptyMessageDelayed(SEARCH_ACTION, SEARCH_DELAY);
                break;
            default:
                break;
            }
        }
    };

    private class TaskThread extends Thread {

        public void run() {
            super.run();

            do {
                // The queue is not empty here: the thread starts only after an add, and loops only
                // while exitIfEmpty finds more.
                int action = mTasks.remove();
                switch(action) {
                case INIT_ACTION:

                    if(!mbInitialized) {
                        nativeInitEngine();

                        mbInitialized = true;
                        // Starts the service for an ssid that startDMC recorded before init
                        // finished.
                        if(mSSID != null) {
                            startDMC(mSSID, true);
                        }
                    }
                    break;

                case UNINIT_ACTION:
                    if(mbInitialized) {

                        Log.e(LOG_TAG, "nativeUninitEngine +");
                        // Stops the service before the engine goes down; this also clears mSSID.
                        stopDMC();

                        nativeUninitEngine();
                        Log.e(LOG_TAG, "nativeUninitEngine -");

                        mbInitialized = false;
                    }
                    break;

                }    
            }while(!exitIfEmpty());
        }
    }

    private boolean exitIfEmpty() {
        synchronized (mTasks) {
            if (mTasks.isEmpty()) {
                mTaskThread = null;
                return true;
            }
            return false;
        }
    }

}
