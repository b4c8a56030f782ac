/*
 * Stand-in for the Holtek body-fat library (com.holtek.libHTBodyfat, a vendor jar not served by
 * any registry). The vendor's own equations are not public; the values here come from published
 * bioelectrical-impedance equations (height in cm, weight in kg, impedance R in ohm, H2R = H*H/R):
 *  - fat-free mass: Sun et al., Am J Clin Nutr 2003;77:331 (NHANES III)
 *      men   FFM = -10.68 + 0.65 H2R + 0.26 W + 0.02 R
 *      women FFM =  -9.53 + 0.69 H2R + 0.17 W + 0.02 R
 *  - total body water, same paper: men TBW = 1.20 + 0.45 H2R + 0.18 W, women 3.75 + 0.45 H2R + 0.11 W
 *  - skeletal muscle: Janssen et al., J Appl Physiol 2000;89:465
 *      SM = 0.401 H2R + 3.825 sex(men 1) - 0.071 age + 5.102
 *  - basal metabolic rate: Katch-McArdle, BMR = 370 + 21.6 FFM (kcal/day)
 *  - bone mineral: 4.8 % of fat-free mass (ICRP Reference Man mineral share)
 *  - visceral fat level (1..59): no published equation from these inputs; estimated as one level
 *    per 1 % of body fat above the essential fat (men 10 %, women 20 %) plus one per decade over 20.
 */
package com.holtek.libHTBodyfat;

public class HTPeopleGeneral {
    public static final int ErrorNone = 0;
    public static final int ErrorAge = 1;
    public static final int ErrorWeight = 2;
    public static final int ErrorHeight = 3;
    public static final int ErrorSex = 4;
    public static final int ErrorImpedance = 5;

    private final double weightKg;
    private final double heightCm;
    private final int sex;
    private final int age;
    private final int peopleType;
    private final int impedance;

    public double htBMI;
    public int htBMR;
    public int htVFAL;
    public double htBoneKg;
    public double htBodyfatPercentage;
    public double htWaterPercentage;
    public double htMuscleKg;

    /** sex: 1 man, 0 woman; peopleType is the vendor's body type (kept; the equations use none). */
    public HTPeopleGeneral(double weightKg, double heightCm, int sex, int age, int peopleType, int impedance) {
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.sex = sex;
        this.age = age;
        this.peopleType = peopleType;
        this.impedance = impedance;
    }

    /** Computes the outputs; returns ErrorNone, or the first input out of range (BMI is set either way). */
    public int getBodyfatParameters() {
        htBMI = 0;
        if (heightCm > 0) {
            double heightM = heightCm / 100.0;
            htBMI = Math.round(weightKg / (heightM * heightM) * 10) / 10.0;
        }
        htBMR = 0;
        htVFAL = 0;
        htBoneKg = 0;
        htBodyfatPercentage = 0;
        htWaterPercentage = 0;
        htMuscleKg = 0;
        if (age < 6 || age > 99) {
            return ErrorAge;
        }
        if (weightKg < 10 || weightKg > 200) {
            return ErrorWeight;
        }
        if (heightCm < 90 || heightCm > 220) {
            return ErrorHeight;
        }
        if (sex != 0 && sex != 1) {
            return ErrorSex;
        }
        if (impedance < 200 || impedance > 1200) {
            return ErrorImpedance;
        }
        boolean man = sex == 1;
        double h2r = heightCm * heightCm / impedance;
        double ffm = man ? -10.68 + 0.65 * h2r + 0.26 * weightKg + 0.02 * impedance
                : -9.53 + 0.69 * h2r + 0.17 * weightKg + 0.02 * impedance;
        ffm = Math.max(0.5 * weightKg, Math.min(ffm, 0.97 * weightKg));
        double fatPercent = (weightKg - ffm) / weightKg * 100;
        double water = man ? 1.20 + 0.45 * h2r + 0.18 * weightKg : 3.75 + 0.45 * h2r + 0.11 * weightKg;
        double muscle = 0.401 * h2r + (man ? 3.825 : 0) - 0.071 * age + 5.102;

        htBodyfatPercentage = round1(fatPercent);
        htWaterPercentage = round1(Math.min(water, ffm) / weightKg * 100);
        htMuscleKg = round1(Math.min(muscle, ffm));
        htBoneKg = round1(0.048 * ffm);
        htBMR = (int) Math.round(370 + 21.6 * ffm);
        double level = fatPercent - (man ? 10 : 20) + Math.max(0, age - 20) / 10.0;
        htVFAL = (int) Math.max(1, Math.min(59, Math.round(level)));
        return ErrorNone;
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }
}
