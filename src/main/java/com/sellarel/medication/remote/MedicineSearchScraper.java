/*
 * Fetches the medicine search result page for a keyword through HtmlClient and reads fixed page
 * elements into a map with the keys name, specification, trademark and company. searchMedicineJson
 * turns that map into a JSON string. Any failure in the fetch or in reading a required element
 * makes searchMedicineInfo return null instead of a partial map.
 */
package com.sellarel.medication.remote;

import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.mcloud.network.HtmlClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @Package: com.sellarel.medication.remote
 * @Description: 搜索引擎抓取类
 */

public class MedicineSearchScraper {

    /**
     * 搜索药品信息
     */
    public static Map<String, String> searchMedicineInfo(String keyword) {
        try {
            Map<String, String> vo = new HashMap<>();
            Document doc = HtmlClient.getInstance().
                    connect(EnvironmentConfig.getUrl("/searchResult2.aspx"))
                    .data("keyword", keyword)
                    .get();

            // The name is required: a page without a "p-info" element or with fewer than two dd
            // entries throws here, and the catch below returns null.
            Element pInfo = doc.getElementsByClass("p-info").get(0);
            Elements dds = pInfo.getElementsByTag("dd");
            String aPName = dds.get(1).text();

            vo.put("name", aPName);

            // Specification is optional and comes from the third dd entry when present.
            if (dds.size() >= 3) {
                String ggxh = dds.get(2).text();
                vo.put("specification", ggxh);
            }

            Elements supplierClz = doc.getElementsByClass("p-supplier");
            // Trademark is optional and taken from the first dd inside the first "p-supplier"
            // element.
            if (supplierClz != null && supplierClz.size() >= 1) {
                Elements ddSupplier = supplierClz.get(0).getElementsByTag("dd");
                if (ddSupplier != null && ddSupplier.size() >= 1) {

                    Element atm = ddSupplier.get(0);
                    if (atm != null) {
                        vo.put("trademark", atm.text());
                    }
                }
            }


            String lnk = "repList_ctl00_firmLink";
            // Company comes from one element looked up by id and is left out when that element is
            // absent.
            Element elm = doc.getElementById(lnk);
            if (elm != null) vo.put("company", elm.text());

            return vo;
        } catch (Exception ignored) {
        }
        // Reached only when an exception was caught, so callers get null or a map that always
        // holds "name".
        return null;
    }

    public static String searchMedicineJson(String keyword) {
        Map<String, String> vo = searchMedicineInfo(keyword);
        // A null or empty map gives null instead of an empty JSON object.
        if (vo != null && !vo.isEmpty()) {
            try {
                JSONObject object = new JSONObject();

                Set<Map.Entry<String, String>> set = vo.entrySet();
                for (Map.Entry<String, String> i : set) {
                    // Copies each map entry into the JSON object under the same key.
                    object.put(i.getKey(), i.getValue());
                }

                if (object.length() <= 0) return null;

                return object.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

}
