/*
 * Global switches held as mutable static booleans, each false until set.
 */
package com.sellarel.framework;

public class FrameworkFlags {	

	public static boolean debugMode;
	
	public static boolean verboseMode;
	
	public static boolean networkEnabled;
	
	public static boolean cacheEnabled;
	
	public static boolean crashReportEnabled;


}
