package com.sellarel.cloud.measure.extraneal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealListController;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSaveController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An exchange deleted from its detail: once synced it is only marked, and the next sync has the
 * server delete it; the day's records no longer hold it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtranealDeleteTest {

	@BeforeClass
	public static void startServer() {
		TestBackend.get();
	}

	@Test
	public void syncedExchangeIsDeletedOnTheServer() throws Exception {
		Account account = MeasureGroupsFixture.signIn("13900002102");
		ExtranealSaveController save = new ExtranealSaveController();
		save.setAccount(account);
		Extraneal exchange = save.createRecord(System.currentTimeMillis(), "08:00", 1, 2000, 4.0, 2100);
		save.saveMeasure(ContactPersonController.createSelfContact(), exchange, null);
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("df", account).size() == 1));

		// opened from the data centre's table of the PD pages
		MeasureActivity.start(RuntimeEnvironment.getApplication(), MeasureFactory.getModuleByType(DeviceType2.DF).getMeasureFragmentProxy());
		MeasureActivity pages = MeasureGroupsFixture.next(MeasureActivity.class);
		MeasureFactory.getModuleByType(DeviceType2.DF).toSingleDetail(pages, exchange.getMeasureUID(), true);
		MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
		detail.findViewById(R.id.ib_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("df", account).isEmpty()));
		assertEquals(1, TestBackend.get().records("del:df").size());
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(new ExtranealListController().readOneDay(today).isEmpty());
	}
}
