/*
 * Looks up the com.crittercism.app classes by reflection once, when this class loads, so the app
 * still runs when that library is absent. The static block caches fifteen Crittercism methods, one
 * config method and two Unity-style exception methods in fixed-index arrays, and records success
 * in initialized and unityReady. Callers go through invokeCrittercism with an array index and a
 * CrittercismType, which selects the array and the receiver: one shared, lazily created config
 * instance, or the Crittercism class itself. Lookup or call failures yield null or false instead
 * of exceptions.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import org.json.JSONObject;

final class CrittercismReflector {
	private static Class crittercismClass = null;
	private static Class configClass = null;
	
	/**
	 * The static block fixes these indices, so a caller's idx must follow that order; for example
	 * 3 is leaveBreadcrumb, 13 setTransactionValue and 14 updateLocation.
	 */
	private static Method[] crittercismMethods = new Method[15];
	private static Method[] configMethods = new Method[1];
	private static Method[] unityMethods = new Method[2];
	
	private static boolean initialized = false;
	private static boolean unityReady = false;
	
	private static int[] ordinalMap = null;
	
	/**
	 * Created on the first getConfigInstance call and then reused for every later config-method
	 * call.
	 */
	private static Object configInstance = null;
	
	static {
		// A missing class or method leaves initialized false, and invokeCrittercism then returns
		// null for every call. setAccessible is applied because getDeclaredMethod can return
		// members that are not public.
		try {
			crittercismClass = Class.forName("com.crittercism.app.Crittercism");
			configClass = Class.forName("com.crittercism.app.CrittercismConfig");
			
			crittercismMethods[0] = crittercismClass.getDeclaredMethod("initialize", new Class[]{Context.class, String.class, configClass});
			crittercismMethods[1] = crittercismClass.getDeclaredMethod("didCrashOnLastLoad", new Class[0]);
			crittercismMethods[2] = crittercismClass.getDeclaredMethod("logHandledException", new Class[]{Throwable.class});
			crittercismMethods[3] = crittercismClass.getDeclaredMethod("leaveBreadcrumb", new Class[]{String.class});
			crittercismMethods[4] = crittercismClass.getDeclaredMethod("logNetworkRequest", new Class[]{String.class, URL.class, Long.TYPE, Long.TYPE, Long.TYPE, Integer.TYPE, Exception.class});
			crittercismMethods[5] = crittercismClass.getDeclaredMethod("setUsername", new Class[]{String.class});
			crittercismMethods[6] = crittercismClass.getDeclaredMethod("setMetadata", new Class[]{JSONObject.class});
			crittercismMethods[7] = crittercismClass.getDeclaredMethod("getOptOutStatus", new Class[0]);
			crittercismMethods[8] = crittercismClass.getDeclaredMethod("setOptOutStatus", new Class[]{Boolean.TYPE});
			crittercismMethods[9] = crittercismClass.getDeclaredMethod("beginTransaction", new Class[]{String.class});
			crittercismMethods[10] = crittercismClass.getDeclaredMethod("endTransaction", new Class[]{String.class});
			crittercismMethods[11] = crittercismClass.getDeclaredMethod("failTransaction", new Class[]{String.class});
			crittercismMethods[12] = crittercismClass.getDeclaredMethod("getTransactionValue", new Class[]{String.class});
			crittercismMethods[13] = crittercismClass.getDeclaredMethod("setTransactionValue", new Class[]{String.class, Integer.TYPE});
			crittercismMethods[14] = crittercismClass.getDeclaredMethod("updateLocation", new Class[]{Location.class});
			
			configMethods[0] = configClass.getDeclaredMethod("setNdkCrashReportingEnabled", new Class[]{Boolean.TYPE});
			
			Method[] methods = crittercismMethods;
	        int count = methods.length;
	        
	        Method method;
	        int index;
	        
	        for(index = 0; index < count; ++index) {
	            method = methods[index];
	            if(method != null) {
	                method.setAccessible(true);
	            }
	        }
	        
	        methods = configMethods;
	        count = methods.length;
	        
	        for(index = 0; index < count; ++index) {
	            method = methods[index];
	            if(method != null) {
	            	method.setAccessible(true);
	            }
	        }
	        
	        initialized = true;
		} catch (NoSuchMethodException e) {
			initialized = false;
		} catch (SecurityException e) {
			initialized = false;
		} catch (ClassNotFoundException e) {
			initialized = false;
		}
		
		// Unity methods are looked up on their own, so their absence clears only unityReady and
		// leaves the main methods usable. This runs even if the first block failed, as long as the
		// Crittercism class itself loaded.
		try {
			if (crittercismClass != null) {
				unityMethods[0] = crittercismClass.getDeclaredMethod("_logCrashException", new Class[]{String.class, String.class, String[].class, String[].class, String[].class, int[].class});
				
				unityMethods[1] = crittercismClass.getDeclaredMethod("_logHandledException", new Class[]{String.class, String.class, String[].class, String[].class, String[].class, int[].class});
				
				Method methods[] = unityMethods;
				int count = methods.length;
				int index;
				for(index = 0; index < count; ++index) {
					Method method = methods[index];
					if(method != null)
						method.setAccessible(true);
				}
				
				unityReady = true;
			}
		} catch(NoSuchMethodException e) {
			unityReady = false;
		}
	}

	/**
	 * Maps each CrittercismType ordinal to a switch case: CRITTERCISM 1, CRITTERCISM_CONFIG 2,
	 * CRITTERCISM_UNITY 3. Any other slot stays 0 and falls to default. A NoSuchFieldError for a
	 * constant missing at run time also leaves its slot 0. The array is built once and cached.
	 */
	private static int[] buildOrdinalMap() {
		if (ordinalMap != null)
			return ordinalMap;
		
		int[] array = new int[CrittercismType.values().length];
		try {
			array[CrittercismType.CRITTERCISM.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			array[CrittercismType.CRITTERCISM_CONFIG.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			array[CrittercismType.CRITTERCISM_UNITY.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		
		ordinalMap = array;
		return array;
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Returns null when the config class cannot be instantiated. invokeCrittercism calls this only
	 * after initialized is true, so configClass was found by then.
	 */
	public static Object getConfigInstance() {
		try {
			if (configInstance == null)
				configInstance = configClass.newInstance();
			return configInstance;
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}
	
	/**
	 * The type picks the method array, and idx indexes into it. param must match that method's
	 * parameter list; for example CRITTERCISM with idx 13 takes {String, Integer}. Returns null
	 * when not initialized, when the type is unmapped, when the Unity methods are absent, or when
	 * the call throws.
	 */
	public static Object invokeCrittercism(int idx, Object[] param, CrittercismType type) {
		Log.w("CrashReporter", "Crittercism SDK function will not work next version of CrashReport SDK");
		
		if(!initialized)
			return null;
		
		try {
			switch(buildOrdinalMap()[type.ordinal()]) {
    			case 2:
    				// Every config setter acts on the one shared instance, so settings made
    				// through separate calls accumulate on it.
    				return configMethods[idx].invoke(getConfigInstance(), param);
    			case 1:
    				// Method.invoke ignores its receiver argument for static methods, so the class
    				// object can serve as the receiver here.
    				return crittercismMethods[idx].invoke(crittercismClass, param);
    			case 3:
    				if(!unityReady)
    					return null;
    				
    				return unityMethods[idx].invoke(crittercismClass, param);
    			default:
    				return null;
			}
		} catch(IllegalAccessException e) {
			Logger.error("cause message : " + e.getCause() + " / method name : " + crittercismMethods[idx].getName());
		} catch(InvocationTargetException e) {
			Logger.error("cause message : " + e.getCause() + " / method name : " + crittercismMethods[idx].getName());
		}
		
		return null;
	}
}
