/*
 * Gson fills each search result from the JSON keys named in @SerializedName, and Parcelable passes
 * results between Android components. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them; adding a field means changing both in step. Only name has a setter;
 * every other value stays as Gson or the Parcel set it.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A medicine found by name, category or barcode (/api/medicineSearch, /api/medicineCategory,
 * /api/medicineBarcode): what a new medication plan starts from (its usual unit, frequency and
 * dose), and whether the account already takes it (then id is its medication's id). A category
 * of medicines is listed the same way, with its key and name.
 */
public class SearchMedicineItem implements Parcelable {

    /**
     * Like the other int fields, this stays 0 when its key is absent from the JSON.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("specification")
    private String specification;

    /**
     * Gson fills this field from either the "factory" key or the "company" key, so both answer
     * shapes land here.
     */
    @SerializedName(value = "factory", alternate = {"company"})
    private String factory;

    @SerializedName("unit")
    private String unit;

    @SerializedName("frequency")
    private int frequency;

    @SerializedName("dose")
    private String dose;

    @SerializedName("restnum")
    private String restnum;

    @SerializedName("url")
    private String url;

    @SerializedName("drugid")
    private int drugid;

    /**
     * The JSON key is istaking; when it is absent the field stays false.
     */
    @SerializedName("istaking")
    private boolean taking;

    @SerializedName("categoryid")
    private int category;

    @SerializedName("categoryname")
    private String categoryName;

    public SearchMedicineItem() {
    }

    /**
     * Reads back in writeToParcel's order.
     */
    protected SearchMedicineItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
        specification = in.readString();
        factory = in.readString();
        unit = in.readString();
        frequency = in.readInt();
        dose = in.readString();
        restnum = in.readString();
        url = in.readString();
        drugid = in.readInt();
        // A boolean travels as one byte: 1 for true, 0 for false, and any nonzero byte is read
        // back as true.
        taking = in.readByte() != 0;
        category = in.readInt();
        categoryName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(specification);
        dest.writeString(factory);
        dest.writeString(unit);
        dest.writeInt(frequency);
        dest.writeString(dose);
        dest.writeString(restnum);
        dest.writeString(url);
        dest.writeInt(drugid);
        // Parcel has no plain boolean write here, so the flag is packed into the byte the
        // constructor reads back.
        dest.writeByte((byte) (taking ? 1 : 0));
        dest.writeInt(category);
        dest.writeString(categoryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform looks up this static CREATOR field to rebuild items and item arrays from a
     * Parcel.
     */
    public static final Creator<SearchMedicineItem> CREATOR = new Creator<SearchMedicineItem>() {
        @Override
        public SearchMedicineItem createFromParcel(Parcel in) {
            return new SearchMedicineItem(in);
        }

        @Override
        public SearchMedicineItem[] newArray(int size) {
            return new SearchMedicineItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpecification() {
        return specification;
    }

    public String getFactory() {
        return factory;
    }

    public String getUnit() {
        return unit;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getDose() {
        return dose;
    }

    public String getRestnum() {
        return restnum;
    }

    public String getUrl() {
        return url;
    }

    public int getDrugid() {
        return drugid;
    }

    public boolean isTaking() {
        return taking;
    }

    public int getCategory() {
        return category;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
