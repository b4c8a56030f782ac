/*
 * Contact picker whose ticks carry over between visits, and whose confirm action hands the picks
 * on to ActivityModifyTag. Earlier picks come from the saved bundle, or from the
 * "tag_modified_add"/"tag_modified_del" entries that the confirm action itself writes to
 * TemporaryData. They seed a ContactExpandableAdapter, which then owns the current added and
 * deleted lists and reads contacts through the controller's cache DAO. Tapping a contact toggles
 * it, and the letter index jumps to the matching group with a centred popup. The adapter observes
 * the controller between onStart and onStop, and connection-state events redraw the list.
 */
package com.sellarel.cloud.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.ContactExpandableAdapter;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.cloud.contact.sort.AssortView.FilterMode;
import com.sellarel.cloud.contact.sort.AssortView.OnLetterChangedListener;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 *         好友列表UI：
 *         选择联系人，保留上次的已添加和已删除选择，提交后进入修改标签界面
 * 
 */
public class ActivityChooseFriend extends BasePermissionActivity implements OnClickListener, PropertyChangeListener
{
	private ExpandableListView	contactList;
	private ContactExpandableAdapter	contactAdapter;
	private AssortView								assortView;

	/**
	 * Used only to seed the adapter; afterwards the adapter's getAddedPersons and
	 * getDeletedPersons hold the live selection.
	 */
	private ArrayList<ContactPerson> addedPersons;
	private ArrayList<ContactPerson> deletedPersons;
	private ContactPersonController cacheController;

	protected void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		TextView mTextView = (TextView) mCustomView.findViewById(R.id.actionbar_title);
		mTextView.setText(R.string.select_account);
		mTextView.setOnClickListener(this);
		ImageButton mImageButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_left);
		mImageButton.setBackgroundResource(R.drawable.public_ic_back);
		mImageButton.setOnClickListener(this);
		ImageButton right_image_btn = (ImageButton) mCustomView.findViewById(R.id.actionbar_right);
		right_image_btn.setBackgroundResource(R.drawable.personalinformationview_ic_ok);
		right_image_btn.setOnClickListener(this);
		actionBar.setCustomView(mCustomView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null)
		{ // set inset to 0
			if (actionBar.getCustomView().getParent() != null)
			{
				Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
				parent.setContentInsetsAbsolute(0, 0);
			}
		}

	}
	
	/**
	 * May yield null; every user of cacheController in this class checks for that.
	 */
	private void initCacheController()
	{
		cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();
	}

	/**
	 * TemporaryData hands back Object, hence the unchecked casts to ArrayList.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void preLoadData(Bundle savedInstanceState)
	{
		super.preLoadData(savedInstanceState);
		// On a fresh start the lists written by the confirm action are reused, so earlier picks
		// stay ticked when the picker is reopened.
		if (savedInstanceState != null)
		{
			addedPersons = savedInstanceState.getParcelableArrayList("key_field_add");
			deletedPersons = savedInstanceState.getParcelableArrayList("key_field_del");
		}
		else
		{
			if (TemporaryData.containsKey("tag_modified_add"))
			{
				addedPersons = (ArrayList<ContactPerson>) TemporaryData.get("tag_modified_add");
			}
			if (TemporaryData.containsKey("tag_modified_del"))
			{
				deletedPersons = (ArrayList<ContactPerson>) TemporaryData.get("tag_modified_del");
			}
		}
		// Must run before initAdapter, because the adapter's DAO comes from this controller's
		// cache; with no controller the adapter gets no DAO.
		initCacheController();
		initAdapter();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Copied into new ArrayLists because putParcelableArrayList requires an ArrayList and the
		// adapter returns a List.
		outState.putParcelableArrayList("key_field_add", new ArrayList<ContactPerson>(contactAdapter.getAddedPersons()));
		outState.putParcelableArrayList("key_field_del", new ArrayList<ContactPerson>(contactAdapter.getDeletedPersons()));
	}

	private void initAdapter()
	{
		// Creates the adapter only once per activity instance.
		if (contactAdapter == null)
		{
			// 初始化时传入之前保存的已添加和已删除数据
			contactAdapter = new ContactExpandableAdapter(this, addedPersons, deletedPersons);
			if (cacheController != null)
			{
				contactAdapter.setDao((ContactPersonDao) cacheController.getCache());
			}
		}
	}

	@Override
	protected void preInitUI()
	{
		super.preInitUI();
		setupActionBar();
		setContentView(R.layout.activity_choose_friend);
		// Default result; nothing in this class sets another one.
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void initUI()
	{
		contactList = (ExpandableListView) findViewById(R.id.expandlv_contacts);
		assortView = (AssortView) findViewById(R.id.assort_contact);
		assortView.setMode(FilterMode.ONLINE);
	}

	@Override
	protected void postInitUI()
	{
		setupListView();
		bindListeners();
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (cacheController != null)
		{
			cacheController.addObserver(contactAdapter);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (cacheController != null)
		{
			cacheController.deleteObserver(contactAdapter);
		}
	}

	@Override
	protected void onDestroy()
	{
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	/**
	 * 设置ListView
	 */
	private void setupListView()
	{
		// The empty view is added hidden to the list's parent so setEmptyView can show it when the
		// adapter has no groups.
		View layout = LayoutInflater.from(this).inflate(R.layout.list_item_history_empty, null);
		TextView textView = (TextView) layout.findViewById(R.id.tv_ad_1);
		textView.setText(String.format(getResources().getString(R.string.home_welcomes_ad3), getString(R.string.indicator_group)));
		layout.setVisibility(View.GONE);
		((ViewGroup) contactList.getParent()).addView(layout);
		contactList.setEmptyView(layout);
		// 设置适配器
		contactList.setAdapter(contactAdapter);
		contactList.setGroupIndicator(null);
		// Only the groups present at this moment are expanded; groups that appear later are not
		// expanded here.
		final int groupCount = contactAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++)
		{
			contactList.expandGroup(i);
		}
	}

	/**
	 * 绑定所有的监听器
	 */
	private void bindListeners()
	{
		contactList.setOnChildClickListener(new OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				ContactPerson person = (ContactPerson) contactAdapter.getChild(groupPosition, childPosition);
				// Flips the tapped contact's chosen flag; a cared contact also has a linked entry,
				// found from the tapped group, whose flag is set to match.
				boolean isChoosed = !person.isChoosed();
				person.setChoosed(isChoosed);
				// 需要对已关注的关联的'值'进行修改
				if (person.isCare())
				{
					// 查找关联项的分组下标和子项下标
					int groupIndexOfConcernedPerson = contactAdapter.findGroupIndex(person, groupPosition);
					int childIndexOfConcernedPerson = contactAdapter.findChildIndex(person, groupIndexOfConcernedPerson);
					ContactPerson persons = (ContactPerson) contactAdapter.getChild(groupIndexOfConcernedPerson, childIndexOfConcernedPerson);
					persons.setChoosed(isChoosed);
				}
				// Redraws first, then records the toggle in the adapter's added or removed list.
				contactAdapter.notifyDataSetChanged();
				if (isChoosed)
				{
					contactAdapter.addChoosed(person);
				}
				else
				{
					contactAdapter.removeChoosed(person);
				}
				// Returning true marks the click as handled.
				return true;
			}
		});

		assortView.setOnLetterChangedListener(new OnLetterChangedListener()
		{
			// The popup is created on the first letter touch and reused until onSelectionCleared
			// dismisses it and sets it to null; the tip view is inflated once per listener.
			PopupWindow	popupWindow;
			View							tipView	= LayoutInflater.from(ActivityChooseFriend.this).inflate(R.layout.alert_dialog_menu_layout, null);
			TextView						tipText	= (TextView) tipView.findViewById(R.id.content);

			@Override
			public void onSelectionCleared()
			{
				// 隐藏触摸时弹出的PopupWindow
				if (popupWindow != null)
				{
					popupWindow.dismiss();
				}
				popupWindow = null;
			}

			@Override
			public void onLetterChanged(String text, int radix, char letter)
			{
				/*
				 * 选中列表项为选中字母的首部
				 */
				int groupIndex = contactAdapter.getGroupIndexByLetter(String.valueOf(letter));
				// -1 means no group for that letter; only when radix is 0 is the list scrolled to
				// the top.
				if (groupIndex != -1)
				{
					contactList.setSelectedGroup(groupIndex);
				}
				else
				{
					/*
					 * 如果没有找到对应的分组，且radix是0，则将列表滚动到最上方
					 */
					if (radix == 0)
					{
						contactList.setSelection(0);
					}
				}
				if (popupWindow != null)
				{
					tipText.setText(text);
				}
				else
				{
					/*
					 * 在屏幕中间弹出PopupWindow提示当前触摸到的字符
					 */
					popupWindow = new PopupWindow(tipView, 250, 250, false);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
				tipText.setText(text);
			}
		});
	}

	// ////////////////////////////////////////////////////
	// / Action Bar提交
	// ///////////////////////////////////////////////////

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.actionbar_left:
				// 返回
				finish();
				break;

			case R.id.actionbar_right:
				// Reads the adapter's current added list into 必须清空标签 and its deleted list into
				// 必须移到非关注标签.
				List<ContactPerson> 必须清空标签 = contactAdapter.getAddedPersons();
				List<ContactPerson> 必须移到非关注标签 = contactAdapter.getDeletedPersons();

				FrameworkLog.logError(getClass().getSimpleName(), "提交时：add:" + 必须清空标签.size() + ",del:" + 必须移到非关注标签.size());

				// 如果用户没有选择任何元素。
				if (必须清空标签.size() == 0)
				{
					String string = String.format(getString(R.string.CONTACT_CODE_003), 必须清空标签.size());
					ToastUtil.show(getApplicationContext(), string);
					return;
				}

				// In verbose mode a toast shows how many contacts are being submitted.
				if (FrameworkFlags.verboseMode)
				{
					String string = String.format(getString(R.string.CONTACT_CODE_004), 必须清空标签.size());
					ToastUtil.show(getApplicationContext(), string);
				}

				// The lists go under the same keys preLoadData reads on a fresh start, along with
				// a flag and a source extra of 0 for the next screen.
				TemporaryData.save("tag_modified_add", 必须清空标签);
				TemporaryData.save("tag_modified_del", 必须移到非关注标签);
				TemporaryData.save("key_field_from_add", true);

				Intent intent = new Intent(this, ActivityModifyTag.class);
				intent.putExtra("key_source", 0);
				// This activity is not finished here, so it remains on the back stack behind
				// ActivityModifyTag.
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evet)
	{
		// Redraws on connection-state changes; the null check covers events that arrive before the
		// adapter exists.
		if (TextUtils.equals(evet.getPropertyName(), "property_connect_state"))
		{
			if (contactAdapter != null)
			{
				contactAdapter.notifyDataSetChanged();
			}
		}
	}
}
