/*
 * Converts one untyped Gson map, such as the one in Message2's data field, into a typed record by
 * hand, because Gson leaves nested JSON in an Object field as LinkedTreeMap. parse copies each
 * known key only when it is present. It turns the tip, core_data, data and measure_data arrays
 * into QuestionInfo, NamedValue and MeasureData lists. parseList applies parse to each map of an
 * array. Both methods catch any exception and return what was built so far, so a value of the
 * wrong type leaves the remaining fields null instead of failing the caller.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.sellarel.questionnaire.model.MeasureData;
import com.sellarel.questionnaire.model.NamedValue;
import com.sellarel.questionnaire.model.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireItem implements java.io.Serializable {
    /**
     * The SerializedName annotations serve direct Gson use; parse below reads the same keys by
     * hand.
     */
    @SerializedName("articleid")
    protected String articleId;
    @SerializedName("url")
    protected String url;
    @SerializedName("type")
    protected String type;
    @SerializedName("typename")
    protected String typeName;
    @SerializedName("subtype")
    protected String subType;
    @SerializedName("subname")
    protected String subName;
    @SerializedName("unit")
    protected String unit;
    @SerializedName("value")
    protected String value;
    @SerializedName("suggest")
    protected String suggest;
    @SerializedName("asktitle")
    protected String askTitle;
    @SerializedName("asktype")
    protected String askType;
    @SerializedName("content")
    protected String content;
    @SerializedName("tip")
    protected List<QuestionInfo> tips;
    @SerializedName("core_data")
    protected List<NamedValue> coreData;
    /**
     * Carries no annotation. parse fills it from the map's "data" key, and Message2.getDataList
     * exposes it for subtype 4.
     */
    protected List<NamedValue> dataList;
    @SerializedName("measure_data")
    protected List<MeasureData> measureData;
    @SerializedName("messageid")
    protected Integer messageId;

    public QuestionnaireItem() {
    }

    /**
     * A null map throws inside the try block and yields an empty item, so the result is never
     * null.
     */
    public static QuestionnaireItem parse(LinkedTreeMap linkMap) {
        QuestionnaireItem result = new QuestionnaireItem();
        try {
            if (linkMap.containsKey("articleid")) {
                Object c = linkMap.get("articleid");
                // A direct String cast, so a numeric JSON value here, which Gson holds as a
                // Double, throws and stops parsing. Keys handled before it keep their values.
                result.articleId = (String) c;
            }
            if (linkMap.containsKey("url")) {
                Object c = linkMap.get("url");
                result.url = (String) c;
            }
            if (linkMap.containsKey("type")) {
                Object c = linkMap.get("type");
                result.type = (String) c;
            }
            if (linkMap.containsKey("typename")) {
                Object c = linkMap.get("typename");
                result.typeName = (String) c;
            }
            if (linkMap.containsKey("subtype")) {
                Object c = linkMap.get("subtype");
                result.subType = (String) c;
            }
            if (linkMap.containsKey("subname")) {
                Object c = linkMap.get("subname");
                result.subName = (String) c;
            }
            if (linkMap.containsKey("unit")) {
                Object c = linkMap.get("unit");
                result.unit = (String) c;
            }
            if (linkMap.containsKey("value")) {
                Object c = linkMap.get("value");
                result.value = (String) c;
            }
            if (linkMap.containsKey("suggest")) {
                Object c = linkMap.get("suggest");
                result.suggest = (String) c;
            }
            if (linkMap.containsKey("asktitle")) {
                Object c = linkMap.get("asktitle");
                result.askTitle = (String) c;
            }
            if (linkMap.containsKey("asktype")) {
                Object c = linkMap.get("asktype");
                result.askType = (String) c;
            }
            if (linkMap.containsKey("content")) {
                Object c = linkMap.get("content");
                result.content = (String) c;
            }
            if (linkMap.containsKey("tip")) {
                List<LinkedTreeMap> c = (List<LinkedTreeMap>) linkMap.get("tip");
                List<QuestionInfo> questionInfoList = new ArrayList<>();
                // Each tip entry becomes a QuestionInfo built from its title and content; a
                // missing key passes null.
                for (LinkedTreeMap questionMap : c) {
                    String title = null;
                    String content = null;
                    if (questionMap.containsKey("title")) {
                        Object cc = questionMap.get("title");
                        title = (String) cc;
                    }
                    if (questionMap.containsKey("content")) {
                        Object cc = questionMap.get("content");
                        content = (String) cc;
                    }
                    QuestionInfo info = new QuestionInfo(title, content);
                    questionInfoList.add(info);
                }
                result.tips = questionInfoList;
            }
            if (linkMap.containsKey("messageid")) {
                Object c = linkMap.get("messageid");
                // Gson parses untyped numbers as Double
                result.messageId = ((Double) c).intValue();
            }
            if (linkMap.containsKey("core_data")) {
                List<NamedValue> namedValueList = new ArrayList<>();
                List<LinkedTreeMap> coreData = (List<LinkedTreeMap>) linkMap.get("core_data");
                String typename = "";
                String value = "";
                // Each core_data entry becomes a NamedValue made from its typename and value.
                for (LinkedTreeMap coreDataMap : coreData) {
                    if (coreDataMap.containsKey("typename")) {
                        Object cc = coreDataMap.get("typename");
                        typename = (String) cc;
                    }
                    if (coreDataMap.containsKey("value")) {
                        Object cc = coreDataMap.get("value");
                        value = (String) cc;
                    }
                    NamedValue namedValue = new NamedValue(typename, value);
                    namedValueList.add(namedValue);
                }
                result.coreData = namedValueList;
            }
            // The map's "data" array fills dataList, which Message2.getDataList reads.
            if (linkMap.containsKey("data")) {
                List<NamedValue> dataItemList = new ArrayList<>();
                List<LinkedTreeMap> dataListMap = (List<LinkedTreeMap>) linkMap.get("data");
                String typename = "";
                String value = "";
                for (LinkedTreeMap dataMap : dataListMap) {
                    if (dataMap.containsKey("typename")) {
                        Object cc = dataMap.get("typename");
                        typename = (String) cc;
                    }
                    if (dataMap.containsKey("value")) {
                        Object cc = dataMap.get("value");
                        value = (String) cc;
                    }
                    NamedValue dataItem = new NamedValue(typename, value);
                    dataItemList.add(dataItem);
                    result.dataList = dataItemList;
                }
            }
            if (linkMap.containsKey("measure_data")) {
                List<MeasureData> dataItemList = new ArrayList<>();
                List<LinkedTreeMap> dataListMap = (List<LinkedTreeMap>) linkMap.get("measure_data");
                String typename = "";
                String value = "";
                for (LinkedTreeMap dataMap : dataListMap) {
                    if (dataMap.containsKey("typename")) {
                        Object cc = dataMap.get("typename");
                        typename = (String) cc;
                    }
                    if (dataMap.containsKey("url")) {
                        Object cc = dataMap.get("url");
                        value = (String) cc;
                    }
                    // Measure entries keep their typename and pass the url as the third
                    // constructor argument, with an empty second argument.
                    MeasureData dataItem = new MeasureData(typename, "", value);
                    dataItemList.add(dataItem);
                }
                result.measureData = dataItemList;
            }

        } catch (Exception e) {
            // The failure is only printed, and the partly filled result is still returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses each map in order. A null list, or any failure, stops the loop and returns the items
     * already added, so the result is never null.
     */
    public static List<QuestionnaireItem> parseList(ArrayList<LinkedTreeMap> listTree) {

        List<QuestionnaireItem> result = new ArrayList<QuestionnaireItem>();
        try {

            for (int j = 0; j < listTree.size(); j++) {
                LinkedTreeMap linkMap = listTree.get(j);
                QuestionnaireItem element = QuestionnaireItem.parse(linkMap);
                if (element != null)
                    result.add(element);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
