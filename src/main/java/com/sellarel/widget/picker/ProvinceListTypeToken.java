/*
 * Subclassing TypeToken keeps the List<Province> element type available at runtime for Gson
 * parsing.
 */
package com.sellarel.widget.picker;

import com.google.gson.reflect.TypeToken;
import com.sellarel.widget.region.Province;

import java.util.List;

//初始化类型解析
public final class ProvinceListTypeToken extends TypeToken<List<Province>> {
    ProvinceListTypeToken() {
    }
}
