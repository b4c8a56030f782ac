package android.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeftoversTmpInflateTest {
    @Test
    public void inflateAll() throws Exception {
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        String[] names = {"item_questionnaire_edit","item_radio_questionnaire","item_radio_sub_questionnaire","fragment_service_home",
            "fragment_medical_tools","fragment_home_banner","activity_personal_info","fragment_measure_list","item_hcli",
            "activity_service_order","fragment_subscribed_service","fragment_team_service","activity_status_menu",
            "activity_service_agreement","activity_service_department_search","activity_membership_service","activity_doctor_detail"};
        StringBuilder fails = new StringBuilder();
        for (String n : names) {
            try {
                int id = R.layout.class.getField(n).getInt(null);
                ViewDataBinding b = DataBindingUtil.inflate(LayoutInflater.from(activity), id, new FrameLayout(activity), false);
                assertNotNull(n, b);
                for (java.lang.reflect.Field f : b.getClass().getFields()) {
                    if (View.class.isAssignableFrom(f.getType()) || ViewDataBinding.class.isAssignableFrom(f.getType())) {
                        if (f.get(b) == null) fails.append(n).append('.').append(f.getName()).append(" null\n");
                    }
                }
                b.executePendingBindings();
            } catch (Throwable t) {
                fails.append(n).append(": ").append(t).append(" / ").append(t.getCause()).append('\n');
            }
        }
        assertEquals("", fails.toString());
    }
    @Test
    public void dataCenter() {
        android.support.v4.app.FragmentActivity activity = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        View v = LayoutInflater.from(activity).inflate(R.layout.fragment_record, null);
        assertNotNull(v.findViewById(R.id.lv_records));
        assertNotNull(LayoutInflater.from(activity).inflate(R.layout.list_item_records_page, null).findViewById(R.id.tv_ner_val));
    }
}
