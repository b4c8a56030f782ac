/*
 * Adds platform dispatch and a channel-picker dialog on top of AbstractObjectShare's per-channel
 * senders. Construction runs the superclass setup, then this class's field initializers, then the
 * subclass's initShareContent, which fills shareData. execute prepares an optional thumbnail from
 * TemporaryData, and dispatchShare then switches on shareData's platform code. Single-channel
 * codes call one sender directly, list codes fill shareData's channels and open a three-column
 * grid dialog, and the data-reading code goes through confirmFullDataShare. Each grid tile calls
 * its sender and then closes the dialog.
 */
package com.sellarel.cloud.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.BitmapUtils;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCloudShare extends AbstractObjectShare {

	/**
	 * Holds the latest grid dialog so tile clicks and the cancel button can close it; each
	 * showShareGrid call replaces it.
	 */
	private Dialog shareDialog;
	protected String shareTitle = null;
	/**
	 * Read once when the object is built; subclasses may reassign it in initShareContent, as
	 * AppShare does.
	 */
	protected Account account = AccountProxy.getInstance().getCurrentAccount();

	public AbstractCloudShare(Context context) {
		super(context);
		// This runs inside the constructor, so any subclass field with an initializer still holds
		// its default value when initShareContent runs.
		initShareContent();
	}

	/**
	 * share to cloud or other application.
	 */
	@Override
	public void execute() {
		// A View stored under key_image is captured to a bitmap, and the bitmap replaces it in
		// TemporaryData. A compressed copy (quality argument 30) becomes the thumbnail; the stored
		// bitmap is kept, not recycled. A Bitmap stored by an earlier capture is compressed the same
		// way and stored again. Any other stored value throws.
		if (TemporaryData.containsKey("key_image")) {
			Object obj = TemporaryData.get("key_image");
			if (obj instanceof View) {
				Bitmap b = BitmapUtils.captureView((View) obj);
				TemporaryData.save("key_image", b);
				shareData.setImage(BitmapUtils.compressBitmap(b, false, 30));
			} else if (obj instanceof Bitmap) {
				TemporaryData.save("key_image", obj);
				shareData.setImage(BitmapUtils.compressBitmap((Bitmap) obj, false, 30));
			} else {
				throw new IllegalArgumentException("必须传入view的实例");
			}
		}
		dispatchShare();
	}
	
	private void dispatchShare(){
		// shareData stays null when initShareContent builds nothing, for example AppShare with no
		// current account, and then execute ends here without showing anything.
		if (shareData == null) {
			return;
		}
		switch (shareData.getPlatform()) {
		case 268435456:
			// With a null or empty channel list no dialog is shown, since the grid would have no
			// tiles.
			if (shareData.getChannels()==null || shareData.getChannels().size()<=0) {
				return ;
			}
			showShareGrid();
			break;
		case 268435457:
			shareToWechatSession();
			break;
		case 268435458:
			shareToWechatMoments();
			break;
		case 268435459:
			shareByEmail();
			break;
		case 268435460:
			shareBySms();
			break;
		case 268435461:
			shareToMcloud();
			break;
		case 268435462:
			// Six tiles in this order, two rows of three: the data-reading code first, then the
			// codes that bindItem wires to shareToMcloud, shareToWechatMoments,
			// shareToWechatSession, shareBySms and shareByEmail.
			List<Integer> channels = new ArrayList<Integer>();
			channels.add(268435464);
			channels.add(268435461);
			
			channels.add(268435458);
			channels.add(268435457);
			
			channels.add(268435460);
			channels.add(268435459);
			// This replaces any channels the subclass set, and the list stays on shareData for
			// later calls.
			shareData.setChannels(channels);
			showShareGrid();
			break;
			
		case 268435465:
			// Only the two WeChat channels, which fill a single row of the three-column grid.
			List<Integer> wcChannels = new ArrayList<Integer>();
			wcChannels.add(268435458);
			wcChannels.add(268435457);
			shareData.setChannels(wcChannels);
			showShareGrid();
			break;
			
		case 268435464:
			confirmFullDataShare(context);
			break;
		// Codes not listed here end the share without any action.
		default:
			break;
		}
	}
	
	
	
	@SuppressLint("NewApi")
	private void showShareGrid(){
		// Without a context no dialog can be built, so the share ends silently.
		if (context==null) {
			return ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!TextUtils.isEmpty(shareTitle)) {
			builder.setTitle(shareTitle);
		}
		
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		final GridView gridView = new GridView(context);
		// Three columns, so AppShare's four channels give one row of three and one row of one.
		gridView.setNumColumns(3);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				final LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				final TextView textView = new TextView(context);
				textView.setGravity(Gravity.CENTER);
				final ImageView imageView = new ImageView(context);
				
				bindItem(linearLayout, textView, imageView, (Integer) getItem(position));
				
				linearLayout.addView(imageView);
				linearLayout.addView(textView);
				linearLayout.setPadding(10, 10, 10, 10);
				return linearLayout;
			}
			
			@Override
			public Object getItem(int position) {
				// Channels are read from shareData each time, so the grid shows the list that was
				// set just before the dialog was built.
				return shareData.getChannels().get(position);
			}
			
			@Override
			public int getCount() {
				return shareData.getChannels().size();
			}
			
			@SuppressLint("NewApi")
			private void bindItem(View linearLayout,final TextView textView, final ImageView imageView, int channel){
				// A code with no case here yields an empty tile with no click handler.
				switch (channel) {
				case 268435464:
					
					imageView.setBackgroundResource(com.sellarel.mcloud.rafy.R.drawable.share_invite_shuju);
					textView.setText(com.sellarel.mcloud.rafy.R.string.data_reading);
					linearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the tile's own context, whereas direct dispatch passes the
							// context stored at construction.
							confirmFullDataShare(v.getContext());
							dismissShareDialog();
						}
					});
					
					break;
					
				case 268435458:
					
					imageView.setBackgroundResource(R.drawable.share_invite_wechatmoments);
					textView.setText(com.sellarel.mcloud.rafy.R.string.share_wx_friends);
					linearLayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							shareToWechatMoments();
							dismissShareDialog();
						}
					});
					break;
					
				case 268435459:
					imageView.setBackgroundResource(com.sellarel.mcloud.rafy.R.drawable.share_invite_email);
					textView.setText(com.sellarel.mcloud.rafy.R.string.share_email);
					linearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							shareByEmail();
							dismissShareDialog();
						}
					});
					break;
				case 268435460:
					imageView.setBackgroundResource(com.sellarel.mcloud.rafy.R.drawable.share_invite_shortmessage);
					textView.setText(com.sellarel.mcloud.rafy.R.string.share_sms);
					linearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							shareBySms();
							dismissShareDialog();
						}
					});
					break;
				case 268435457:
					imageView.setBackgroundResource(R.drawable.share_invite_wechat);
					textView.setText(com.sellarel.mcloud.rafy.R.string.share_wx);
					linearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							shareToWechatSession();
							dismissShareDialog();
						}
					});
					break;
				case 268435461:
					imageView.setBackgroundResource(com.sellarel.mcloud.rafy.R.drawable.share_invite_mcloud);
					textView.setText(com.sellarel.mcloud.rafy.R.string.share_mcloud);
					linearLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							shareToMcloud();
							dismissShareDialog();
						}
					});
					break;
				}
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
		});
		gridView.setPadding(0, 20, 0, 10);
		layout.addView(gridView);
		
		final Button button = new Button(context);
		button.setText(com.sellarel.mcloud.rafy.R.string.cancel);
		button.setBackgroundResource(com.sellarel.mcloud.rafy.R.drawable.selector_share_dialog_bg);
		button.setTextColor(context.getResources().getColor(com.sellarel.mcloud.rafy.R.color.selector_share_black_font));
		button.setPadding(0, 10, 0, 10);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissShareDialog();
			}
		});
		layout.addView(button);
		
		builder.setView(layout);
		shareDialog = builder.create();
		shareDialog.show();
	}

	private void confirmFullDataShare(Context context) {
		// A stored value of 0 stops the share with a hint toast. Any other value, or no stored
		// value, goes on to fetch the share link. A stored value that is not an Integer throws on
		// the cast.
		if (TemporaryData.containsKey("full_ecg_data")) {
			int value = (Integer) TemporaryData.get("full_ecg_data");
			if (value == 0) {
				ErrorDialogManager.showTipToast(context, com.sellarel.mcloud.rafy.R.string.upload_full_data_hint);
			} else {
				fetchShareLink();
			}
		} else {
			fetchShareLink();
		}
	}

	private void dismissShareDialog() {
		// Does nothing when no grid has been shown yet or the grid is already closed, so tile
		// clicks and cancel can both call it.
		if (shareDialog != null) {
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		}
	}

	/** Hands the record to a doctor for reading (the data-reading channel). */
	public void askDoctor() {
		// Forces the data-reading code, so execute ends in confirmFullDataShare whatever platform
		// initShareContent chose; the change stays on shareData.
		shareData.setPlatform(268435464);
		execute();
	}

	public void onShareReady() {

	
	}
}
