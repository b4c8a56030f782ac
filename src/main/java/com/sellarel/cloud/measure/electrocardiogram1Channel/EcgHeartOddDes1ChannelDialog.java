/*
 * Builds a full-screen dialog, anchored to the bottom, that lists 13 heart-rhythm abnormalities,
 * each with its description, through EcgHeartOddAdapter. The constructor does all the work in a
 * chain: initWindow calls createView, which calls setupAdapter, which calls buildOddData. show()
 * only displays the dialog that is already built. The action-bar back button, wired to this class
 * as its click listener, dismisses the dialog.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgHeartOddAdapter;
import com.sellarel.mcloud.rafy.R;

public class EcgHeartOddDes1ChannelDialog implements OnClickListener {

	private Context context;
	private Dialog dialog;
	private ListView listView;

	public EcgHeartOddDes1ChannelDialog(Context context) {
		this.context = context;
		initWindow();
	}

	private void initWindow() {
		// The style and the window settings below make the dialog cover the whole screen rather
		// than sit as a small centred box.
		dialog = new Dialog(context, R.style.DialogStyleBottomFullScreen);
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		// The back key still cancels the dialog, but taps outside it do not.
		dialog.setCanceledOnTouchOutside(false);
		View createView = createView();
		dialog.setContentView(createView);
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setGravity(Gravity.BOTTOM);
		// The layout is applied after setContentView so the window fills the screen regardless of
		// the inflated root's size.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private View createView() {
		// Inflating with a null parent drops the root's own layout params, so the window layout
		// set in initWindow decides the size.
		View view = LayoutInflater.from(context).inflate(
				R.layout.fragment_heart_odd, null);
		// These ids come from other modules' R classes, so the layout must include that shared
		// action bar; otherwise findViewById returns null and the next call throws a
		// NullPointerException.
		TextView title = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
		ImageButton backView = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		backView.setImageResource(com.sellarel.mchat.R.drawable.ic_back);
		title.setText(R.string.ecg_odd_title);
		// Only the back button is registered with this listener, and onClick checks its id.
		backView.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lv_heart_odd);
		setupAdapter();
		return view;
	}

	private void setupAdapter() {

		EcgHeartOddAdapter adapter = new EcgHeartOddAdapter(context,
				buildOddData());
		listView.setAdapter(adapter);
	}

	/**
	 * Row i pairs a title string id in column 0 with a description string id in column 1. For
	 * example, row 1 is ecg_heart_hurry with heart_odd_11. The description ids do not follow row
	 * order, so adding a row means growing the size 13 and filling both columns.
	 */
	private int[][] buildOddData() {
		int[][] oddDatas = new int[13][2];
		oddDatas[0][0] = R.string.ecg_non_heart_beating;
		oddDatas[1][0] = R.string.ecg_heart_hurry;
		oddDatas[2][0] = R.string.ecg_brady_cardia;
		oddDatas[3][0] = R.string.ecg_ven_speed;
		oddDatas[4][0] = R.string.ecg_ven_rhythm;
		oddDatas[5][0] = R.string.ecg_ven_brady;// 5
		oddDatas[6][0] = R.string.ecg_mul_room_early;
		oddDatas[7][0] = R.string.ecg_two_room_early;
		oddDatas[8][0] = R.string.ecg_room_early_dup_law;
		oddDatas[9][0] = R.string.ecg_room_early_san_law;
		oddDatas[10][0] = R.string.ecg_r_no_t;// 10
		oddDatas[11][0] = R.string.ecg_irr_rhythm;
		oddDatas[12][0] = R.string.ecg_drop_pause;
		oddDatas[0][1] = R.string.heart_odd_1;
		oddDatas[1][1] = R.string.heart_odd_11;
		oddDatas[2][1] = R.string.heart_odd_12;
		oddDatas[3][1] = R.string.heart_odd_3;
		oddDatas[4][1] = R.string.heart_odd_4;
		oddDatas[5][1] = R.string.heart_odd_14;
		oddDatas[6][1] = R.string.heart_odd_5;
		oddDatas[7][1] = R.string.heart_odd_6;
		oddDatas[8][1] = R.string.heart_odd_7;
		oddDatas[9][1] = R.string.heart_odd_8;
		oddDatas[10][1] = R.string.heart_odd_9;
		oddDatas[11][1] = R.string.heart_odd_10;
		oddDatas[12][1] = R.string.heart_odd_13;
		return oddDatas;
	}

	public void show() {
		if(dialog == null)
			return ;
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
			// The isShowing check avoids dismissing a dialog that is already hidden.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
