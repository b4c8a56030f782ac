/*
 * Builds a bottom-anchored, full-screen dialog that lists thirteen ECG abnormality types, each a
 * pair of string resources (name and description) handed to EcgHeartOddAdapter. The constructor
 * builds everything, show displays it, and the back button in the action bar dismisses it. The
 * back key cancels it, but a touch outside does not.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram.adapter.EcgHeartOddAdapter;
import com.sellarel.mcloud.rafy.R;

public class EcgHeartOddDesDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private ListView listView;

    public EcgHeartOddDesDialog(Context context) {
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.DialogStyleBottomFullScreen);
        Window window = dialog.getWindow();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(createContentView());
        // Zero decor padding plus MATCH_PARENT in both directions makes the content fill the whole
        // window.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private View createContentView() {
        // The action-bar title and back button come from resource packages other than the list
        // view's, so their ids must match views inside this layout.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_heart_odd, null);
        TextView titleText = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        ImageButton titleLeft = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        titleLeft.setImageResource(R.drawable.public_ic_back);
        titleText.setText(R.string.ecg_odd_title);
        titleLeft.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.lv_heart_odd);
        setupAdapter();
        return view;
    }

    private void setupAdapter() {
        EcgHeartOddAdapter adapter = new EcgHeartOddAdapter(context, createOddItems());
        listView.setAdapter(adapter);
    }

    private int[][] createOddItems() {
        // Each row holds [name id, description id] and row order is list order. Description
        // suffixes follow the row pairing, not the row number; row 12 uses heart_odd_2.
        int[][] items = new int[13][2];
        items[0][0] = R.string.ecg_non_heart_beating;
        items[0][1] = R.string.heart_odd_1;

        items[1][0] = R.string.ecg_ven_speed;
        items[1][1] = R.string.heart_odd_3;

        items[2][0] = R.string.ecg_ven_rhythm;
        items[2][1] = R.string.heart_odd_4;

        items[3][0] = R.string.ecg_two_room_early;
        items[3][1] = R.string.heart_odd_6;

        items[4][0] = R.string.ecg_mul_room_early;
        items[4][1] = R.string.heart_odd_5;

        items[5][0] = R.string.ecg_room_early_dup_law;
        items[5][1] = R.string.heart_odd_7;

        items[6][0] = R.string.ecg_room_early_san_law;
        items[6][1] = R.string.heart_odd_8;

        items[7][0] = R.string.ecg_r_no_t;
        items[7][1] = R.string.heart_odd_9;

        items[8][0] = R.string.ecg_irr_rhythm;
        items[8][1] = R.string.heart_odd_10;

        items[9][0] = R.string.ecg_heart_hurry;
        items[9][1] = R.string.heart_odd_11;

        items[10][0] = R.string.ecg_brady_cardia;
        items[10][1] = R.string.heart_odd_12;

        items[11][0] = R.string.ecg_drop_pause;
        items[11][1] = R.string.heart_odd_13;

        items[12][0] = R.string.ecg_ven_fib_speed;
        items[12][1] = R.string.heart_odd_2;

        return items;
    }

    public void show() {
        // Guards show before dialog exists; the constructor always sets it.
        if (dialog == null)
            return;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the action-bar back button closes the dialog, and only while it is showing.
        if (v.getId() == com.sellarel.widget.R.id.actionbar_left && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
