package android.databinding;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapperSweepTmpTest {
    @Test
    public void sweep() throws Exception {
        Activity activity = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        Field f = DataBinderMapperImpl.class.getDeclaredField("TAGS");
        f.setAccessible(true);
        java.util.Map<String, Integer> tags = (java.util.Map<String, Integer>) f.get(null);
        Field b = DataBinderMapperImpl.class.getDeclaredField("BINDINGS");
        b.setAccessible(true);
        android.util.SparseArray<String> bindings = (android.util.SparseArray<String>) b.get(null);
        int ok = 0;
        for (java.util.Map.Entry<String, Integer> e : tags.entrySet()) {
            String cls = bindings.get(e.getValue());
            try {
                Class.forName(cls);
            } catch (Throwable t) {
                System.out.println("NOCLASS " + e.getKey() + " " + cls);
                continue;
            }
            try {
                FrameLayout parent = new FrameLayout(activity);
                View v = LayoutInflater.from(activity).inflate(e.getValue(), parent, false);
                ViewDataBinding vb = DataBindingUtil.bind(v);
                for (Field ff : vb.getClass().getFields()) {
                    if (ff.getDeclaringClass() == vb.getClass() && ff.get(vb) == null) {
                        System.out.println("NULLFIELD " + e.getKey() + " " + ff.getName());
                    }
                }
                vb.executePendingBindings();
                ok++;
            } catch (Throwable t) {
                Throwable c = t;
                while (c.getCause() != null) c = c.getCause();
                System.out.println("FAIL " + e.getKey() + " " + cls + " " + c);
            }
        }
        System.out.println("OK " + ok + " of " + tags.size());
    }
}
