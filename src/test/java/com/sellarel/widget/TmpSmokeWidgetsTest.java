package com.sellarel.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.widget.numberpicker.NumberPickerDialog;
import com.sellarel.widget.viewpager.TabPageIndicator;
import com.sellarel.widget.viewpager.TabPageDuplicateIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TmpSmokeWidgetsTest {

    @Test
    public void smoke() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] calls = new int[2];
        Dialog d = new ConfirmDialog(a, 1, new ConfirmDialog.ConfirmDialogListener() {
            public void onConfirm() { calls[0]++; }
            public void onCancel() { calls[1]++; }
        }, "T", "M", "OK", "NO").create();
        d.show();
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        a.setContentView(root);
        TagView tv = new TagView(a);
        root.addView(tv);
        tv.addTags(new String[]{"a", "b", "c"}, true);
        tv.setTagListener(new TagListener() {
            public boolean onTagClick(TagItem item, int position) { item.toggle(); return true; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        tv.getChildAt(1).performClick();
        assertEquals("[b]", tv.getSelectedTags().toString());
        SingleLineTag st = new SingleLineTag(a);
        root.addView(st);
        st.setTags("x y z");

        WheelView w = new WheelView(a);
        root.addView(w);
        w.setOffset(2);
        w.setItems(Arrays.asList("1", "2", "3"));
        w.setSelection(2);
        assertEquals("3", w.getSelectedItem());

        ViewPager vp = new ViewPager(a);
        vp.setId(View.generateViewId());
        root.addView(vp, new LinearLayout.LayoutParams(-1, 300));
        vp.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            public Object instantiateItem(ViewGroup c, int p) { TextView t = new TextView(c.getContext()); t.setText("p" + p); c.addView(t); return t; }
            public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
            public CharSequence getPageTitle(int p) { return "T" + p; }
        });
        TabPageIndicator ind = new TabPageDuplicateIndicator(a);
        root.addView(ind);
        ind.setViewPager(vp);
        shadowOf(Looper.getMainLooper()).idle();
        ind.setCurrentItem(2);
        assertEquals(2, vp.getCurrentItem());

        LoopViewPager lvp = new LoopViewPager(a);
        lvp.setId(View.generateViewId());
        root.addView(lvp, new LinearLayout.LayoutParams(-1, 300));

        NumberPickerDialog.showPicker(a, 5, 0, 10, "t", "v", new NumberPickerDialog.PickerCallback() {
            public void onConfirm(Object o) { calls[1] += 10; }
            public void onCancel() { }
        });
        AlertDialog np = (AlertDialog) ShadowDialog.getLatestDialog();
        np.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, calls[1]);

        new ChoiceDialog(a, 0, 0, "t", "ok", "no").show();
        a.getLayoutInflater().inflate(R.layout.picker_custom_time_picker, root);
        a.getLayoutInflater().inflate(R.layout.dialog_number_three_picker_backport, root);
        a.getLayoutInflater().inflate(R.layout.wheel_view_dialog, root);
        new CustomDialogProgressWithImage(a, "m", null).show();
        root.addView(new com.sellarel.widget.recyclerview.RecyclerViewIndicator(a));
        root.addView(new ProgressMonitor(a));
        root.addView(new RoundedImageView(a));
        root.addView(new CleanableEditText(a));
        root.addView(new ImageGallery(a));
        root.addView(new com.sellarel.widget.image.GestureImageView(a));
        root.addView(new OxygenWaveView(a, null, 480, 800));
        OxygenWaveView.handler.obtainMessage(0, "1 2 3 100").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
