package com.sellarel.cloud.measure.extraneal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sellarel.TestBackend;
import com.sellarel.cloud.measure.extraneal.bean.ExtranealRecipeItem;
import com.sellarel.cloud.measure.extraneal.model.ExtranealRecipe;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.network.RetrofitManager;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The peritoneal-dialysis prescription: the exchanges of a day are saved with POST /api/pdRecipe
 * (as the recipe page sends them) and come back from it as the account's prescription.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdRecipeApiTest {

	@Test
	public void savedPrescriptionComesBack() throws Exception {
		TestBackend.get();
		UrlFormatter.getInstance().load();
		JsonResponse response = UrlFormatter.getInstance().registerByPhone("13900009101", null, "pw-9101", "Pd",
				true, null, null);
		assertEquals(0, response.getCode());
		String token = response.getData().getString("access_token");
		PdRecipeApi api = RetrofitManager.createApi(PdRecipeApi.class);

		assertTrue(api.uploadRecipe(token).toBlocking().first().getItems().isEmpty());

		List<ExtranealRecipeItem> items = Arrays.asList(new ExtranealRecipeItem(1, 1, 2000, 4.0),
				new ExtranealRecipeItem(2, 2, 2200, 10.5));
		api.uploadRecipe(token, "Y", new Gson().toJson(items)).toBlocking().first();

		ExtranealRecipe recipe = api.uploadRecipe(token).toBlocking().first();
		assertEquals("Y", recipe.getMode());
		assertEquals(2, recipe.getItems().size());
		assertEquals(2, recipe.getItems().get(1).getExtranealType());
		assertEquals(2200, recipe.getItems().get(1).getInject());
		assertEquals(10.5, recipe.getItems().get(1).getStoreTime(), 0.001);
	}
}
