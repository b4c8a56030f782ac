/*
 * Models a province that Gson parses from the keys name and city, holding its cities and their
 * areas, and shows its name in a picker. Index-based getters read a city or area name, and
 * getFullName joins the three names with dashes through the shared Finder. Finder.findIndices
 * works the other way, turning a dash-separated address back into province, city and area
 * positions within a province list.
 */
package com.sellarel.widget.region;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

/**
 * 描述：省级地址信息
 **/
public final class Province implements com.contrarywind.interfaces.IPickerViewData {

    /**
     * The only Finder instance, since its constructor is private.
     */
    public static final Finder Companion = new Finder();
    @SerializedName("name")
    private String name;
    @SerializedName("city")
    private List<City> cities;

    public final String getName() {
        return name;
    }

    public final List<City> getCities() {
        return cities;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Object element : cities) {
            City city = (City) element;
            builder.append(city.toString());
        }
        return "Province(provinceName='" + name + "', cityLists=" + builder + ')';
    }

    /**
     * pos must be a valid index into cities; otherwise List.get throws.
     */
    public final String getCityName(int pos) {
        return cities.get(pos).getName();
    }

    /**
     * Returns null instead of throwing when the city has no area list; when the list exists,
     * subPos must be in range.
     */
    public final String getAreaName(int pos, int subPos) {
        List<String> areaList = cities.get(pos).getAreas();
        return areaList != null ? areaList.get(subPos) : null;
    }

    /**
     * With names A, B and C this gives "A-B-C", or "A-B" when the city has no area list.
     */
    public final String getFullName(int pos, int subPos) {
        return Companion.join(name, getCityName(pos), getAreaName(pos, subPos));
    }

    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Province) {
                Province province = (Province) o;
                if (Intrinsics.areEqual((Object) this.name, (Object) province.name) && Intrinsics.areEqual(this.cities, province.cities)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Same scheme as City.hashCode: the name hash times 31 plus the city-list hash, with null as
     * 0.
     */
    public int hashCode() {
        String provinceName = this.name;
        int result = (provinceName != null ? provinceName.hashCode() : 0) * 31;
        List<City> cityLists = this.cities;
        return result + (cityLists != null ? cityLists.hashCode() : 0);
    }

    public static final class Finder {
        private Finder() {
        }

        /**
         * 找出索引
         */
        public final int[] findIndices(List<Province> provinces, String address) {
            // The result stays {0, 0, 0} when the address is empty, null or has no dash. Otherwise
            // an unmatched province or city comes back as -1, while an unmatched area stays 0.
            Intrinsics.checkParameterIsNotNull(provinces, "provinces");
            int[] indices = new int[3];
            if (!TextUtils.isEmpty((CharSequence) address)) {
                if (address == null) {
                    Intrinsics.throwNpe();
                }
                if (StringsKt.contains((CharSequence) address, (CharSequence) "-", false)) {
                    // Splitting a string that contains a dash yields at least two parts, so parts
                    // 0 and 1 both exist.
                    List<String> addressParts = StringsKt.split((CharSequence) address, new String[]{"-"}, false, 0);
                    int provincePosition = -1;
                    int cityPosition = -1;
                    int areaPosition = 0;
                    int index = 0;
                    if (addressParts.size() >= 0) {
                        index = 0;
                        // The loop never breaks, so if several provinces share a name the last
                        // index wins; the city and area scans behave the same way.
                        for (Object item : provinces) {
                            int next = index + 1;
                            if (Intrinsics.areEqual((Object) addressParts.get(0), (Object) ((Province) item).getName())) {
                                provincePosition = index;
                            }
                            index = next;
                        }
                    }
                    // The city scan runs only after a province matched, so provinces.get never
                    // receives -1.
                    if (addressParts.size() >= 1 && provincePosition >= 0) {
                        int cityIndex = 0;
                        for (Object cityItem : provinces.get(provincePosition).getCities()) {
                            int nextCity = cityIndex + 1;
                            if (Intrinsics.areEqual((Object) addressParts.get(1), (Object) ((City) cityItem).getName())) {
                                cityPosition = cityIndex;
                            }
                            cityIndex = nextCity;
                        }
                    }
                    // an address without an area part has only two segments
                    if (addressParts.size() >= 3 && cityPosition >= 0) {
                        // Reached only after a city matched, which in turn requires a matched
                        // province.
                        List<String> areas = provinces.get(provincePosition).getCities().get(cityPosition).getAreas();
                        if (areas != null) {
                            int areaIndex = 0;
                            for (Object areaItem : areas) {
                                int nextArea = areaIndex + 1;
                                if (Intrinsics.areEqual((Object) addressParts.get(2), areaItem)) {
                                    areaPosition = areaIndex;
                                }
                                areaIndex = nextArea;
                            }
                        }
                    }
                    indices[0] = provincePosition;
                    indices[1] = cityPosition;
                    indices[2] = areaPosition;
                }
            }
            return indices;
        }

        /**
         * The province and city names must be non-null, or checkParameterIsNotNull throws. A null
         * area leaves out both the area and its dash.
         */
        public final String join(String provinceName, String cityName, String areaName) {
            Intrinsics.checkParameterIsNotNull(provinceName, "provinceName");
            Intrinsics.checkParameterIsNotNull(cityName, "cityName");
            StringBuilder builder = new StringBuilder();
            builder.append(provinceName);
            builder.append('-');
            builder.append(cityName);
            builder.append(areaName != null ? "-" + areaName : "");
            return builder.toString();
        }

    }
}
