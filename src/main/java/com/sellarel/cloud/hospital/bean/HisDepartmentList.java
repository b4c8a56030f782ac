/*
 * Gson maps the response's "data" array into departments, each with a subject id and name, a
 * department id and name, and an admission address; there is no logic beyond field mapping.
 */
package com.sellarel.cloud.hospital.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HisDepartmentList extends BaseHisResult {
    public class Department implements Serializable {
        @SerializedName(value = "Subject")
        public String subject;
        @SerializedName(value = "SubjectId")
        public String subjectId;
        @SerializedName(value = "Dept")
        public String name;
        @SerializedName(value = "DeptId")
        public String id;
        @SerializedName(value = "AdmitAddress")
        public String address;
    }

    @SerializedName(value = "data")
    public List<Department> departmentList;
}
