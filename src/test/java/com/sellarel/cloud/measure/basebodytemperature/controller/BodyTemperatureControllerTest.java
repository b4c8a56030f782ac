package com.sellarel.cloud.measure.basebodytemperature.controller;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureRecorder;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The temperatures are graded by the server's rule library, and the history's month summary
 * counts the readings outside the normal grade as exceptions.
 */
@RunWith(RobolectricTestRunner.class)
public class BodyTemperatureControllerTest {

	@Test
	public void feverIsGradedAndCountedAsException() throws Exception {
		signIn("13900001702");
		RuleDataController.ensureFragmentMap().syncRules();
		EarTemperatureRecorder recorder = new EarTemperatureRecorder();
		long now = System.currentTimeMillis();
		EarTemperature normal = recorder.createRecord(null, "36.5", now - 60000L, 0);
		EarTemperature fever = recorder.createRecord(null, "38.5", now, 0);
		assertTrue(TestBackend.waitFor(() -> ((NewRuleCache) RuleDataController.ensureFragmentMap().getModel())
				.matchRuleItem(normal, null, null) != null));
		for (EarTemperature t : new EarTemperature[] { normal, fever }) {
			t.setAbnormal(((NewRuleCache) RuleDataController.ensureFragmentMap().getModel())
					.matchRuleItem(t, null, null).getState());
			recorder.saveRecord(ContactPersonController.createSelfContact(), t, null);
		}
		assertEquals(2, normal.getAbnormal().intValue());
		assertEquals(3, fever.getAbnormal().intValue());

		BodyTemperatureController controller = (BodyTemperatureController) MeasureFactory
				.getModuleByType(DeviceType2.ET).getCacheController();
		controller.loadByTime(now);
		MeasureStatistical month = controller.getMonthStatistics().get(0);
		assertEquals("2", month.getMeasureSumTimes());
		assertEquals("1", month.getMeasureExceptionTimes());
	}
}
