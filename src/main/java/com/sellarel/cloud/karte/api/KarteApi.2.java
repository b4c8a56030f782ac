package com.sellarel.cloud.karte.api;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.framework.task.TaskResult;

import h.b.c_2;
import h.b.e_2;
import h.b.o;

import i.d_2;

import java.util.List;

/**
 * 病历接口
 * 
 */
public interface KarteApi {

    /**
     * Path and field names must match the server. type is the record kind code shared with the
     * screens: 1 operation, 2 discharge, 3 other, 4 outpatient.
     */
    @e_2
    @o(a = "/api/consultModules")
    d_2<List<KarteModule>> fetchModules(@c_2(a = "type") int type, @c_2(a = "full") String full);

    @e_2
    @o(a = "/api/consultList")
    d_2<List<Karte>> fetchKartes(@c_2(a = "access_token") String accessToken, @c_2(a = "type") int type);

    @e_2
    @o(a = "/api/consultAdd")
    d_2<TaskResult> addKarte(@c_2(a = "access_token") String accessToken, @c_2(a = "date") String date, @c_2(a = "type") int type, @c_2(a = "content") String content, @c_2(a = "attachment") String attachment);
}
