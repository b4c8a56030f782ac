/*
 * Fixed option lists for enum sub-questions, chosen by an integer style. lookupOptions builds an
 * index table on each call, where the array position equals the style. A style from 1 to 8 returns
 * the list its constant is marked with, and position 0 also holds scaleA. Any style below 0 or
 * above 8 returns null. The colour, texture and clarity lists are not part of that table.
 */
package com.sellarel.questionnaire.option;

/**
 * 预设选项
 *
 * <p>
 * 选项值Style各为：
 * <ul>
 * <li>0=恒为数字(不可设置标签）
 * <li>1/2=负号/减号
 * <li>3=阴阳性
 * <li>4=血型类别
 * <li>5=有无
 * <li>6=程度
 * <li>7=正负
 * <li>8=加减号
 * </ul>
 * </p>
 *
 */
public class OptionTable {

    /**
     * Style=1
     */
    private static final String[] scaleA = new String[]{"-", "+", "++", "+++", "++++"};

    /**
     * Style=2
     */
    private static final String[] scaleB = new String[]{"-", "±", "+", "++", "+++", "++++"};

    /**
     * Style=3
     */
    private static final String[] polarity = new String[]{"阴性", "阳性"};

    /**
     * Style=4
     */
    private static final String[] bloodGroup = new String[]{"A型", "B型", "AB型", "O型"};

    /**
     * Style=5
     */
    private static final String[] presence = new String[]{"∅", "有", "无"};

    /**
     * Style=6
     */
    private static final String[] scaleF = new String[]{"阴性", "+", "++", "+++", "++++"};

    /**
     * Style=7
     */
    private static final String[] signPair = new String[]{"-", "+"};

    /**
     * Style=8
     */
    private static final String[] scaleH = new String[]{"-", "+", "++", "+++"};

    /**
     * 颜色I
     */
    private static final String[] colorListI = new String[]{"酱油色", "红葡萄酒色", "黑褐色", "黄色", "淡黄色",
        "无色", "黄褐色", "深黄色", "桔黄色", "乳向色"};

    /**
     * 颜色J
     */
    private static final String[] colorListJ = new String[]{"黄绿色", "鲜红色", "柏油色", "灰白色", "黑色",
        "白陶土色", "红色", "果酱色", "绿色"};

    /**
     * 质地
     */
    private static final String[] textureList = new String[]{"软", "硬", "柱状", "扁形带状", "糊状", "液状", "淘米水样",
            "血样"};

    /**
     * 透明度
     */
    private static final String[] clarityList = new String[]{"微浑", "清亮", "浑浊"};

    /**
     * 颜色M
     */
    private static final String[] colorListM = new String[]{"无色", "红色", "黄色","绿色","乳白色"};





    /**
     * 获得选项
     */
    public static String[] lookupOptions(int style) {
        // The table holds the shared static arrays themselves, so a caller that changes a returned
        // array also changes what later lookups return.
        String[][] table = new String[][]{
            scaleA,
            scaleA,
            scaleB,
            polarity,
            bloodGroup,
            presence,
            scaleF,
            signPair,
            scaleH
        };

        // The range check rejects negatives and anything past the end. For example, style 3
        // returns the polarity list, and style 9 or -1 returns null.
        if (style > -1 && style < table.length) {
            return table[style];
        }
        return null;
    }

}
