/*
 * Gson-mapped city entry: the JSON key name fills the city name, and the key area fills its list
 * of area names.
 */
package com.sellarel.widget.region;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 描述：二级菜单的地址信息
 **/
public final class City {

    @SerializedName("name")
    private String name;
    @SerializedName("area")
    private List<String> areas;

    public final String getName() {
        return name;
    }

    public final List<String> getAreas() {
        return areas;
    }

    @Override
    public String toString() {
        return "City(cityName='" + name + "', areaList=" + areas + ')';
    }

    /**
     * Two cities are equal when both the name and the area list match, each pair compared through
     * Intrinsics.areEqual.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof City) {
                City city = (City) o;
                if (Intrinsics.areEqual((Object) this.name, (Object) city.name) && Intrinsics.areEqual(this.areas, city.areas)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Multiplies the name hash by 31 and adds the area-list hash, with null counting as 0. Cities
     * that are equal under equals therefore share a hash.
     */
    public int hashCode() {
        String cityName = this.name;
        int result = (cityName != null ? cityName.hashCode() : 0) * 31;
        List<String> areaList = this.areas;
        return result + (areaList != null ? areaList.hashCode() : 0);
    }
}
