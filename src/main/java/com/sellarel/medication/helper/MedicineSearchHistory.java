/*
 * Keeps an account's recent medicine search names in the CacheData store under type
 * medication_search and subtype medication_search_recent. getRecentSearches reads the last
 * matching cache row back into SearchMedicineItems that carry only a name. saveRecentSearch writes
 * a new list with the added name first, reusing the id of that last row when one exists.
 */
package com.sellarel.medication.helper;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.mcloud.cache.CacheDataDao;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class MedicineSearchHistory {

    public static List<SearchMedicineItem> getRecentSearches(Account account) {
        List<CacheData> cacheDataList = CacheDataDao.query(account.getId(),
                "medication_search",
                "medication_search_recent",
                (String) null);

        // Returns null, not an empty list, when no cache row exists; a row holding an empty list
        // gives an empty list.
        if (CollectionUtil.isEmpty(cacheDataList)) {
            return null;
        }

        // Only the last row the query returns is read, and the unchecked cast assumes its stored
        // value converts to a list of strings.
        List<String> data = (List<String>) CacheData.convert(cacheDataList.get(cacheDataList.size() - 1));
        List<SearchMedicineItem> medicineItems = new ArrayList<>(10);
        if (!CollectionUtil.isEmpty(data)) {
            for (String datum : data) {
                SearchMedicineItem medicineItem = new SearchMedicineItem();
                medicineItem.setName(datum);
                medicineItems.add(medicineItem);
            }
        }
        return medicineItems;
    }


    public static void saveRecentSearch(Account owner, List<SearchMedicineItem> existingList, String addedName) {
        CacheData cacheData = new CacheData();
        cacheData.setSyncId(owner.getId());
        cacheData.setType("medication_search");
        cacheData.setSubType("medication_search_recent");
        cacheData.setValue1(null);

        cacheData.save(buildRecentList(existingList, addedName));

        // Reuse the id of the latest cached entry of this type
        List<CacheData> cacheDataList = CacheDataDao.query(owner.getId(),
                "medication_search",
                "medication_search_recent",
                (String) null);
        if (!CollectionUtil.isEmpty(cacheDataList)) {
            cacheData.setId(cacheDataList.get(cacheDataList.size() - 1).getId());
        }

        CacheDataDao.save(cacheData);
    }

    /**
     * Builds at most ten names: addedName first, then up to nine earlier names in their order,
     * skipping any equal to addedName ignoring case. For example, existing [A, b, C] plus "B"
     * gives [B, A, C]. A null name in existingList throws.
     */
    private static List<String> buildRecentList(List<SearchMedicineItem> existingList, String addedName) {
        LinkedList<String> nameList = new LinkedList<>();
        if (!CollectionUtil.isEmpty(existingList)) {
            for (SearchMedicineItem item : existingList) {
                if (item.getName().equalsIgnoreCase(addedName)) {
                    continue;
                }

                nameList.add(item.getName());
                if (nameList.size() == 9) {
                    break;
                }
            }
        }
        nameList.addFirst(addedName);
        return nameList;
    }
}
