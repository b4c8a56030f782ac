/*
 * Describes one medical record entry (type code, date, attachment, description) that is filled one
 * key at a time through setValue. The type code picks the time label and photo hint shown for it.
 * toPayload turns the record into Gson JSON only when exists is set, and otherwise returns an
 * empty string.
 */
package com.sellarel.questionnaire.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sellarel.questionnaire.option.ValueSetter;

import java.io.Serializable;

public class MedicalRecordItem implements ValueSetter, Serializable {
    @SerializedName("type")
    public int type;
    @SerializedName("date")
    public String date;
    @SerializedName("attachment")
    public String attachment;
    @SerializedName("desc")
    public String description;
    @SerializedName("e")
    public boolean exists;

    public String toPayload() {
        if (!exists) {
            return "";
        }
        return new Gson().toJson(this);
    }

    public String getTimeLabel() {
        // Codes 1 to 3 have their own labels; 4 and any unknown code share the same label.
        switch (type) {
            case 1:
                return "手术时间";
            case 2:
                return "出院时间";
            case 3:
                return "时间";
            case 4:
                return "诊疗时间";
            default:
                return "诊疗时间";
        }
    }

    public String getHintText() {
        // Same code mapping as getTimeLabel: type 4 and unknown codes share one hint.
        switch (type) {
            case 1:
                return "请拍照上传手术后的病例记录单";
            case 2:
                return "请拍照上传出院记录";
            case 3:
                return "请拍照上传相关记录";
            case 4:
                return "请拍照上传门诊病历";
            default:
                return "请拍照上传门诊病历";
        }
    }

    @Override
    public void setValue(String field, String value) {
        switch (field) {
            case "date":
                this.date = value;
                break;
            case "attachment":
                this.attachment = value;
                break;
            case "desc":
                this.description = value;
                break;
            // The setter key is "exist" while the JSON name is "e". Only "A" in any case marks the
            // record present.
            case "exist":
                exists = value != null && value.equalsIgnoreCase("A");
                break;
            default:
        }
    }
}
