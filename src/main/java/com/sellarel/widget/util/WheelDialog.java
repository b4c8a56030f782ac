package com.sellarel.widget.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.sellarel.widget.R;
import com.sellarel.widget.WheelView;

import java.util.Arrays;
import java.util.List;

public class WheelDialog {

    /**
     * left is the negative button and right the positive one; offset is the number of rows shown
     * above and below the selected one, selection the index of the item selected first.
     * The dialog is not returned, so only its own buttons or cancelling close it.
     */
    public static void show4(Context context, int offset, int selection, String[] data, String title, String left, String right,
                             WheelView.OnWheelViewListener onItemSelectedListener, DialogInterface.OnClickListener leftClick, DialogInterface.OnClickListener rightClick) {

        // A null context shows nothing and calls no listener.
        if (context == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.wheel_view_dialog, null, false);
        WheelView wheelView = (WheelView) view.findViewById(R.id.whv_wheel_view);
        wheelView.setOnWheelViewListener(onItemSelectedListener);
        wheelView.setOffset(offset);
        // Arrays.asList wraps data without copying it.
        List<String> datas = Arrays.asList(data);
        wheelView.setItems(datas);
        wheelView.setSelection(selection);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setView(view)
                .setNegativeButton(left,
                        leftClick)
                .setPositiveButton(right,
                        rightClick);
        Dialog mDialog = builder.create();
        mDialog.show();
    }
}
