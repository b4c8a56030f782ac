package com.sellarel.cloud.archive.api;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

/**
 * The value_type argument is sent under that name to /api/checkList.
 */
public interface CheckListApi {
	@e_2
	@o(a = "/api/checkList")
	d_2<List<CheckListFactor.CheckFactor>> getCheckList(@c_2(a = "value_type") String valueType);
}
