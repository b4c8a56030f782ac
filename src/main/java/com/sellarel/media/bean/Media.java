/*
 * Carries one playable track between processes as a Parcelable. A track is named by a file path
 * or, failing that, a raw resource id. Both fields travel inside a single Bundle, so writeToParcel
 * and the creator's readFromParcel must agree on the keys.
 */
package com.sellarel.media.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class Media implements Parcelable {
	/**
	 * -1 means no resource; the player treats a track with an empty path and this id as
	 * unplayable.
	 */
	private int rawId = -1;
	private String rawPath;

	public int getRawId() {
		return rawId;
	}

	public void setRawId(int rawId) {
		this.rawId = rawId;
	}
	
	public void setRawPath(String path) {
		this.rawPath = path;
	}
	
	public String getRawPath() {
		return rawPath;
	}

	public static final Parcelable.Creator<Media> CREATOR = new Parcelable.Creator() {

		@Override
		public Object createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}

		public Media[] createArray(int size) {
			return new Media[size];
		}

		public Media readFromParcel(Parcel source) {

			Media media = new Media();
			Bundle bundle = source.readBundle();
			media.setRawId(bundle.getInt("raw_id"));
			media.setRawPath(bundle.getString("raw_path"));

			return media;
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();
		bundle.putInt("raw_id", rawId);
		bundle.putString("raw_path", rawPath);

		dest.writeBundle(bundle);
	}
}
