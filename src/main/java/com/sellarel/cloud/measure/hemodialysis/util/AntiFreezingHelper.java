/*
 * Wires two linked single-choice pickers for the anti-freezing scheme and the agent name, plus a
 * decimal-place limiter for numeric inputs. A map built from string resources links the first
 * three scheme names to their agent lists. The agent picker reads the scheme text at click time to
 * choose its list. Picking a new scheme clears the agent text when it is not in the new list. Both
 * dialogs preselect the entry matching the current trimmed text, or none if nothing matches.
 */
package com.sellarel.cloud.measure.hemodialysis.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;

import java.util.HashMap;
import java.util.Map;

public class AntiFreezingHelper {

    public static void setupAntiFreezing(View btn_anti_freezing_type, View btn_anti_freezing_name, TextView et_anti_freezing_type,
                                         TextView et_anti_freezing_name, Context context) {

        // The map is shared by both pickers, and the scheme text is looked up in it at click time.
        Map<String, String[]> map = new HashMap<String, String[]>();
        String[] hd_anti_freezing_type = context.getResources().getStringArray(R.array.hd_anti_freezing_type);
        // Only indexes 0 to 2 of the scheme array get agent lists; any further scheme names have
        // no map entry.
        map.put(hd_anti_freezing_type[0], context.getResources().getStringArray(R.array.hd_anti_freezing_name_low_molecular_heparin));
        map.put(hd_anti_freezing_type[1], context.getResources().getStringArray(R.array.hd_anti_freezing_name_normal_heparin));
        map.put(hd_anti_freezing_type[2], context.getResources().getStringArray(R.array.hd_anti_freezing_name_citric_acid));
        bindNameDialog(map, btn_anti_freezing_name, et_anti_freezing_type, et_anti_freezing_name, context);

        // These final locals are the values the anonymous click listener captures.
        final View btnType = btn_anti_freezing_type;
        final String[] types = hd_anti_freezing_type;
        final Context ctx = context;
        final TextView typeText = et_anti_freezing_type;
        final TextView nameText = et_anti_freezing_name;
        btnType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 tells setSingleChoiceItems to preselect nothing when the current text matches
                // no scheme.
                int checkedItemIndex = -1;
                for (int i = 0; i < types.length; i++) {
                    String s = typeText.getText().toString().trim();
                    if (TextUtils.equals(s, types[i])) {
                        checkedItemIndex = i;
                        break;
                    }
                }

                AlertDialog dialog = new AlertDialog.Builder(ctx)
                        .setSingleChoiceItems(types, checkedItemIndex, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                typeText.setText(types[which]);
                                // The chosen scheme is read back from the view, trimmed, to look
                                // up its agent list.
                                String s = typeText.getText().toString().trim();
                                String[] arr = map.get(s);
                                boolean isContains = false;
                                // 已选抗凝剂不属于新方案时清空
                                for (String item : arr) {
                                    if (TextUtils.equals(item,
                                            nameText.getText().toString().trim())) {
                                        isContains = true;
                                    }
                                }
                                // For example, an agent shown from the old scheme's list that is
                                // absent from the new list is cleared, while a name present in
                                // both is kept.
                                if (!isContains)
                                    nameText.setText("");
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                // Tapping outside the dialog cancels it and leaves both texts unchanged.
                dialog.setCanceledOnTouchOutside(true);
            }

        });

    }

    /**
     * Opens the agent picker for the type currently shown in typeText.
     */
    private static void bindNameDialog(final Map<String, String[]> map, View btnName, final TextView typeText, final TextView nameText, final Context ctx) {
        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = typeText.getText().toString().trim();
                String[] arr = map.get(s);
                // map.get returns null when the scheme text is empty or not one of the three
                // mapped schemes.
                if (arr == null) {
                    ToastUtil.show(ctx, "请先选择抗凝方案！");
                    return;
                }
                // An empty array here comes from an empty agent resource for that scheme.
                if (arr.length == 0) {
                    ToastUtil.show(ctx, "该抗凝方案未指定抗凝剂！");
                    return;
                }

                int checkedItem = -1;
                for (int i = 0; i < arr.length; i++) {
                    String s1 = nameText.getText().toString().trim();
                    if (TextUtils.equals(s1, arr[i])) {
                        checkedItem = i;
                        break;
                    }
                }
                // The array is copied to a final local so the nested dialog listener can index it.
                final String[] finalArr = arr;
                AlertDialog dialog = new AlertDialog.Builder(ctx).setSingleChoiceItems(
                        finalArr, checkedItem, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                nameText.setText(finalArr[which]);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        }).create();
                dialog.show();
                dialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    /**
     * Adds a new watcher to the given field on each call.
     */
    public static void limitDecimalPlaces(EditText editText, int maxDecimalPlaces) {
        editText.addTextChangedListener(new DecimalTextWatcher(editText, maxDecimalPlaces));
    }

    static class DecimalTextWatcher implements TextWatcher {
        EditText editText;
        private int decimalPlaces = 1;

        public DecimalTextWatcher(EditText editText, int decimalPlaces) {
            this.editText = editText;
            this.decimalPlaces = decimalPlaces;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().contains(".")) {
                // Counts the digits after the first dot. Example with decimalPlaces 1: "12.345"
                // has length 6 and the dot at 2, so 6-1-2=3 is greater than 1, and the text is cut
                // to subSequence(0, 4), giving "12.3" with the cursor at the end.
                if (s.length() - 1 - s.toString().indexOf(".") > decimalPlaces) {
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + decimalPlaces + 1);
                    // setText fires this watcher again; that nested pass sees the corrected text
                    // and leaves it alone.
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            // A lone "." becomes "0.", with the cursor placed after the dot at index 2.
            if (s.toString().trim().equals(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            // A leading zero may be followed only by a dot: "05" becomes "0", while "0.5" is kept.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

    }

}
