/*
 * Hosts a ServiceTabsFragment for one ConsultService. start stores the service and the account as
 * Serializable extras. onCreate reads them back, titles the toolbar with the service name, and
 * fills the service_fragment container with a fragment built from the account, the service and its
 * local index. onClick finishes the activity when the left toolbar action is tapped.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.databinding.ServiceFragmentBinding;
import com.sellarel.subscribe.fragment.ServiceTabsFragment;
import com.sellarel.subscribe.model.ConsultService;

import java.io.Serializable;

/**
 * 服务正面
 * 
 */
public class ServiceFaceActivity extends BaseActivity implements View.OnClickListener {

	private ConsultService serviceMenu;
	private ServiceFragmentBinding binding;

	public static void start(Context context, Account account,
			ConsultService serviceMenu) {
		Intent intent = new Intent(context, ServiceFaceActivity.class);
		intent.putExtra("ServiceMenu", serviceMenu);
		// The account is stored under Account.TAG as a Serializable, and onCreate must read it
		// back with getSerializableExtra under the same key.
		intent.putExtra(Account.TAG, (Serializable) account);
		context.startActivity(intent);
	}

	private void initView() {
		binding.toolBarImg.leftButton.setImageResource(ResourceUtil
				.getDrawableId(getBaseContext(), "public_ic_back"));
		if (serviceMenu != null) {
			binding.toolBarImg.titleText.setText(serviceMenu.getName());
		}
		binding.toolBarImg.leftButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局
		binding = DataBindingUtil.setContentView(this,
				R.layout.activity_service_des_2);
		Intent intent = getIntent();
		if (intent == null) {
			Toast.makeText(this, "parameter is error", Toast.LENGTH_SHORT)
					.show();
			this.finish();
			return;
		}
		Account account = (Account) intent
				.getSerializableExtra(Account.TAG);

		serviceMenu = (ConsultService) intent
				.getSerializableExtra("ServiceMenu");
		initView();
		// This runs in every onCreate, including after the activity is recreated, so replace puts
		// a new fragment in the container in place of any restored one.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.service_fragment,
						ServiceTabsFragment.newInstance(account, serviceMenu,
								serviceMenu.getLocalIndex())).commit();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Only a view with id actionbar_left closes the screen. Any other click routed here is
		// ignored.
		if (id == R.id.actionbar_left) {
			this.finish();
		}
	}

}
