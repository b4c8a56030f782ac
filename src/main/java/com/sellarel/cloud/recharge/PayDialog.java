/*
 * Provides a themed dialog for entering a top-up amount, built through a nested Builder. The
 * caller sets button labels and click listeners, and optionally an AmountCallback, then calls
 * create. create inflates the layout, attaches a watcher that trims the amount field to two
 * decimals, and wires the buttons. On a positive click the caller's listener runs first, and then
 * the entered text is checked: an empty value or one below 1 shows a toast and stops, otherwise
 * the callback receives the amount string. A button whose label was never set is hidden.
 */
package com.sellarel.cloud.recharge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;

public class PayDialog extends Dialog {

    public PayDialog(Context context) {
        super(context);
    }

    public PayDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Labels and listeners are read only inside create, so their setters must be called before
     * create. callback is the exception: the click handler reads it at click time.
     */
    public static class Builder {

        private Context context;
        private String positiveText, negativeText;
        private AmountCallback callback;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * Holds the field text from the most recent positive click and stays null until then.
         */
        public String amount;
        private EditText amountEditText;

        public void setCallback(AmountCallback callback) {
            this.callback = callback;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public PayDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PayDialog dialog = new PayDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.pay_dialog, null);
            amountEditText = (EditText) layout.findViewById(R.id.et_money);
            // Keep at most two digits after the decimal point
            amountEditText.addTextChangedListener(new TextWatcher() {
                // Set while this watcher rewrites the text, because setText fires afterTextChanged
                // again; the early return stops that nested call from processing the text a second
                // time.
                boolean selfChanging = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (selfChanging) {
                        return;
                    }
                    String text = s.toString();
                    boolean handlerText = false;
                    selfChanging = true;
                    int pos = 0;
                    // Scans from the end for a dot that sits exactly four characters before the
                    // end, which means three digits follow it. Example: "12.345" has length 6 and
                    // its dot at index 2, which equals 6 - 4, so the text becomes substring(0, 5)
                    // = "12.34". A dot at any other position, as in "1.2345", leaves the text
                    // unchanged.
                    for (int i = text.length() - 1; i >= 0; i--) {
                        char c = text.charAt(i);
                        if ('.' == c) {
                            pos = i;
                            if (pos == (text.length() - 4)) {
                                text = text.substring(0, pos + 3);
                                if (text.endsWith(".")) {
                                    text = text.substring(0, pos + 2);
                                }
                                handlerText = true;
                                break;
                            }
                        }
                    }

                    // Text is written back only when it was cut, so ordinary typing does not reset
                    // the field.
                    if (handlerText) {
                        amountEditText.setText(text);
                    }
                    selfChanging = false;
                }
            });
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null)
                    layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The caller's listener runs before the amount is read and validated,
                            // so it can install the callback on this builder in time for the check
                            // below. It also runs when validation then fails.
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            amount = amountEditText.getText().toString();
                            // Without a callback the click ends once amount is recorded, and no
                            // validation message is shown.
                            if (callback == null) {
                                return;
                            }

                            if (TextUtils.isEmpty(amount)) {
                                ToastUtil.show(context, "请输入充值金额");

                                return;
                            }

                            // The amount is compared as a double, so "0.99" is rejected and "1" or
                            // "1.00" passes. This handler does not dismiss the dialog after either
                            // toast.
                            if (Double.parseDouble(amount) < 1) {
                                ToastUtil.show(context, "起充金额最少为1元");

                                return;
                            }

                            callback.onAmountEntered(amount);
                        }
                    });
            } else {
                // With no positive label the button is hidden and no click handler is attached,
                // even if a listener was given.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null)
                    ((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

    }

    /**
     * Receives the raw field text only when it is non-empty and parses to at least 1.
     */
    public interface AmountCallback {
        void onAmountEntered(String amount);
    }
}
