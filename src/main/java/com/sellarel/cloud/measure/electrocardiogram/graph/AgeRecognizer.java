/*
 * Chooses ECG reference limits by age. getNormalLimits sends the account's birthday to
 * classifyByAge, which first checks a whole-day count for neonates and then asks isChildAge
 * whether the birth is within fourteen years. A null account or birthday gets the adult pair.
 */
package com.sellarel.cloud.measure.electrocardiogram.graph;

import android.util.Log;

import com.sellarel.framework.data.bean.Account;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 年龄识别器。用于判定心电基准值。
 */
public class AgeRecognizer {

	public enum AgeGroup {
		NEONATE,
		CHILD,
		ADULT;
	}
	/**
	 * 判定年龄分组。
	 * 新生儿：年龄≤27天；/儿童：年龄≤14岁；/成人：其它;
	 */
	public static AgeGroup classifyByAge(Date birth){
		// The long division truncates to whole days before widening to float, so an age of 27.9
		// days counts as 27 and is still a neonate. A null birth throws here.
		float ageDays = (System.currentTimeMillis()-birth.getTime())/(1000*60*60*24);
		Log.d("Recognizer", "年龄的天数："+ageDays);
		if(ageDays<=27){
			return AgeGroup.NEONATE;
		}else{
			if(isChildAge(birth)) return AgeGroup.CHILD;
			else return AgeGroup.ADULT;
		}
	}
	
	/**
	 * 获取参考值。
	 * 新生儿：{200, 100}；
	 * 儿童：{160, 75}；
	 * 成人或生日未知：{120, 50};
	 */
	public static float[] getNormalLimits(Account account) {
		if(account==null || account.getBirthday()==null)
			return new float[]{120, 50};
		else{
			float[] limits = new float[2];
			
			Log.d("Recognizer", "判断后的类别："+classifyByAge(account.getBirthday()));
			// The switch has a case for every AgeGroup value, so both slots are always set before
			// returning.
			switch(classifyByAge(account.getBirthday())){
			case CHILD:
				limits[0] = 160; 
				limits[1] = 75;
				break;
			case ADULT:
				limits[0] = 120; 
				limits[1] = 50;
				break;
			case NEONATE:
				limits[0] = 200; 
				limits[1] = 100;
				break;
			}
			
			return limits;
		}
	}
	
	/**
	 * 是否儿童（14岁及以下）。
	 */
	public static boolean isChildAge(Date birth){
		if(birth!=null){
			Calendar c = Calendar.getInstance();
			c.setTime(new Date(System.currentTimeMillis()));
			c.add(Calendar.YEAR, -14);
			// yyyy-MM-dd strings sort in date order, so a plain string comparison works. A child
			// born exactly fourteen years ago today still counts as a child.
			if(formatDay(c.getTime()).compareTo(formatDay(birth))<=0) return true;
		}
		return false;
	}

    public static String formatDay(Date time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(time);
    }
}
