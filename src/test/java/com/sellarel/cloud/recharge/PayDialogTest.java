package com.sellarel.cloud.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recharge amount dialog of the balance page: an amount under 1 yuan is refused with its
 * hint, and an amount typed with three decimals is cut to two before it is passed on to pay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayDialogTest {

    @Test
    public void anAmountUnderOneYuanIsRefusedAndAValidOneIsPassedOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> amounts = new ArrayList<>();
        final PayDialog.Builder builder = new PayDialog.Builder(activity);
        builder.setPositiveButton("确定", (dialog, which) -> builder.setCallback(amounts::add));
        PayDialog dialog = builder.create();
        dialog.show();
        EditText amount = (EditText) dialog.findViewById(R.id.et_money);

        amount.setText("0.5");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("起充金额最少为1元", ShadowToast.getTextOfLatestToast());
        assertTrue(amounts.isEmpty());

        amount.setText("12.345");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(Collections.singletonList("12.34"), amounts);
    }
}
