package com.sellarel.medication.bean;

import com.google.gson.annotations.SerializedName;
import com.sellarel.mcloud.data.bean.dbtable.SearchMedicineItem;

import java.util.ArrayList;

/**
 * The answer to a barcode lookup (/api/medicineBarcode): a code and the medicines of the barcode.
 */
public class MedicationBarcodeResult {

    @SerializedName("code")
    private int code;

    @SerializedName("items")
    private ArrayList<SearchMedicineItem> items;

    public int getCode() {
        return code;
    }

    public ArrayList<SearchMedicineItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SearchMedicineItem> items) {
        this.items = items;
    }
}
