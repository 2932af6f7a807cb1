/*
 * Lists the kinds of crash the reporter records and maps each one to a numeric code string.
 */
package net.zalvovan.crash.impl;

enum CrashType {
	JAVA_UNCHECKED("JAVA_UNCHECKED"), JAVA_CHECKED("JAVA_CHECKED"), NDK("NDK"), UNITY_UNCHECKED("UNITY_UNCHECKED"), UNITY_CHECKED("UNITY_CHECKED"), ANR("ANR");
	
	CrashType(String name) {}
	
	/**
	 * Codes run from 1 to 6 in declaration order, so ANR gives "6". A null argument matches no
	 * branch and gives an empty string.
	 */
	public final static String toCode(CrashType crashType) {
		if (crashType == JAVA_UNCHECKED)
			return "1";
		else if (crashType == JAVA_CHECKED)
			return "2";
		else if (crashType == NDK)
			return "3";
		else if (crashType == UNITY_UNCHECKED)
			return "4";
		else if (crashType == UNITY_CHECKED)
			return "5";
		else if (crashType == ANR)
			return "6";
		else
			return "";
	}
}
