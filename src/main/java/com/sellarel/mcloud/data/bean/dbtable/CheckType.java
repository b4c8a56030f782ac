/*
 * Defines string codes for examination item types and a static map from each code to its Chinese
 * label, plus two static code lists named AEFG and not-AEFG. Each getter fills its collection on
 * the first call and returns that same instance afterwards, using the collection's emptiness as
 * the only sign that filling already happened. The not-AEFG list holds 67 codes and the AEFG list
 * 60; they share 59. Codes such as RB, RT, BB, RF, LF and BL appear in the map but in neither
 * list.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants are plain string codes compared by value, so two constants with the same value are
 * interchangeable everywhere, including as map keys and in list contains checks.
 */
public class CheckType {
	/**
	 * 体检项目类型
	 */

	public static final String TYPE_FK = "FK"; // 他克莫司浓度
	public static final String TYPE_CSA = "CSA";// 环孢素浓度
	public static final String TYPE_RAPA = "RAPA"; //雷帕霉素浓度
	public static final String TYPE_GRAD1 = "GRAD1"; //群体反应抗体
	public static final String TYPE_GRAD2 = "GRAD2"; //群体反应抗体
	public static final String TYPE_ACPD = "ACPD"; //超敏C反应蛋白
	public static final String TYPE_CDU = "CDU"; //移植彩超
	public static final String TYPE_PTH = "PTH"; //甲状旁腺激素
	public static final String TYPE_HBV_DNA = "HBV-DNA";//乙肝病毒
	public static final String TYPE_BKV = "BKV";//多瘤病毒
	public static final String TYPE_MPA = "MPA";//霉酚酸
	/**
	 * TYPE_NVB holds the same value as TYPE_NVU, so both names reach one map entry and one list
	 * element, and equals cannot tell them apart.
	 */
	public static final String TYPE_NVB = "NVU";//颈部血管B超
	public static final String TYPE_NVU = "NVU";//颈部血管B超
	public static final String TYPE_RENAL = "RF"; //肾功能
	public static final String TYPE_USB = "USB";//泌尿系B超
	/**
	 * TYPE_UTB holds "USB", the same value as TYPE_USB, so it matches wherever TYPE_USB does.
	 */
	public static final String TYPE_UTB = "USB";//泌尿系B超
	public static final String TYPE_LF = "LF"; //肝功能
	public static final String TYPE_BL = "BL"; //血脂
	public static final String TYPE_KUB = "KUB"; //腹部立位平片
	public static final String TYPE_SXRAY = "SXRAY"; //骨骼X线片
	public static final String TYPE_TCT = "TCT"; //甲状腺CT
	public static final String TYPE_HDCT = "HDCT";//头部CT
	public static final String TYPE_HMRI = "HMRI"; //头颅MRI
	public static final String TYPE_LCT = "LCT"; //肺部CT
	public static final String TYPE_PECT = "PECT"; //肺部增强CT
	public static final String TYPE_UNALN = "UNALN"; //颈部及腋下淋巴结超声
	public static final String TYPE_ILN = "ILN"; //腹股沟淋巴结超声
	public static final String TYPE_RACT = "RACT";//肾动脉CT
	public static final String TYPE_RVCT = "RVCT"; //肾静脉CT
	public static final String TYPE_HBS = "HBS";//肝炎系列
	public static final String TYPE_TM = "TM";//肿瘤标志物
	public static final String TYPE_AU = "AU";//腹水超声
	public static final String TYPE_RA = "RA";//移植肾超声
	public static final String TYPE_TU = "TU";//胸水超声
	public static final String TYPE_PGCD = "PGCD";// 甲状旁腺彩超

	public static final String TYPE_ECG = "ECG";//心电图
	public static final String TYPE_UCG = "UCG";//超声心动图
	public static final String TYPE_CXR = "CXR"; //胸片
	public static final String TYPE_LGSPU = "LGSPU"; //肝胆脾胰超声
	public static final String TYPE_VD = "VD"; //活性维生素D报告
	public static final String TYPE_PGECT = "PGECT"; //甲状旁腺ECT
	public static final String TYPE_EVCTA = "EVCTA"; //四肢血管CTA
	public static final String TYPE_MRU = "MRU"; //磁共振泌尿系水成像检查
	public static final String TYPE_CTU = "CTU";//CT尿路造影

	public static final String TYPE_LLEAU = "LLEAU"; //左下肢动脉超声
	public static final String TYPE_RLEAU = "RLEAU"; //右下肢动脉超声
	/**
	 * The value is "LUEVU", with its letters in a different order from the constant name, so
	 * lookups must use the constant or this exact string rather than a string built from the name.
	 */
	public static final String TYPE_LUEUV = "LUEVU";//左上肢静脉超声
	public static final String TYPE_RUEVU = "RUEVU"; //右上肢静脉超声
	public static final String TYPE_RLEVU = "RLEVU"; //右下肢静脉超声
	public static final String TYPE_LULAU = "LULAU";  //左上肢动脉超声
	public static final String TYPE_RULAU = "RULAU"; //右上肢动脉超声
	/**
	 * The value is "LLEUV", not the letter order of the constant name; comparisons and map lookups
	 * only match this exact string.
	 */
	public static final String TYPE_LLEVU = "LLEUV";//左下肢静脉超声

	public static final String TYPE_B2P = "B2P"; // B2微球蛋白
	public static final String TYPE_FR = "FR";//粪便常规
	public static final String TYPE_TRF_PA = "TRF-PA";//转铁蛋白+前白蛋白测定
	public static final String TYPE_TSX = "TSX";//铁三项/铁代谢
	public static final String TYPE_CGSX = "CGSX";// 常规四项

	public static final String TYPE_UPCB = "UPCB";//尿蛋白、尿素、肌酐测定
	public static final String TYPE_ARC = "ARC";//腹水常规检查
	public static final String TYPE_CBP = "CBP";//腹透液Cr、BuN、pro


	public static final String TYPE_HIVAB = "HIVAB";//人免疫缺陷病毒抗体
	public static final String TYPE_TPPAAB = "TPPAAB";//梅毒螺旋体抗体

	public static final String TYPE_TF = "TF";//甲状腺功能
	public static final String TYPE_OGCT = "OGCT";//糖耐量筛查
	public static final String TYPE_NT = "NT";//NT检查

	public static final String TYPE_ODAD = "ODAD";//产科B超检查
	public static final String TYPE_BIS = "BIS";//宫颈检查（Bishop评分）

	public static final String TYPE_PAPP_A = "PAPP-A";//唐氏筛查

	public static final String TYPE_OTHER = "OTHER";//其他

	public static final String TYPE_GHB = "GHB";//糖化血红蛋白

	public static final String TYPE_BGA = "BGA";// 血气分析
	public static final String TYPE_BB = "BB";//血生化

	public static final String TYPE_BCF = "BCF"; // 凝血功能
	public static final String TYPE_DIEL = "DIEL"; //电解质
	public static final String TYPE_RB = "RB"; // 血常规
	public static final String TYPE_RT = "RT"; // 尿常规
	public static final String TYPE_FCP = "FCP";//粪便钙卫蛋白
	public static final String TYPE_CRP = "CRP";//C反应蛋白

	public static final String TYPE_BT = "BT";//血型
	/**
	 * The constant TYPE_IFXC holds "IFX", so stored data carries "IFX" rather than "IFXC".
	 */
	public static final String TYPE_IFXC = "IFX";//英夫利昔单抗浓度
	public static final String TYPE_IFXKT = "IFXKT";//英夫利昔单抗抗体
	public static final String TYPE_YGLDB = "YGLDB";//乙肝两对半
	public static final String TYPE_CMV = "CMV";//巨细胞病毒定量

	public static final String TYPE_TLDB = "TLDB";// 铜蓝蛋白

	public static final String TYPE_PPDKT = "PPDKT";// PPD抗体
	public static final String TYPE_PPDPS = "PPDPS";// PPD皮试

	public static final String TYPE_QT24UP = "QT24UP";// 24小时尿蛋白定量
	public static final String TYPE_XC = "XC";//血沉
	public static final String TYPE_XJMP = "XJMP";//心肌酶谱
	public static final String TYPE_XQTDB = "XQTDB";//血清铁蛋白
	public static final String TYPE_NDBDY = "NDBDY";//尿蛋白电泳
	public static final String TYPE_NNT = "NNT";//脑钠肽
	public static final String TYPE_NGU = "NGU";//氨基端B型利钠肽原
	public static final String TYPE_DBPY = "DBPY";//大便培养
	public static final String TYPE_DBYX = "DBYX";//大便隐血
	/**
	 * The stored code is "TGN" without the leading digit that appears in the constant name.
	 */
	public static final String TYPE_6_TGN = "TGN";// 6-TGN

	public static final String TYPE_CUSTOM = "CUSTOM";//自定义体检项目
	public static final String TYPE_BINGLI = "BINGLI";//病理

	/**
	 * Empty until getCheckMapType first runs; reading this field directly before that call finds
	 * no entries. Because the field is public and the getter only checks emptiness, any entry
	 * placed here beforehand stops the getter from filling it.
	 */
	public static Map<String, String> mapCheckListType = new HashMap<String, String>();
	private static List<String> otherType = new ArrayList<>();
	/**
	 * Private and filled only by getOtherTypeAEFG, so callers see it only through that method.
	 */
	private static List<String> otherTypeAEFG = new ArrayList<>();
	/**
	 * Private and filled only by getOtherTypeNotAEFG.
	 */
	private static List<String> otherTypeNotAEFG = new ArrayList<>();

	// 首次调用时填充检查单类型描述，之后直接返回
	public static Map<String, String> getCheckMapType() {
		// An empty map means not yet filled; once it holds any entry, every later call returns the
		// same map without touching it.
		if (!mapCheckListType.isEmpty()) {
			return mapCheckListType;
		}

		/**
		 * 检查单类型描述
		 */

		mapCheckListType.put(TYPE_RB, "血常规");
		mapCheckListType.put(TYPE_RT, "尿常规");
		mapCheckListType.put(TYPE_BB, "血生化");
		mapCheckListType.put(TYPE_BCF, "凝血功能");
		mapCheckListType.put(TYPE_HBS, "肝炎系列");
		mapCheckListType.put(TYPE_TM, "肿瘤标志物");
		mapCheckListType.put(TYPE_GRAD1, "群体反应抗体(PRAⅠ)");
		mapCheckListType.put(TYPE_GRAD2, "群体反应抗体(PRAⅡ)");
		mapCheckListType.put(TYPE_BT, "血型");
		mapCheckListType.put(TYPE_FK, "他克莫司浓度");
		mapCheckListType.put(TYPE_BGA, "血气分析");
		mapCheckListType.put(TYPE_FR, "粪便常规");

		mapCheckListType.put(TYPE_ACPD, "超敏C反应蛋白");
		mapCheckListType.put(TYPE_CSA, "环孢素浓度");
		mapCheckListType.put(TYPE_RAPA, "雷帕霉素浓度");
		mapCheckListType.put(TYPE_CDU, "移植彩超");
		mapCheckListType.put(TYPE_PTH, "甲状旁腺激素");
		mapCheckListType.put(TYPE_HBV_DNA, "乙肝病毒");
		mapCheckListType.put(TYPE_BKV, "多瘤病毒");
		mapCheckListType.put(TYPE_MPA, "霉酚酸");
		mapCheckListType.put(TYPE_RENAL, "肾功能");
		// TYPE_USB is put again further down with the same label; the second put replaces the
		// value in place, so the map keeps one "USB" entry.
		mapCheckListType.put(TYPE_USB, "泌尿系B超");

		mapCheckListType.put(TYPE_LF, "肝功能");
		// The put for TYPE_NVB further down writes the same key "NVU" with the same label, so
		// lookup of "NVU" returns this text whichever constant was used.
		mapCheckListType.put(TYPE_NVU, "颈部血管B超");

		mapCheckListType.put(TYPE_BL, "血脂");
		// The label here reads "病理单", which differs from the wording a caller might take from the
		// constant alone.
		mapCheckListType.put(TYPE_BINGLI, "病理单");
		// TYPE_CUSTOM is later given this same label, so the label alone does not identify one
		// code; a reverse lookup from label to code would find two keys.
		mapCheckListType.put(TYPE_OTHER, "其他");
		mapCheckListType.put(TYPE_NVB, "颈部血管B超");

		mapCheckListType.put(TYPE_ECG, "心电图");
		mapCheckListType.put(TYPE_UCG, "心超");
		mapCheckListType.put(TYPE_CXR, "胸片");
		mapCheckListType.put(TYPE_LCT, "肺部CT");
		mapCheckListType.put(TYPE_PECT, "肺部增强CT");

		mapCheckListType.put(TYPE_LGSPU, "肝胆脾胰超声");
		mapCheckListType.put(TYPE_USB, "泌尿系B超");
		mapCheckListType.put(TYPE_RA, "移植肾超声");
		mapCheckListType.put(TYPE_AU, "腹水超声");
		mapCheckListType.put(TYPE_TU, "胸水超声");

		mapCheckListType.put(TYPE_HDCT, "头部CT");
		mapCheckListType.put(TYPE_HMRI, "头颅MRI");
		mapCheckListType.put(TYPE_UNALN, "颈部及腋下淋巴结超声");
		mapCheckListType.put(TYPE_ILN, "腹股沟淋巴结超声");
		mapCheckListType.put(TYPE_RACT, "肾动脉CT");
		mapCheckListType.put(TYPE_RVCT, "肾静脉CT");
		mapCheckListType.put(TYPE_MRU, "磁共振泌尿系水成像检查");
		mapCheckListType.put(TYPE_CTU, "CT尿路造影");

		mapCheckListType.put(TYPE_LULAU, "左上肢动脉超声");
		mapCheckListType.put(TYPE_RULAU, "右上肢动脉超声");
		mapCheckListType.put(TYPE_RLEAU, "右下肢动脉超声");
		mapCheckListType.put(TYPE_LLEAU, "左下肢动脉超声");
		mapCheckListType.put(TYPE_LUEUV, "左上肢静脉超声");

		mapCheckListType.put(TYPE_RUEVU, "右上肢静脉超声");
		mapCheckListType.put(TYPE_RLEVU, "右下肢静脉超声");
		mapCheckListType.put(TYPE_LLEVU, "左下肢静脉超声");

		mapCheckListType.put(TYPE_GHB, "糖化血红蛋白");
		mapCheckListType.put(TYPE_B2P, "B2微球蛋白");
		mapCheckListType.put(TYPE_TRF_PA, "转铁蛋白+前白蛋白测定");
		mapCheckListType.put(TYPE_TSX, "铁三项/铁代谢");
		mapCheckListType.put(TYPE_CGSX, "常规四项");

		mapCheckListType.put(TYPE_UPCB, "尿蛋白、尿素、肌酐测定");
		mapCheckListType.put(TYPE_ARC, "腹水常规检查");
		mapCheckListType.put(TYPE_CBP, "腹透液Cr、BuN、pro");


		mapCheckListType.put(TYPE_HIVAB, "人免疫缺陷病毒抗体");
		mapCheckListType.put(TYPE_TPPAAB, "梅毒螺旋体抗体");
		mapCheckListType.put(TYPE_TF, "甲状腺功能");
		mapCheckListType.put(TYPE_OGCT, "糖耐量筛查");
		mapCheckListType.put(TYPE_NT, "NT检查");

		mapCheckListType.put(TYPE_ODAD, "产科B超检查");
		mapCheckListType.put(TYPE_BIS, "宫颈检查（Bishop评分）");

		mapCheckListType.put(TYPE_PAPP_A, "唐氏筛查");


		mapCheckListType.put(TYPE_VD, "活性维生素D");
		mapCheckListType.put(TYPE_PGECT, "甲状旁腺ECT");
		mapCheckListType.put(TYPE_EVCTA, "四肢血管CTA");
		mapCheckListType.put(TYPE_TCT, "甲状腺CT");
		// Unlike most codes here, KUB, TCT and SXRAY are put in this late block; map order is not
		// kept by HashMap, so put order has no effect on iteration.
		mapCheckListType.put(TYPE_KUB , "腹部立位平片");
		mapCheckListType.put(TYPE_SXRAY, "骨骼X线片");
		mapCheckListType.put(TYPE_PGCD, "甲状旁腺彩超");

		mapCheckListType.put(TYPE_QT24UP, "24小时尿蛋白定量");
		mapCheckListType.put(TYPE_DIEL, "电解质");
		// CUSTOM shares the label with OTHER; both keys stay separate entries because their code
		// strings differ.
		mapCheckListType.put(TYPE_CUSTOM, "其他");

		mapCheckListType.put(TYPE_XJMP, "心肌酶谱");
		mapCheckListType.put(TYPE_NDBDY, "尿蛋白电泳");
		mapCheckListType.put(TYPE_NNT, "脑钠肽");
		mapCheckListType.put(TYPE_NGU, "氨基端B型利钠肽原");
		mapCheckListType.put(TYPE_DBYX, "大便隐血试验");
		mapCheckListType.put(TYPE_DBPY, "大便培养");
		mapCheckListType.put(TYPE_YGLDB, "乙肝两对半");
		mapCheckListType.put(TYPE_CMV, "巨细胞病毒定量");
		mapCheckListType.put(TYPE_PPDPS, "PPD皮试");
		mapCheckListType.put(TYPE_PPDKT, "PPD抗体");
		mapCheckListType.put(TYPE_XC, "血沉");
		mapCheckListType.put(TYPE_TLDB, "铜蓝蛋白");
		mapCheckListType.put(TYPE_XQTDB, "血清铁蛋白");
		mapCheckListType.put(TYPE_CRP, "C反应蛋白");
		mapCheckListType.put(TYPE_FCP, "粪便钙卫蛋白");

		mapCheckListType.put(TYPE_IFXC, "英夫利昔单抗浓度");
		mapCheckListType.put(TYPE_IFXKT, "英夫利昔单抗抗体");
		mapCheckListType.put(TYPE_6_TGN, "6-TGN浓度");
		// Returns the shared static map itself, so a caller that adds or removes entries changes
		// what every later caller sees.
		return mapCheckListType;
	}


	//a-e-f-g 类：首次调用时填充，之后返回同一列表
	public static List<String> getOtherTypeAEFG() {
		// Same guard as the map getter; if a caller empties the returned list, the next call fills
		// it again from scratch.
		if (!otherTypeAEFG.isEmpty()) {
			return otherTypeAEFG;
		}
		// Add order sets list order, so callers iterating the result see GRAD1 first and CUSTOM
		// last.
		otherTypeAEFG.add(TYPE_GRAD1);
		otherTypeAEFG.add(TYPE_GRAD2);
		otherTypeAEFG.add(TYPE_BCF);
		otherTypeAEFG.add(TYPE_BGA);
		otherTypeAEFG.add(TYPE_TM);
		otherTypeAEFG.add(TYPE_HBS);
		otherTypeAEFG.add(TYPE_BT);
		otherTypeAEFG.add(TYPE_FR);
		otherTypeAEFG.add(TYPE_HBV_DNA);
		otherTypeAEFG.add(TYPE_USB); //泌尿系统B超
		otherTypeAEFG.add(TYPE_NVU);
		otherTypeAEFG.add(TYPE_BINGLI);

		otherTypeAEFG.add(TYPE_LULAU);
		otherTypeAEFG.add(TYPE_RULAU);
		otherTypeAEFG.add(TYPE_RLEAU);
		otherTypeAEFG.add(TYPE_LLEAU);
		otherTypeAEFG.add(TYPE_LUEUV);
		otherTypeAEFG.add(TYPE_RUEVU);
		otherTypeAEFG.add(TYPE_RLEVU);
		otherTypeAEFG.add(TYPE_LLEVU);

		otherTypeAEFG.add(TYPE_ECG);
		otherTypeAEFG.add(TYPE_UCG);
		otherTypeAEFG.add(TYPE_CXR);
		otherTypeAEFG.add(TYPE_LCT);
		otherTypeAEFG.add(TYPE_PECT);
		otherTypeAEFG.add(TYPE_LGSPU);

		// AU is absent here although the not-AEFG list includes it, so contains("AU") is false for
		// this list.
		otherTypeAEFG.add(TYPE_RA);
		otherTypeAEFG.add(TYPE_TU);
		otherTypeAEFG.add(TYPE_HDCT);
		otherTypeAEFG.add(TYPE_HMRI);
		otherTypeAEFG.add(TYPE_UNALN);
		otherTypeAEFG.add(TYPE_ILN);
		// RACT appears only in this list; the not-AEFG list skips it between ILN and RVCT.
		otherTypeAEFG.add(TYPE_RACT);
		otherTypeAEFG.add(TYPE_RVCT);
		otherTypeAEFG.add(TYPE_MRU);
		otherTypeAEFG.add(TYPE_CTU);

		otherTypeAEFG.add(TYPE_B2P);
		otherTypeAEFG.add(TYPE_TRF_PA);
		otherTypeAEFG.add(TYPE_TSX);
		otherTypeAEFG.add(TYPE_CGSX);
		otherTypeAEFG.add(TYPE_UPCB);

		otherTypeAEFG.add(TYPE_ARC);
		otherTypeAEFG.add(TYPE_CBP);

		otherTypeAEFG.add(TYPE_HIVAB);
		otherTypeAEFG.add(TYPE_TPPAAB);
		otherTypeAEFG.add(TYPE_TF);
		otherTypeAEFG.add(TYPE_OGCT);
		otherTypeAEFG.add(TYPE_NT);

		otherTypeAEFG.add(TYPE_ODAD);
		otherTypeAEFG.add(TYPE_BIS);

		otherTypeAEFG.add(TYPE_PAPP_A);
		otherTypeAEFG.add(TYPE_OTHER);

		otherTypeAEFG.add(TYPE_VD);
		otherTypeAEFG.add(TYPE_PGECT);
		otherTypeAEFG.add(TYPE_EVCTA);
		otherTypeAEFG.add(TYPE_TCT);
		otherTypeAEFG.add(TYPE_KUB);

		otherTypeAEFG.add(TYPE_SXRAY);
		otherTypeAEFG.add(TYPE_PGCD);

		// This is the 60th and last code added, so a first call returns a list of size 60.
		otherTypeAEFG.add(TYPE_CUSTOM);

		// Returns the shared list instance; changes made by a caller persist across calls.
		return otherTypeAEFG;
	}



	//非a-e-f-g 类：首次调用时填充，之后返回同一列表
	public static List<String> getOtherTypeNotAEFG() {
		// An empty list triggers filling; a non-empty one is returned unchanged.
		if (!otherTypeNotAEFG.isEmpty()) {
			return otherTypeNotAEFG;
		}

		// FK, CSA and RAPA appear only in this list, so for example contains("FK") is true here
		// but false on the AEFG list.
		otherTypeNotAEFG.add(TYPE_FK);
		otherTypeNotAEFG.add(TYPE_CSA);
		otherTypeNotAEFG.add(TYPE_RAPA);

		otherTypeNotAEFG.add(TYPE_GRAD1);
		otherTypeNotAEFG.add(TYPE_GRAD2);
		// ACPD is another code found only here, not in the AEFG list.
		otherTypeNotAEFG.add(TYPE_ACPD);
		otherTypeNotAEFG.add(TYPE_BCF);
		otherTypeNotAEFG.add(TYPE_BGA);
		otherTypeNotAEFG.add(TYPE_TM);
		otherTypeNotAEFG.add(TYPE_HBS);
		otherTypeNotAEFG.add(TYPE_BT);
		otherTypeNotAEFG.add(TYPE_FR);

		// PTH, BKV and MPA are absent from the AEFG list; together with FK, CSA, RAPA, ACPD and AU
		// they are the eight codes only this list has.
		otherTypeNotAEFG.add(TYPE_PTH);
		otherTypeNotAEFG.add(TYPE_BKV);
		otherTypeNotAEFG.add(TYPE_HBV_DNA);
		otherTypeNotAEFG.add(TYPE_MPA);
		otherTypeNotAEFG.add(TYPE_USB); //泌尿系统B超
		otherTypeNotAEFG.add(TYPE_NVU);
		otherTypeNotAEFG.add(TYPE_BINGLI);

		otherTypeNotAEFG.add(TYPE_LULAU);
		otherTypeNotAEFG.add(TYPE_RULAU);
		otherTypeNotAEFG.add(TYPE_RLEAU);
		otherTypeNotAEFG.add(TYPE_LLEAU);
		otherTypeNotAEFG.add(TYPE_LUEUV);
		otherTypeNotAEFG.add(TYPE_RUEVU);
		otherTypeNotAEFG.add(TYPE_RLEVU);
		otherTypeNotAEFG.add(TYPE_LLEVU);

		otherTypeNotAEFG.add(TYPE_ECG);
		otherTypeNotAEFG.add(TYPE_UCG);
		otherTypeNotAEFG.add(TYPE_CXR);
		otherTypeNotAEFG.add(TYPE_LCT);
		otherTypeNotAEFG.add(TYPE_PECT);
		otherTypeNotAEFG.add(TYPE_LGSPU);

		otherTypeNotAEFG.add(TYPE_RA);
		otherTypeNotAEFG.add(TYPE_AU);
		otherTypeNotAEFG.add(TYPE_TU);
		otherTypeNotAEFG.add(TYPE_HDCT);
		otherTypeNotAEFG.add(TYPE_HMRI);
		otherTypeNotAEFG.add(TYPE_UNALN);
		otherTypeNotAEFG.add(TYPE_ILN);
		// RACT is not added here, so contains("RACT") is false for this list while true for the
		// AEFG list.
		otherTypeNotAEFG.add(TYPE_RVCT);
		otherTypeNotAEFG.add(TYPE_MRU);
		otherTypeNotAEFG.add(TYPE_CTU);

		otherTypeNotAEFG.add(TYPE_B2P);
		otherTypeNotAEFG.add(TYPE_TRF_PA);
		otherTypeNotAEFG.add(TYPE_TSX);
		otherTypeNotAEFG.add(TYPE_CGSX);
		otherTypeNotAEFG.add(TYPE_UPCB);

		otherTypeNotAEFG.add(TYPE_ARC);
		otherTypeNotAEFG.add(TYPE_CBP);

		otherTypeNotAEFG.add(TYPE_HIVAB);
		otherTypeNotAEFG.add(TYPE_TPPAAB);
		otherTypeNotAEFG.add(TYPE_TF);
		otherTypeNotAEFG.add(TYPE_OGCT);
		otherTypeNotAEFG.add(TYPE_NT);

		otherTypeNotAEFG.add(TYPE_ODAD);
		otherTypeNotAEFG.add(TYPE_BIS);

		otherTypeNotAEFG.add(TYPE_PAPP_A);
		otherTypeNotAEFG.add(TYPE_OTHER);

		otherTypeNotAEFG.add(TYPE_VD);
		otherTypeNotAEFG.add(TYPE_PGECT);
		otherTypeNotAEFG.add(TYPE_EVCTA);
		otherTypeNotAEFG.add(TYPE_TCT);
		otherTypeNotAEFG.add(TYPE_KUB);

		otherTypeNotAEFG.add(TYPE_SXRAY);
		otherTypeNotAEFG.add(TYPE_PGCD);

		// CUSTOM is the 67th and last code added, so a first call returns a list of size 67, seven
		// more than the AEFG list.
		otherTypeNotAEFG.add(TYPE_CUSTOM);

		// Returns the same instance on every call; callers share and can modify it.
		return otherTypeNotAEFG;
	}
}
