package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One measurement of any kind, as it is stored and synced: who took it (the account, and the
 * contact it was taken for), when (the measure uid starts with the local time yyyyMMddHHmmss),
 * where (x, y), the device (source), the note and tags (readme), the abnormal level the rules gave
 * it, its server record id, and its sync state (state flag 1 not synced / 2 synced; action flag
 * 1001 new, 1201 deleted, 1000 normal).
 */
public abstract class BaseMeasureData extends BasePagingContent {

	private static final long serialVersionUID = 1L;

	public static final String NAME_FIELD_MEASURE_UID = "measureUID";
	public static final String NAME_FIELD_MEASURE_TIME = "measureTime";
	public static final String NAME_FIELD_RECORD_ID = "recordID";
	public static final String NAME_FIELD_CONTACT = "master_contact_person_id";

	@DatabaseField(columnName = NAME_FIELD_MEASURE_UID)
	private String measureUID;

	/** Seconds since the epoch, read off the measure uid. */
	@DatabaseField(columnName = NAME_FIELD_MEASURE_TIME)
	private long measureTime;

	/** The same time as local yyyyMMddHHmmss, for grouping by year, month and day. */
	@DatabaseField(columnName = "measureTimeHelp")
	private String measureTimeHelp;

	@DatabaseField(columnName = NAME_FIELD_RECORD_ID)
	private Integer recordID;

	@DatabaseField(columnName = "source")
	private String source;

	@DatabaseField(columnName = "readme")
	private String readme;

	@DatabaseField(columnName = "x")
	private Double x;

	@DatabaseField(columnName = "y")
	private Double y;

	@DatabaseField(columnName = "z")
	private Double z;

	@DatabaseField(columnName = "abnormal")
	private Integer abnormal;

	@DatabaseField(columnName = "dataCreateID")
	private Integer dataCreateID;

	@DatabaseField(columnName = "isTestCreateData")
	private boolean testCreateData;

	@DatabaseField(foreign = true, columnName = NAME_FIELD_CONTACT)
	private ContactPerson belongContactPerson;

	@DatabaseField(columnName = "divider")
	private boolean divider;

	/** The data type the record syncs under ("oxy", "bp", ...). */
	private transient String tag;

	public String getMeasureUID() {
		return measureUID;
	}

	/** Also sets the measure time from the uid's leading yyyyMMddHHmmss. */
	public void setMeasureUID(String measureUID) {
		this.measureUID = measureUID;
		if (measureUID != null && measureUID.length() >= 14) {
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				f.setLenient(false);
				measureTime = f.parse(measureUID.substring(0, 14)).getTime() / 1000L;
				measureTimeHelp = measureUID.substring(0, 14);
			} catch (ParseException ignored) {
				// a uid of another form keeps the time set before
			}
		}
	}

	public Long getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
		this.measureTimeHelp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date(measureTime * 1000L));
	}

	public String getMeasureTimeHelp() {
		return measureTimeHelp;
	}

	public Integer getRecordID() {
		return recordID;
	}

	public void setRecordID(Integer recordID) {
		this.recordID = recordID;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getReadme() {
		return readme;
	}

	public void setReadme(String readme) {
		this.readme = readme;
	}

	public Double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public Double getZ() {
		return z;
	}

	public void setZ(double z) {
		this.z = z;
	}

	/**
	 * A position "latitude,longitude" (CloudLocationClient): y is the latitude, x the longitude;
	 * null keeps none.
	 */
	public void setLocation(String location) {
		if (location == null) {
			return;
		}
		String[] parts = location.split(",");
		if (parts.length < 2) {
			return;
		}
		try {
			y = Double.parseDouble(parts[0].trim());
			x = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException ignored) {
			// no position recorded
		}
	}

	public Integer getAbnormal() {
		return abnormal;
	}

	public void setAbnormal(Integer abnormal) {
		this.abnormal = abnormal;
	}

	public Integer getDataCreateID() {
		return dataCreateID;
	}

	public void setDataCreateID(Integer dataCreateID) {
		this.dataCreateID = dataCreateID;
	}

	/** Taken for a contact rather than for the account holder. */
	public boolean isTestCreateData() {
		return testCreateData;
	}

	public void setTestCreateData(boolean testCreateData) {
		this.testCreateData = testCreateData;
	}

	public ContactPerson getBelongContactPerson() {
		return belongContactPerson;
	}

	public void setBelongContactPerson(ContactPerson belongContactPerson) {
		this.belongContactPerson = belongContactPerson;
	}

	public boolean isDivider() {
		return divider;
	}

	public void setDivider(boolean divider) {
		this.divider = divider;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/** Normal, by the record's abnormal level. */
	public abstract boolean isHealthState();

	/** The values for the report request (RuleManager.uploadMeasureData). */
	public abstract void toMap(Map<String, String> measuredValuesMap);

	/** The kind of measurement the report request names ("oxy", ...). */
	public abstract String getMeasureName();

	/** The rules the abnormal level is judged by. */
	public abstract List<Rule> getRulesCollects();

	/** The rule library's rules of this kind for a measuring period (null: any). */
	protected List<Rule> findLibraryRules(Integer period) {
		return ((NewRuleCache) RuleDataController.getInstance().getModel()).findRules(getMeasureName(), period);
	}
}
