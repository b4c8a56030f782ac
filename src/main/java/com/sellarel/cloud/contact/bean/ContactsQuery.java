/*
 * Fixed pieces of a query on the Android contacts provider: the content and filter URIs, a
 * selection that keeps only contacts with a non-empty name in a visible group, a sort order and a
 * projection. VersionHelper picks an older column for each newer one on pre-Honeycomb devices.
 */
package com.sellarel.cloud.contact.bean;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract;

import com.sellarel.cloud.base.util.VersionHelper;

public interface ContactsQuery {

	Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;
	
	Uri CONTACTS_FILTER_URI=ContactsContract.Contacts.CONTENT_FILTER_URI;

	@SuppressLint("InlinedApi")
	String SELECTION = (VersionHelper.isHoneycombOrLater() ? 
				ContactsContract.Contacts.DISPLAY_NAME_PRIMARY : 
					ContactsContract.Contacts.DISPLAY_NAME) + "<>'' AND " + ContactsContract.Contacts.IN_VISIBLE_GROUP + "=1";

	@SuppressLint("InlinedApi")
	String SORT_ORDER = VersionHelper.isHoneycombOrLater() ?
				ContactsContract.Contacts.SORT_KEY_PRIMARY:
					ContactsContract.Contacts.DISPLAY_NAME;

	/**
	 * The sixth entry repeats SORT_ORDER, so the sort column is read back too. Before Honeycomb,
	 * _ID fills the thumbnail slot, so the columns keep the same indexes.
	 */
	@SuppressLint("InlinedApi")
	String[] PROJECTION = {
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.LOOKUP_KEY,
			VersionHelper.isHoneycombOrLater() ? 
					ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
					: ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER,
			(VersionHelper.isHoneycombOrLater() ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
					: ContactsContract.Contacts._ID),
			SORT_ORDER, };
}
