package android.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.sellarel.cloud.hospital.bean.HisMyRegisterList;
import com.sellarel.cloud.hospital.databinding.AppointmentInfoBinding;
import com.sellarel.cloud.hospital.register.adapter.RegisterAdapter;
import com.sellarel.cloud.information.dialog.CommentDialogFragment;
import com.sellarel.subscribe.CommentActivity;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.CommentInputBinding;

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
 * Data binding through the app's own screens and rows: the layout's root tag leads the runtime to
 * the binding class of the app's mapping, the binding finds the layout's views, and what the
 * screen sets through the binding reaches the views and the handlers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataBindingTest {

    @Test
    public void subscribeScreen() {
        Intent intent = new Intent().putExtra("key_message_id", 3).putExtra("key_msg_commented", false);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        CommentInputBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.tv_asc_like));

        assertEquals(activity.getString(R.string.comment_hint), binding.inputEdit.getHint().toString());
        binding.inputEdit.setText("   ");
        binding.submitText.performClick();
        assertEquals(activity.getString(R.string.commit_error_text_range), ShadowToast.getTextOfLatestToast());

        // A comment already made is shown read-only: no hint to write one, no submit.
        binding.setTodo(true);
        assertTrue(binding.hasPendingBindings());
        binding.executePendingBindings();
        assertEquals(activity.getString(R.string.todo), binding.inputEdit.getHint().toString());
        assertEquals(View.GONE, binding.submitText.getVisibility());
    }

    @Test
    public void kidneyDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CommentDialogFragment dialog = CommentDialogFragment.newInformationInstance(7);
        dialog.show(activity.getSupportFragmentManager(), "comment");
        shadowOf(Looper.getMainLooper()).idle();
        com.sellarel.mcloud.kidney.databinding.CommentInputBinding binding = DataBindingUtil.getBinding(dialog.getView());

        binding.etComment.setText("hello");
        assertEquals("5/200", binding.tvWordCount.getText().toString());
        binding.tvCancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("comment"));
    }

    @Test
    public void hospitalRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RegisterAdapter adapter = new RegisterAdapter(activity);
        final List<HisMyRegisterList.MyRegisterInfo> clicked = new ArrayList<>();
        adapter.setAppointmentListener(new RegisterAdapter.AppointmentClickListener() {
            @Override
            public void onAppointmentClick(HisMyRegisterList.MyRegisterInfo info) {
                clicked.add(info);
            }
        });
        HisMyRegisterList.MyRegisterInfo record = new Gson().fromJson("{\"PatientName\":\"Li Lei\",\"AdmitRange\":\"09:00\","
                + "\"RBASData\":{\"RBASDate\":\"2026-12-20\",\"DoctorName\":\"Wang\",\"DoctorTitle\":\"Chief\","
                + "\"RBASSessionCode\":\"AM\",\"AdmitAddress\":\"Room 3\"}}", HisMyRegisterList.MyRegisterInfo.class);
        adapter.setRecords(Collections.singletonList(record));
        list.setAdapter(adapter);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        AppointmentInfoBinding binding = DataBindingUtil.bind(row);
        assertTrue(binding.patientNameText.getText().toString().endsWith("Li Lei"));
        assertTrue(binding.addressText.getText().toString().endsWith("Room 3"));
        row.performClick();
        assertEquals(Collections.singletonList(record), clicked);
    }
}
