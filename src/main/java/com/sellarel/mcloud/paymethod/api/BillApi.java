package com.sellarel.mcloud.paymethod.api;

import com.sellarel.mcloud.paymethod.model.BillResponse;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

public interface BillApi {

    @e_2
    @o(a = "/api/consumeRecord")
    d_2<BillResponse> fetchConsumeRecords(@c_2(a = "access_token") String token);

}
