/*
 * Builds this package's two pickers on top of the pickerview library builders: a date picker and a
 * three-level province, city and area picker. Each builder method first creates a Ref holder and
 * hands it to the button listener. It then builds the picker and stores it in the holder, so the
 * cancel and confirm buttons can reach it. The address picker reads its region tree from the
 * AppLocation.json asset and flattens it into the parallel name lists the library expects. It can
 * also preselect the entry that matches a location string.
 */
package com.sellarel.widget.picker;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.sellarel.widget.R;
import com.sellarel.widget.region.Province;

import kotlin.jvm.internal.Ref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class PickerFactory {
    public static final PickerFactory INSTANCE = new PickerFactory();

    private PickerFactory() {
    }

    /**
     * @param startDate 开始日期
     * @param endDate       结束日期
     * @param selectedDate      当前选中日期
     */
    public final TimePickerView buildTimePicker(Context context, Date startDate, Date endDate, Date selectedDate, TimePickerListenerAdapter listenerAdapter) {
        // The holder is empty until build returns; the TimeButtonListener receives it now and
        // reads it only when a button is tapped.
        Ref.ObjectRef<TimePickerView> pickerRef = new Ref.ObjectRef<>();

        //初始化选择器
        TimePickerBuilder builder = new TimePickerBuilder(context, listenerAdapter.getSelectListener())
                .setContentTextSize(20)
                .isDialog(false)
                .setLayoutRes(R.layout.picker_custom_time_picker,
                        new TimeButtonListener(listenerAdapter, pickerRef));
        //选择范围，未指定时使用默认值
        Calendar startCalendar = Calendar.getInstance();
        // Both calendars start from now. set(year, month, day) changes only the date fields, so
        // the default bounds keep the current time of day.
        Calendar endCalendar = Calendar.getInstance();
        if (startDate == null) {
            startCalendar.set(1920, Calendar.JANUARY, 1);
        } else {
            startCalendar.setTime(startDate);
        }

        if (endDate == null) {
            endCalendar.set(2100, Calendar.DECEMBER, 31);
        } else {
            endCalendar.setTime(endDate);
        }

        // The range must be on the builder before build, whereas the selected date is applied to
        // the built view afterwards.
        builder.setRangDate(startCalendar, endCalendar);

        pickerRef.element = builder.build();

        // When selectedDate is null, the picker keeps the date the builder gave it.
        if (selectedDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectedDate);
            pickerRef.element.setDate(calendar);
        }

        return pickerRef.element;
    }

    /**
     * Flattens the region tree into three index-aligned lists, so options2Items.get(i).get(c) and
     * options3Items.get(i).get(c) describe the same city. For example, a province whose cities are
     * A with no areas and B with areas x and y yields [A, B] and [[""], [x, y]].
     */
    public final OptionsPickerView<String> buildAddressPicker(Context context, String selectedLocation, PickerListenerAdapter listenerAdapter) {
        List<Province> options1Items = loadProvinces(context);
        List<List<String>> options2Items = new ArrayList<>();
        List<List<List<String>>> options3Items = new ArrayList<>();

        int provinceCount = options1Items.size();
        for (int i = 0; i < provinceCount; i++) {//遍历省份
            List<List<String>> cityList = new ArrayList<>();//该省各城市的地区列表（第三级）
            List<String> cityNames = new ArrayList<>();//该省的城市名称列表（第二级）

            int cityCount = options1Items.get(i).getCities().size();
            for (int c = 0; c < cityCount; c++) {//遍历该省份的所有城市
                cityNames.add(options1Items.get(i).getCities().get(c).getName());

                //该城市的所有地区列表
                List<String> cityAreaList = new ArrayList<>();

                List<String> areaList = options1Items.get(i).getCities().get(c).getAreas();
                //无地区数据时添加空字符串
                if (areaList == null || areaList.isEmpty()) {
                    // A one-element area list keeps a third-column entry for this city, so the
                    // three lists stay aligned.
                    cityAreaList.add("");
                } else {
                    cityAreaList.addAll(areaList);
                }
                cityList.add(cityAreaList);//添加城市所有地区数据
            }
            options2Items.add(cityNames);
            options3Items.add(cityList);
        }
        // The names are built in the same order as options1Items, which lets the listeners map a
        // first-column index straight back to a Province.
        List<String> options1ItemsName = new ArrayList<>();
        for (Province p : options1Items) {
            options1ItemsName.add(p.getName());
        }
        return createAddressPicker(context, selectedLocation, listenerAdapter, options1Items, options1ItemsName, options2Items, options3Items);
    }

    private final OptionsPickerView<String> createAddressPicker(Context context, String selectedLocation, PickerListenerAdapter listenerAdapter, List<Province> options1Items, List<String> options1ItemsName, List<List<String>> options2Items, List<List<List<String>>> options3Items) {
        // pickerRef is given to AddressButtonListener before the picker exists, and the assignment
        // below fills it.
        Ref.ObjectRef<OptionsPickerView<String>> pickerRef = new Ref.ObjectRef<>();

        //创建选择器
        pickerRef.element = new OptionsPickerBuilder(context, new AddressSelectListener(listenerAdapter, options1Items))
                .setTextColorCenter(Color.BLACK)
                .setLayoutRes(R.layout.picker_custom_address_picker, new AddressButtonListener(listenerAdapter, pickerRef))
                .setOptionsSelectChangeListener(new AddressChangeListener(listenerAdapter, options1Items))
                .isDialog(false)
                .setTextColorOut(Color.parseColor("#999999"))
                .setDividerColor(Color.parseColor("#0D9DF0"))
                .setContentTextSize(20)
                .build();
        //三级显示
        pickerRef.element.setPicker(options1ItemsName, options2Items, options3Items);

        if (selectedLocation != null) {
            // The selection is moved only when the first two returned indices both differ from -1;
            // the third index is passed on as returned.
            int[] indexes = Province.Companion.findIndices(options1Items, selectedLocation);
            if (indexes[0] != -1 && indexes[1] != -1) {
                pickerRef.element.setSelectOptions(indexes[0], indexes[1], indexes[2]);
            }
        }

        return pickerRef.element;
    }

    //从assets目录下读取json文件
    private final List<Province> loadProvinces(Context context) {
        String jsonStr = AssetTextReader.INSTANCE.readAsset(context, "AppLocation.json");
        // The TypeToken subclass carries the full List<Province> type to Gson, which a cast alone
        // cannot supply because of erasure.
        return (List<Province>) new Gson().fromJson(jsonStr, new ProvinceListTypeToken().getType());
    }
}
