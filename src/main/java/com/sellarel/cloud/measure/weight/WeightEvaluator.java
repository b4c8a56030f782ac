/*
 * Turns body-measurement readings into integer rating codes. evaluateAll sends each slot of a
 * reading array to its own classifier and returns the codes in the same order. Every classifier is
 * a static function of its arguments; the only shared state is the formatter used by the two
 * polynomial helpers. classifyWeightIndex rates weight against month-age curves for two person
 * types and against BMI for any other type. Most classifiers treat a reading of zero or below as
 * missing and rate it 2, the normal code.
 */
package com.sellarel.cloud.measure.weight;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WeightEvaluator {

	/**
	 * Pinned to the US locale so the formatted text uses a dot as decimal separator, which
	 * Float.valueOf needs to parse it back; the pattern keeps three decimals.
	 */
	private static DecimalFormat formatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

	/**
	 * 评测所有数据，并输出评测结果
	 * 
	 * @param resultArr
	 * @param arg
	 * @param isMale
	 */
	public static int[] evaluateAll(float[] resultArr, float[] arg, boolean isMale) {
		// The output has the same length as resultArr, which must hold at least eight readings.
		// arg must hold at least three: arg[0] is the age for the fat-age rating, arg[1] the
		// height and arg[2] the age that picks the ratio band.
		int[] tempResultArr = new int[resultArr.length];

		// The int cast truncates toward zero, so an age of 39.9 still falls in the under-40 band
		// of classifyByAge.
		tempResultArr[0] = classifyByAge(resultArr[0], (int) arg[0], isMale);// 体脂肪年龄
		tempResultArr[1] = classifyByHeightRange(resultArr[1], arg[1], isMale);// 推荐体脂
		tempResultArr[2] = classifyByBodyWeight(resultArr[2], isMale);// 理想体重
		tempResultArr[3] = classifyBmi(resultArr[3], isMale);// BMI
		tempResultArr[4] = classifyDefault(resultArr[4], isMale);// 身体肌肉量
		tempResultArr[5] = classifyByRatio(resultArr[5], arg[2], isMale);// 腰围臂围比
		tempResultArr[6] = classifyByFatLevel(resultArr[6], isMale);// 脂肪等级
		// Slot 7 is not computed and is always 0, as are any slots past index 7.
		tempResultArr[7] = 0;// 体重整体评价

		return tempResultArr;
	}

	/**
	 * Evaluates b·a³ + c·a² + d·a + e and rounds it to three decimals by formatting and parsing it
	 * back, so each weight is compared with the rounded value. In every call here, a is the age in
	 * months.
	 */
	private static float cubicThreshold(double a, double b, double c, double d, double e) {
		double a2 = Math.pow(a, 2);
		double a3 = Math.pow(a, 3);
		return Float.valueOf(formatter.format(b * a3 + c * a2 + d * a + e));
	}

	/**
	 * Evaluates b·a² + c·a + d, rounded the same way. Example: a = 24, b = -0.001059, c = 0.2071,
	 * d = 5.71 gives -0.609984 + 4.9704 + 5.71 = 10.070416, which is kept as 10.070. A 24-month
	 * boy in the toddler table below 10.07 therefore rates 201.
	 */
	private static float quadraticThreshold(double a, double b, double c, double d) {
		double a2 = Math.pow(a, 2);
		return Float.valueOf(formatter.format(b * a2 + c * a + d));
	}

	/**********
	 * 规则计算的个性化修改。
	 */
	public static int classifyWeightIndex(float weight, boolean isMale, float monthAge, int peopleType, float BMI) {

		// Codes: 201 below the lowest curve, 1 low, 2 normal, 3 high (BMI rule only), 5 higher,
		// and 202 above the highest curve. peopleType 2 uses two curves split at 12 and 36 months,
		// so it returns only 201, 2 or 202. peopleType 3 uses four curves split at 12 months. Any
		// other type ignores weight and monthAge and rates BMI alone. The female branch repeats
		// this layout with its own coefficients.
		if (isMale) {
			// 儿童评级
			if (peopleType == 2) {
				// This bound is inclusive: exactly 12 months still uses the cubic infant curves,
				// while peopleType 3 switches tables at 12. At 0 months a cubic reduces to its
				// constant term, so a weight below 2.52 rates 201, one up to 4.104 rates 2, and
				// anything above rates 202.
				if (monthAge <= 12) {// 婴儿体测表

					double age = monthAge;
					if (weight < cubicThreshold(age, 0.003485, -0.102100, 1.186000, 2.520000)) {
						return 201;
					}

					if (weight <= cubicThreshold(age, 0.005720, -0.163900, 1.849000, 4.104000)) {
						return 2;
					}
					return 202;
				} else if (monthAge <= 36) {// 幼儿体测表
					double age = monthAge;
					if (weight < quadraticThreshold(age, -0.001059, 0.207100, 5.710000)) {
						return 201;
					}
					if (weight <= quadraticThreshold(age, -0.001395, 0.311100, 8.983000)) {
						return 2;
					}
					return 202;
				} else {// 儿童体重体测表
					double age = monthAge;
					if (weight < quadraticThreshold(age, -0.000118200, 0.146900, 6.618000)) {
						return 201;
					}
					if (weight <= quadraticThreshold(age, 0.002298000, 0.022670, 14.640000)) {
						return 2;
					}
					return 202;
				}
			}
			// 普通人评级
			else if (peopleType == 3) {

				// The checks run from the lowest curve up. A weight exactly on the first or second
				// curve moves up to the next code, because those tests are strict. A weight
				// exactly on the third or fourth curve keeps code 2 or 5, because those tests are
				// inclusive.
				if (monthAge < 12) {// 婴儿体测表, 0到11个月

					double age = monthAge;
					if (weight < cubicThreshold(age, 0.04012, -1.011, 10.14, -16.99)) {
						return 201;
					}
					if (weight < cubicThreshold(age, 0.05166, -1.300, 13.16, -25.31)) {
						return 1;
					}
					if (weight <= cubicThreshold(age, 0.07075, -1.842, 20.25, -47.76)) {
						return 2;
					}
					if (weight <= cubicThreshold(age, 0.07371, -2.043, 24.71, -65.19)) {
						return 5;
					}
					return 202;
				} else {// 儿童体重体测表, 1岁及以上

					float age = monthAge;
					if (weight < cubicThreshold(age, -0.04163, 1.467, -12.42, 37.14)) {
						return 201;
					}
					if (weight < cubicThreshold(age, -0.004133, -0.3200, 15.65, -101.0)) {
						return 1;
					}
					if (weight <= cubicThreshold(age, 0.090400, -4.842, 86.88, -450.6)) {
						return 2;
					}
					if (weight <= cubicThreshold(age, 0.158700, -8.126, 138.9, -708.6)) {
						return 5;
					}
					return 202;
				}
			} else {
				// 原规则
				if (BMI <= 0) {
					// A missing BMI of zero or below rates normal instead of low.
					return 2;
				}

				// These are the same bands as classifyBmi: 18.5, 24 and 28 each start the higher
				// band, and code 4 is never returned.
				if (BMI < 18.5) {
					return 1;
				} else if (BMI < 24) {
					return 2;
				} else if (BMI < 28) {
					return 3;
				} else {
					return 5;
				}
			}
		} else {

			// 儿童评级
			if (peopleType == 2) {
				if (monthAge <= 12) {// 婴儿体测表

					double age = monthAge;
					if (weight < cubicThreshold(age, 0.002494, -0.078700, 1.013000, 2.475000)) {
						return 201;
					}

					if (weight <= cubicThreshold(age, 0.004199, -0.127200, 1.566000, 4.018000)) {
						return 2;
					}
					return 202;
				} else if (monthAge <= 36) {// 幼儿体测表

					double age = monthAge;
					if (weight < quadraticThreshold(age, -0.001022, 0.205600, 5.277000)) {
						return 201;
					}
					if (weight <= quadraticThreshold(age, -0.0009476, 0.300500, 8.229000)) {
						return 2;
					}
					return 202;
				} else {// 儿童体重体测表

					double age = monthAge;
					if (weight < quadraticThreshold(age, -0.0002088, 0.147900, 6.316000)) {
						return 201;
					}
					if (weight <= quadraticThreshold(age, 0.001045, 0.134900, 11.650000)) {
						return 2;
					}
					return 202;
				}

			}
			// 普通人评级
			else if (peopleType == 3) {

				if (monthAge < 12) {// 婴儿体测表, 0到11个月

					double age = monthAge;
					if (weight < cubicThreshold(age, 0.048100, -1.121, 10.28, -16.19)) {
						return 201;
					}
					if (weight < cubicThreshold(age, 0.032680, -0.661500, 6.379, -3.695)) {
						return 1;
					}
					if (weight <= cubicThreshold(age, -0.037610, 1.393, -11.380, 50.560)) {
						return 2;
					}
					if (weight <= cubicThreshold(age, -0.110800, 3.519, -30.010, 106.300)) {
						return 5;
					}
					return 202;
				} else {// 儿童体重体测表, 1岁及以上

					float age = monthAge;
					if (weight < cubicThreshold(age, 0.027500, -1.675, 33.45, -179.5)) {
						return 201;
					}
					if (weight < cubicThreshold(age, 0.033830, -1.963, 37.71, -194.7)) {
						return 1;
					}
					if (weight <= cubicThreshold(age, 0.051040, -2.686, 47.21, -218.5)) {
						return 2;
					}
					if (weight <= cubicThreshold(age, 0.060000, -3.003, 50.12, -210.9)) {
						return 5;
					}
					return 202;
				}
			} else {
				// 原规则
				if (BMI <= 0) {
					return 2;
				}

				if (BMI < 18.5) {
					return 1;
				} else if (BMI < 24) {
					return 2;
				} else if (BMI < 28) {
					return 3;
				} else {
					return 5;
				}
			}
		}
	}

	/**
	 * 根据推荐体脂范围评级
	 * 
	 * @param val
	 * @param height
	 * @param isMale
	 * @return 不合格，小于要求，1；合格值；超过要求，3
	 */
	public static int classifyByHeightRange(float val, double height, boolean isMale) {
		// Readings of zero or below count as missing and rate 2. Both ends of each range are
		// inclusive, and the middle height band takes 160 and 170 themselves. For example, a 165
		// cm male with 50 rates 2, while one with 53 rates 3.
		if (val <= 0) {
			return 2;
		}
		if (isMale) {
			// 小于160：38.5-46.5；160-170：44-52.4；超过170：49.4-59.4
			if (height < 160) {
				if (val >= 38.5F && val <= 46.5F) {
					return 2;
				} else if (val < 38.5F) {
					return 1;
				} else {
					return 3;
				}
			} else if (height <= 170) {
				if (val >= 44 && val <= 52.4F) {
					return 2;
				} else if (val < 44) {
					return 1;
				} else {
					return 3;
				}
			} else {
				if (val >= 49.4F && val <= 59.4F) {
					return 2;
				} else if (val < 49.4F) {
					return 1;
				} else {
					return 3;
				}
			}
		} else {
			// 小于150：29.1-34.7；150-160：32.9-37.5；超过160：36.5-42.5
			if (height < 150) {
				if (val >= 29.1F && val <= 34.7F) {
					return 2;
				} else if (val < 29.1F) {
					return 1;
				} else {
					return 3;
				}
			} else if (height <= 160) {
				if (val >= 32.9F && val <= 37.5F) {
					return 2;
				} else if (val < 32.9F) {
					return 1;
				} else {
					return 3;
				}
			} else {
				if (val >= 36.5F && val <= 42.5F) {
					return 2;
				} else if (val < 36.5F) {
					return 1;
				} else {
					return 3;
				}
			}
		}
	}

	/**
	 * 腰围臂围比
	 * 
	 * @param val
	 * @param age
	 * @return 不合格，低体重：小于要求，1；合格值；超过要求；3
	 */
	public static int classifyByRatio(float val, float age, boolean isMale) {
		// This uses the same three-band scheme as classifyByHeightRange, keyed on age, with
		// inclusive edges. For example, a male aged exactly 60 uses 2.4 to 3.4, so 2.3 rates 1.
		if (val <= 0) {
			return 2;
		}

		if (isMale) {
			// 小于60：2-3；60-75：2.4-3.4；大于75：2.7-3.7
			if (age < 60) {
				if (val >= 2 && val <= 3) {
					return 2;
				} else if (val < 2) {
					return 1;
				} else {
					return 3;
				}
			} else if (age <= 75) {
				if (val >= 2.4F && val <= 3.4F) {
					return 2;
				} else if (val < 2.4F) {
					return 1;
				} else {
					return 3;
				}
			} else {
				if (val >= 2.7F && val <= 3.7F) {
					return 2;
				} else if (val < 2.7F) {
					return 1;
				} else {
					return 3;
				}
			}
		} else {
			// 小于45：1.5-2.1；45-60：1.9-2.5；大于60：2.2-2.8
			if (age < 45) {
				if (val >= 1.5F && val <= 2.1F) {
					return 2;
				} else if (val < 1.5F) {
					return 1;
				} else {
					return 3;
				}
			} else if (age <= 60) {
				if (val >= 1.9F && val <= 2.5F) {
					return 2;
				} else if (val < 1.9F) {
					return 1;
				} else {
					return 3;
				}
			} else {
				if (val >= 2.2F && val <= 2.8F) {
					return 2;
				} else if (val < 2.2F) {
					return 1;
				} else {
					return 3;
				}
			}
		}
	}

	/**
	 * 根据体脂肪年龄进行评级
	 * 
	 * @param val
	 * @param age
	 * @param isMale
	 * @return 偏低，1；合格值，2；偏高依次为3、4、5
	 */
	public static int classifyByAge(float val, int age, boolean isMale) {
		// There are five bands per sex and age group, and each boundary is the first value of the
		// higher code. Example: a male aged 45 with 20 falls in the 40 to 59 group, where 18 ≤ 20
		// < 23, so he rates 3.
		if (val <= 0) {
			return 2;
		}

		// 分类：老、中、青
		if (isMale) {
			if (age < 40) {
				if (val < 11) {
					return 1;
				} else if (val < 17) {
					return 2;
				} else if (val < 22) {
					return 3;
				} else if (val < 27) {
					return 4;
				} else {
					return 5;
				}
			} else if (age < 60) {
				if (val < 12) {
					return 1;
				} else if (val < 18) {
					return 2;
				} else if (val < 23) {
					return 3;
				} else if (val < 28) {
					return 4;
				} else {
					return 5;
				}
			} else {
				if (val < 14) {
					return 1;
				} else if (val < 20) {
					return 2;
				} else if (val < 25) {
					return 3;
				} else if (val < 30) {
					return 4;
				} else {
					return 5;
				}
			}
		} else {
			if (age < 40) {
				if (val < 21) {
					return 1;
				} else if (val < 28) {
					return 2;
				} else if (val < 35) {
					return 3;
				} else if (val < 40) {
					return 4;
				} else {
					return 5;
				}
			} else if (age < 60) {
				if (val < 22) {
					return 1;
				} else if (val < 29) {
					return 2;
				} else if (val < 36) {
					return 3;
				} else if (val < 41) {
					return 4;
				} else {
					return 5;
				}
			} else {
				if (val < 23) {
					return 1;
				} else if (val < 30) {
					return 2;
				} else if (val < 37) {
					return 3;
				} else if (val < 42) {
					return 4;
				} else {
					return 5;
				}
			}
		}
	}

	/**
	 * 理想体重评级
	 * 
	 * @param val
	 * @param isMale
	 * @return 低于设定范围，1；合格值，2；超过设定范围，3
	 */
	public static int classifyByBodyWeight(float val, boolean isMale) {
		// The ranges are fixed and independent of height, with both ends inclusive: a male at 65
		// rates 2 and at 65.1 rates 3.
		if (val <= 0) {
			return 2;
		}
		float min = 0;
		float max = 0;
		if (isMale) {
			// 55-65
			min = 55;
			max = 65;
		} else {
			// 45-60
			min = 45;
			max = 60;
		}

		// 低于设定范围
		if (val < min) {
			return 1;
		}

		// 超出设定范围
		if (val > max) {
			return 3;
		}

		return 2;
	}

	/**
	 * 根据BMI
	 * 
	 * @param val
	 * @param isMale
	 */
	public static int classifyBmi(float val, boolean isMale) {
		// isMale is not used, so both sexes share the bands. Example: 25 lies between 24 and 28
		// and rates 3, while 28 or more jumps straight to 5.
		if (val <= 0) {
			return 2;
		}
		if (val < 18.5) {
			return 1;
		} else if (val < 24) {
			return 2;
		} else if (val < 28) {
			return 3;
		} else {
			return 5;
		}
	}

	/**
	 * 默认均为合格
	 * 
	 * @param val
	 * @param isMale
	 */
	public static int classifyDefault(float val, boolean isMale) {
		// Ignores both arguments, so slot 4 of evaluateAll is always rated 2.
		return 2;
	}

	/**
	 * 脂肪等级评级：1到10以下为合格值，2；10到14，3；其他，5
	 * 
	 * @param val
	 * @param isMale
	 */
	public static int classifyByFatLevel(float val, boolean isMale) {
		// Values above zero but below 1, such as 0.5, miss both ranges and rate 5, as do values
		// above 14. Exactly 10 and exactly 14 both rate 3.
		if (val <= 0) {
			return 2;
		}
		if (val >= 1 && val < 10) {
			return 2;
		} else if (val >= 10 && val <= 14) {
			return 3;
		} else {
			return 5;
		}
	}

}
