package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BasePagingContent;

/**
 * An attachment waiting to go to the server: the local file, the name it is uploaded under, and,
 * for a record's attachment, the record's table (declareClazz) and local id. state: -1 waiting,
 * then the UploadEvent status (1 uploading, 2 done, 3 failed).
 */
@DatabaseTable(tableName = "upload_entity")
public class UploadEntity extends BasePagingContent {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private int type;

	@DatabaseField
	private String localFilePath;

	@DatabaseField
	private String fileName;

	@DatabaseField
	private long localRecordId = -1;

	@DatabaseField
	private String declareClazz;

	@DatabaseField
	private int state = -1;

	@DatabaseField
	private String url;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLocalRecordId() {
		return localRecordId;
	}

	public void setLocalRecordId(long localRecordId) {
		this.localRecordId = localRecordId;
	}

	public String getDeclareClazz() {
		return declareClazz;
	}

	public void setDeclareClazz(String declareClazz) {
		this.declareClazz = declareClazz;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
