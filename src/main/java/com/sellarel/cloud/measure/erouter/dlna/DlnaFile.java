/*
 * Holds a file's URL and its title.
 */
package com.sellarel.cloud.measure.erouter.dlna;

public class DlnaFile {
	public String url;
	public String title;
}
