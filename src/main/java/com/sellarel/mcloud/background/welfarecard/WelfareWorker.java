/*
 * Runs a repeating card-reading sequence over the given channel and posts the results to a
 * Handler. loadclass registers the device with BFactory. sendTo gates start (command 2) and stop
 * (command 3) through bRunning, while pack, unpack, getExpiration and isValid delegate to a
 * WelfareProtocal. Each decoded reply reaches onNextOperation, which uses runState to step through
 * requests 102 to 107, keeps fields from replies 104, 105 and 107, then posts a combined result
 * and loops back to 101. bRunning, runState and the three byte arrays are instance state that
 * these methods share.
 */
package com.sellarel.mcloud.background.welfarecard;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Pattern;

public class WelfareWorker extends BTCommunicator
{
	/**
	 * Serves as the device id, the only child id, and the high half of arg1 in replyTo.
	 */
	private static int WELFARE_ID = 101;
	private Handler mHandler = null;
	private WelfareProtocal mProtocal;
	private boolean bRunning = false;
	/**
	 * 0 before a read starts and 101 between cycles; otherwise it holds the number of the request
	 * whose reply is awaited.
	 */
	private int runState = 0;
	/**
	 * These fields are filled from replies 107, 104 and 105 in that order, and cleared when a new
	 * read cycle starts.
	 */
	private byte[] welfareId = null;
	private byte[] nationalId = null;
	private byte[] name = null;

	public static void loadclass()
	{
		// Registers a descriptor so BFactory can create this worker: id 101 with itself as the
		// only child, channel type BT_2, opened automatically.
		MeasureDevice dev = new MeasureDevice();
		dev.type = DeviceType.WELFARE_CARD;
		dev.deviceId = WELFARE_ID;
		dev.childDeviceIds = new int[] { WELFARE_ID };
		dev.channelType = BFactory.ChannelType.BT_2;
		dev.isAutoOpen = true;
		dev.workerClass = WelfareWorker.class;

		BFactory.registerMeasureDevice(dev);
	}

	public WelfareWorker(Handler callback, IChannel bIO)
	{
		super(callback, bIO);
		mHandler = callback;
		mProtocal = new WelfareProtocal();
	}

	@Override
	public DeviceType getDeviceType()
	{
		return DeviceType.WELFARE_CARD;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> arg1)
	{

	}

	@Override
	public int uninit()
	{
		// Clearing both flags means any later reply is forwarded without continuing the sequence.
		bRunning = false;
		runState = 0;
		return super.uninit();
	}

	@Override
	public int sendTo(int command, HashMap<?, ?> params)
	{
		Log.v("ClientWoker", "send wel_cmd = " + command + ", state = " + runState);
		// While idle, 2 starts a run, 3 is refused with -1, and any other command, 6 included, is
		// passed on unchanged.
		if (!bRunning)
		{
			switch (command)
			{
				case 2:
					bRunning = true;
					break;
				case 3:
					return -1;
				case 6:
					break;
			}
		} else
		{
			if (bRunning)
			{
				// While running, only 3 is accepted; it clears bRunning before the stop frame is
				// sent, and anything else returns -1.
				switch (command)
				{
					case 3:
						bRunning = false;
						break;
					default:
						return -1;
				}
			} else
			{
				return -1;
			}
		}

		return super.sendTo(command, params);
	}

	@Override
	public Request onNextOperation(Reply args)
	{
		Log.v("ClientWoker", "recv wel_cmd = " + args.command + ", status = " + args.status + ", state=" + bRunning + "runstate=" + runState
				+ ", content =" + IOUtils.bytesToHexString(args.detail));
		Request request = null;
		// Command -1 is forwarded as an error and no next request is returned.
		if (args.command == -1)
		{
			// error
			replyTo(args.command, args.status, args.detail);
		} else if (args.status == 0)
		{
			// A reply that arrives when not running, or the reply to stop, is forwarded and resets
			// runState, so the next start begins at case 0.
			if (!bRunning)
			{
				replyTo(args.command, args.status, args.detail);
				runState = 0;
				return null;
			} else if (args.command == 3)
			{
				replyTo(args.command, args.status, args.detail);
				runState = 0;
				return null;
			}
			// A reply whose command does not match runState leaves request null, so no follow-up
			// is issued.
			switch (runState)
			{
				case 0:
					if (args.command == 2)
					{
						// Request 2 already sent the CPU-on frame (see pack), so the sequence goes
						// on at 102. The three fields are cleared so data from an earlier card
						// cannot mix in, and the 600 ms sleep blocks the calling thread.
						request = new Request(102, null);
						welfareId = null;
						nationalId = null;
						name = null;
						runState = 102;
						try
						{
							Thread.sleep(600);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					break;
				// Case 101 is where the loop re-enters after each completed or failed cycle, and
				// it restarts the same way as case 0.
				case 101:
					if (args.command == 101)// 读卡；
					{
						request = new Request(102, null);
						welfareId = null;
						nationalId = null;
						name = null;
						runState = 102;
						try
						{
							Thread.sleep(600);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					break;
				case 102:
					if (args.command == 102)
					{
						request = new Request(103, null);
						runState = 103;
					}
					break;
				case 103:
					if (args.command == 103)
					{
						request = new Request(104, null);
						runState = 104;
					}
					break;
				case 104:
					if (args.command == 104)
					{
						request = new Request(105, null);
						runState = 105;
						// nationalId and name are also forwarded one by one under commands 104 and
						// 105, ahead of the combined result.
						nationalId = args.detail;
						replyTo(args.command, args.status, args.detail);
					}
					break;
				case 105:
					if (args.command == 105)
					{
						request = new Request(106, null);
						runState = 106;
						name = args.detail;
						replyTo(args.command, args.status, args.detail);
					}
					break;
				case 106:
					if (args.command == 106)
					{
						request = new Request(107, null);
						runState = 107;
					}
					break;
				case 107:
					if (args.command == 107)
					{
						welfareId = args.detail;
						// The combined result is posted as command 2, with its status from
						// getStatus and the bytes welfareId;nationalId;name.
						replyTo(2, getStatus(), getReplyBytes());
						runState = 101;
						try
						{
							// Waits 1200 ms, then checks bRunning again, so a stop accepted during
							// the wait ends the loop instead of issuing 101.
							Thread.sleep(1200);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						if (bRunning)
						{
							request = new Request(101, null);
						} else
							request = null;
					}
					break;
			}
		} else
		{
			// A non-zero status restarts the cycle at 101 after 600 ms while running, and reports
			// command 2 with the text read failed.
			Log.v("ClientWoker", "onNextOperation failed cmd =  " + args.command);
			if (bRunning)
			{
				try
				{
					Thread.sleep(600);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if (bRunning)
			{
				request = new Request(101, null);
				runState = 101;
			} else
			{
				request = null;
			}
			replyTo(2, args.status, "read failed".getBytes());
		}

		return request;
	}

	@Override
	public byte[] pack(Request request)
	{
		return mProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int command, byte[] content)
	{
		return mProtocal.unpack(command, content);
	}

	@Override
	public int getExpiration(int command)
	{
		return mProtocal.getExpiration(command);
	}

	@Override
	public boolean isValid(int sendCommand, int receiveCommand)
	{
		return mProtocal.isValid(sendCommand, receiveCommand);
	}

	private int getStatus()
	{
		// Returns 1 if any field is missing, 2 if welfareId or nationalId holds a character other
		// than an ASCII letter or digit, and 0 otherwise; empty arrays also pass the pattern, so
		// three empty fields give 0.
		if (welfareId != null && nationalId != null && name != null)
		{
			String welfareStr = new String(welfareId);
			String nationalIdStr = new String(nationalId);
			if (isNumAlpha(welfareStr) && isNumAlpha(nationalIdStr))
			{
				return 0;
			} else
			{
				return 2;
			}
		} else
		{
			return 1;
		}
	}

	private boolean isNumAlpha(String str)
	{
		String regex = "[a-zA-Z0-9]*";
		return Pattern.compile(regex).matcher(str).matches();
	}

	private byte[] getReplyBytes()
	{
		StringBuffer buffer = new StringBuffer();
		// Builds welfareId;nationalId;name, for example A1;B2; when name is null. Only the name is
		// decoded as GB2312; the other fields and the final bytes use the platform default
		// charset.
		buffer.append((welfareId == null) ? "" : new String(welfareId));
		buffer.append(";");
		buffer.append((nationalId == null) ? "" : new String(nationalId));
		buffer.append(";");
		try
		{
			String nameStr = (name == null) ? "" : new String(name, "GB2312");
			buffer.append(nameStr);
			Log.v("ClientWoker", "name = " + nameStr);

		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			buffer.append("");
		}
		return buffer.toString().getBytes();
	}

	private void replyTo(int command, int status, byte[] content)
	{
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		// 101 << 16 puts the device id in the high 16 bits of arg1, with BFactory's parent type
		// OR-ed in.
		msg.arg1 = BFactory.getParentType(WELFARE_ID) | (WELFARE_ID << 16);
		msg.arg2 = command;
		HashMap<Object, Object> data = new HashMap<Object, Object>();
		data.put("status", status);
		data.put("detail", content);
		msg.obj = data;
		// sendMessageDelayed queues the message, so the result reaches the Handler's thread about
		// 100 ms later instead of being handled inside this call.
		mHandler.sendMessageDelayed(msg, 100);
	}
}
