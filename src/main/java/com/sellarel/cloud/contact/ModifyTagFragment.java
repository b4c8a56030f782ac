/*
 * Shows a grid of contacts being edited as a tag group, where cells tagged "addFake" and "delFake"
 * are placeholders that open friend selection or switch the grid into DEL edit mode. Pending added
 * and removed contacts are held by the adapter as two logs. Before the chooser opens, the logs are
 * stashed in TemporaryData, and onCreateView or reloadModifyLogs reads them back. They are also
 * written to the instance-state Bundle together with the EditState name. Touches on empty grid
 * space, container clicks and checkReadyToSubmit turn DEL back into INIT. While started, the
 * adapter observes the contact cache controller and the fragment listens to PropertyCenter.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.AdapterModifyTagWidget;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * 该Fragment 用于编辑联系人的分组情况。修改内容通过 TemporaryData 暂存，
 * 点击删除占位项后进入删除状态。
 */
public class ModifyTagFragment extends BaseFragment implements
        View.OnClickListener, PropertyChangeListener {

    /**
     * Edit modes held by the adapter, with INIT as the normal browsing mode; onSaveInstanceState
     * persists the constant's name.
     */
    public static enum EditState {
        ADD, DEL, INIT;
        /**
         * Maps a saved name back to a constant by case-sensitive comparison, so null or any
         * unknown string falls back to INIT; for example "DEL" gives DEL but "del" gives INIT.
         */
        protected static EditState fromName(String name) {
            if (ADD.name().equals(name)) return ADD;
            if (DEL.name().equals(name)) return DEL;
            return INIT;
        }
    }


    /**
     * Both views are created in onCreateView, so adapter stays null until then;
     * checkReadyToSubmit, cancelDeleteMode, getEditState and onContainerClick check for that.
     */
    private GridView memberGrid;
    private AdapterModifyTagWidget adapter;

    public ModifyTagFragment() {

    }

    /**
     * 作为接口类需要的内容抛出
     */
    @Deprecated
    public List<ContactPerson> getAddedContacts() {
        return adapter.getAddLog();
    }

    /**
     * 作为接口类需要的内容抛出
     */
    @Deprecated
    public List<ContactPerson> getDeletedContacts() {
        return adapter.getDelLog();
    }


    /**
     * Returns true only in INIT. In DEL it resets the state to INIT but still returns false, so a
     * second call then returns true. ADD returns false and is left unchanged, and a null adapter
     * gives false.
     */
    public boolean checkReadyToSubmit() {
        if (adapter != null) {
            if (adapter.getState() == EditState.INIT) {
                return true;
            }
            if (adapter.getState() == EditState.DEL) {
                adapter.setState(EditState.INIT);
            }
        }
        return false;
    }

    /**
     * Re-reads both logs from TemporaryData; a missing key passes null for that log to
     * setModifyLogs. Needs onCreateView to have created the adapter.
     */
    public void reloadModifyLogs() {
        List<ContactPerson> modifiedTagAddLog = null;
        if (TemporaryData.containsKey("tag_modified_add")) {
            modifiedTagAddLog = (List<ContactPerson>) TemporaryData.get("tag_modified_add");
            FrameworkLog.logError(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Add日志:" + modifiedTagAddLog.size());
        }
        List<ContactPerson> modifiedTagDelLog = null;
        if (TemporaryData.containsKey("tag_modified_del")) {
            modifiedTagDelLog = (List<ContactPerson>) TemporaryData.get("tag_modified_del");
            FrameworkLog.logError(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Del日志" + (modifiedTagDelLog == null ? "0" : modifiedTagDelLog.size()));
        }
        adapter.setModifyLogs(modifiedTagAddLog, modifiedTagDelLog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The add log goes through getAddLogForState with the current state, while the del log is
        // saved as is. Both casts require the adapter to hand back ArrayList instances, because
        // that is the type putParcelableArrayList takes.
        outState.putParcelableArrayList("key_field_modified_add_log", (ArrayList<ContactPerson>) adapter.getAddLogForState(adapter.getState()));
        outState.putParcelableArrayList("key_field_modified_del_log", (ArrayList<ContactPerson>) adapter.getDelLog());
        // Stored by name and turned back into a constant with EditState.fromName when the view is
        // recreated.
        outState.putString("key_field_modified_state", adapter.getState().name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_modify_tag_widget, container, false);
        memberGrid = (GridView) root.findViewById(R.id.gv_group_member);
        adapter = new AdapterModifyTagWidget(getActivity());
        memberGrid.setAdapter(adapter);

        // The logs and the state stay null unless a branch below fills them; a null state leaves
        // the adapter's own starting state in place.
        List<ContactPerson> modifiedTagAddLog = null;
        List<ContactPerson> modifiedTagDelLog = null;
        EditState state = null;


        //首次初始化
        if (savedInstanceState == null) {
            //如果存在续命数据，使用续命数据
            if (TemporaryData.containsKey("tag_modified_add")) {
                modifiedTagAddLog = (List<ContactPerson>) TemporaryData.get("tag_modified_add");
                FrameworkLog.logError(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Add日志:" + modifiedTagAddLog.size());
            }
            if (TemporaryData.containsKey("tag_modified_del")) {
                modifiedTagDelLog = (List<ContactPerson>) TemporaryData.get("tag_modified_del");
                FrameworkLog.logError(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Del日志" + (modifiedTagDelLog == null ? "0" : modifiedTagDelLog.size()));
            }
        } else if (TemporaryData.containsKey("key_field_from_add")) {
            // On recreation while TemporaryData holds "key_field_from_add", the stashed logs win
            // over the Bundle, and this branch does not restore the saved edit state.
            TemporaryData.get("key_field_from_add");
            if (TemporaryData.containsKey("tag_modified_add")) {
                modifiedTagAddLog = (List<ContactPerson>) TemporaryData.get("tag_modified_add");
                FrameworkLog.logError(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Add日志:" + modifiedTagAddLog.size());
            }
            if (TemporaryData.containsKey("tag_modified_del")) {
                modifiedTagDelLog = (List<ContactPerson>) TemporaryData.get("tag_modified_del");
                FrameworkLog.logError(this.getClass().getSimpleName(), this.getClass().getSimpleName() + ">>>更新了Del日志" + (modifiedTagDelLog == null ? "0" : modifiedTagDelLog.size()));
            }
        } else if (savedInstanceState != null && adapter != null) {
            // Reached only on recreation without that flag, and it is the only path that restores
            // the edit state from the Bundle.
            modifiedTagAddLog = savedInstanceState.getParcelableArrayList("key_field_modified_add_log");
            modifiedTagDelLog = savedInstanceState.getParcelableArrayList("key_field_modified_del_log");
            state = EditState.fromName(savedInstanceState.getString("key_field_modified_state"));
        }
        // Runs on every path, so the adapter always receives both logs, either of which may be
        // null.
        adapter.setModifyLogs(modifiedTagAddLog, modifiedTagDelLog);
        if (state != null) {
            adapter.setState(state);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Placeholder cells are ContactPerson items told apart only by their tag string,
                // so the tag checks must come before cp is treated as a real member.
                ContactPerson cp = (ContactPerson) adapter.getItem(position);

                // 点击删除占位项
                if (TextUtils.equals(cp.getTag(), "delFake")) {

                    // This tap only switches the mode; members are removed by later taps on them.
                    adapter.setState(EditState.DEL);

                } else if (TextUtils.equals(cp.getTag(), "addFake")) {// 点击加号

                    // Both logs are stashed before leaving so that onCreateView or reloadModifyLogs
                    // can read them back from "tag_modified_add" and "tag_modified_del".
                    TemporaryData.save("tag_modified_add", adapter.getAddLog());
                    TemporaryData.save("tag_modified_del", adapter.getDelLog());

                    // The chooser is started without a result callback, so this fragment sees
                    // changes only through TemporaryData, via onCreateView or reloadModifyLogs.
                    Intent intent = new Intent(getActivity(), ActivityChooseFriend.class);
                    startActivity(intent);

                } else {

                    if (adapter.getState() == EditState.DEL) {
                        // In DEL mode a tap removes that member; once the adapter's count reaches
                        // 0 the state is reset to INIT.
                        adapter.removeMember(cp);
                        if (adapter.getCount() == 0) {
                            adapter.setState(EditState.INIT);
                        }
                    } else {
                        // 点击查看详情
                        ActivityViewFriendDetail.start(getActivity(), cp);
                    }

                }

            }
        });
        // Leaves delete mode when a touch ends on empty grid space, that is, when pointToPosition
        // returns INVALID_POSITION for the event's coordinates.
        memberGrid.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_OUTSIDE) {

                    if (memberGrid.pointToPosition((int) event.getX(),
                            (int) event.getY()) == GridView.INVALID_POSITION) {
                        cancelDeleteMode();
                    }

                }
                // Returning false lets the GridView keep handling the event, so item clicks still
                // fire.
                return false;
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        //加入数据观察者
        ((ContactPersonController) ContactManager.getInstance().getCacheController()).addObserver(adapter);
        // onStart and onStop register and unregister the same adapter and listener, so both stay
        // attached only while the fragment is started.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        //移除数据观察者
        ((ContactPersonController) ContactManager.getInstance().getCacheController()).deleteObserver(adapter);
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    public void cancelDeleteMode() {
        if (adapter == null) return;
        if (adapter.getState() == EditState.DEL) {
            adapter.setState(EditState.INIT);
        }
    }

    public EditState getEditState() {
        // Reports INIT before onCreateView has created the adapter.
        return adapter == null ? EditState.INIT : adapter.getState();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gv_group_member) {// 只要点击这个gridview，即回到正常状态
            adapter.setState(EditState.INIT);
        }
    }

    public void onContainerClick(View view) {
        // Shows a toast on every call, then leaves DEL mode the same way cancelDeleteMode does.
        ToastUtil.show(getActivity(), "点击：onContainerClick");
        if (adapter != null && adapter.getState() == EditState.DEL) {
            adapter.setState(EditState.INIT);
        }
    }


    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only the connection-state property triggers a redraw, so the grid cells are rebound with
        // the adapter's current data.
        if (TextUtils.equals(event.getPropertyName(), "property_connect_state")) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
