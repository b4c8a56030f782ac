package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * A row with a generated id; K is the id type its DAOs use.
 */
public class BaseIdDatabaseObject<K> extends BaseDatabaseObject {

	public final static String NAME_FIELD_ID = "id";

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true, columnName = NAME_FIELD_ID)
	private Integer id;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/** The key a keyed cache files the row under (BaseIdDao); rows of other caches have none. */
	public K obtainKey() {
		return null;
	}
}
