/*
 * Shows a page with a hint label, a contact label and a contact list, under a custom action bar
 * placed in the host activity's bar. onAttach keeps the host as a MeasureActivity. onCreateView
 * inflates the layout, installs the action bar and looks up the views. onActivityCreated then
 * attaches the adapter and the click listener. This order matters: setupActionBar needs
 * measureActivity from onAttach, and the adapter needs contactListView from onCreateView. Clicks
 * on the left action bar button go back through the host.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.WrapperListView;

import java.util.ArrayList;
import java.util.List;

public class AutoShareFragment extends MeasureBaseFragment implements View.OnClickListener {
	private TextView hintTextView;
	private TextView contactTextView;
	private WrapperListView contactListView;
	private MeasureActivity measureActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a MeasureActivity; setupActionBar
		// and handleBack depend on it.
		measureActivity = (MeasureActivity) activity;
	}

	/**
	 * Serves rows from its own contacts list, which starts empty, so getCount is 0 until that list
	 * gets entries; positions index straight into the list, so a position outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	class ContactAdapter extends BaseAdapter {
		private Context context;
		private List<ContactPerson> contacts = new ArrayList<ContactPerson>();

		public ContactAdapter(Context _context) {
			this.context = _context;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		public ContactPerson getContact(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id passes through int before widening back to long, so only values in int range
			// come back unchanged; a null id throws NullPointerException.
			return getContact(position).getId().intValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// ListView hands back a row it built earlier, so a layout is inflated only when there
			// is nothing to reuse; bindItemView runs on both paths because a reused row still
			// shows its old contact.
			if (convertView == null) {
				convertView = createItemView();
			}
			bindItemView(convertView, getContact(position));
			return convertView;
		}

		private View createItemView() {
			// With a null parent, the layout params on the row layout's root element are not
			// applied.
			return LayoutInflater.from(context).inflate(com.sellarel.mcloud.rafy.R.layout.list_item_child_contact, null);
		}

		private void bindItemView(View convertView, Object item) {

		}

	}

	private ContactAdapter adapter;

	/**
	 * Both buttons report to this fragment's onClick. Because it runs from onCreateView, the
	 * host's getSupportActionBar must already return a bar, or the first call on miActionBar
	 * throws NullPointerException.
	 */
	protected void setupActionBar() {
		ActionBar miActionBar = measureActivity.getSupportActionBar();
		// MATCH_PARENT in both directions with centre gravity makes the custom view fill the whole
		// bar.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View customActionbar = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		ImageButton leftimageButton = (ImageButton) customActionbar.findViewById(com.sellarel.widget.R.id.actionbar_left);
		TextView headerTextView = (TextView) customActionbar.findViewById(R.id.actionbar_title);
		ImageButton rightimageButton = (ImageButton) customActionbar.findViewById(com.sellarel.mchat.R.id.actionbar_right);

		leftimageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		rightimageButton.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);

		headerTextView.setTextColor(getResources().getColorStateList(com.sellarel.mcloud.rafy.R.color.selector_share_white_font));

		headerTextView.setText("自动分享");
		leftimageButton.setOnClickListener(this);
		rightimageButton.setOnClickListener(this);
		miActionBar.setCustomView(customActionbar, layoutParams);
		// 16: show the custom view
		miActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// setDisplayOptions with a single flag replaces every display option, so the default title
		// and home views are turned off and only the custom view is drawn.
		miActionBar.setDisplayShowCustomEnabled(true);

		// A Toolbar keeps a start inset by default; zeroing it lets the custom view reach both
		// edges. The cast expects the custom view's parent to be a Toolbar, and the null check
		// skips this step while the view has no parent.
		if (miActionBar.getCustomView() != null && miActionBar.getCustomView().getParent() != null) {
			((Toolbar) miActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_autoshare, container, false);
		setupActionBar();
		hintTextView = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tv_hint_shareto);
		contactListView = (WrapperListView) root.findViewById(com.sellarel.mcloud.rafy.R.id.lv_add_contact);
		contactTextView = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.text_contact);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ContactAdapter(getActivity());
		contactListView.setAdapter(adapter);
		contactTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the left (cancel) button has a branch, so other clicks have no effect here.
		if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
			handleBack();
		}

	}

	@Override
	public void handleBack() {
		// Goes back; no result data is returned.
		measureActivity.goBack();
	}

	@Override
	public void handleDeviceMessage(Message msg) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
