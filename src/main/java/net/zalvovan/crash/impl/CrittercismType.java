/*
 * Declares three constants that carry no fields or behavior of their own.
 */
package net.zalvovan.crash.impl;

enum CrittercismType {
	CRITTERCISM, 
	CRITTERCISM_CONFIG, 
	CRITTERCISM_UNITY;
}
