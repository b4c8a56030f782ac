package com.sellarel.mcloud.data.bean;

/**
 * A record with a file to upload after it (a recording): the name the file is uploaded under, or
 * null while there is nothing to upload.
 */
public interface IUpoadAttachment {

	String getUploadName();
}
