/*
 * Wraps one SharedPreferences file with typed get and put helpers. Each put commits synchronously,
 * so the value is on disk when the call returns. Each get hands back the caller's default when the
 * store is missing, and the boolean, int and long getters also do so for a null key. getInstance
 * caches a single instance bound to the default file in private mode.
 */
package com.priravan.usercenter.sdk.db;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	
	public static final String ANZHISDKCFG = "anzhi_sdkcfg";
	private SharedPreferences sp;
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static Preferences sInstance=null;
	private String name;

	public Preferences(Context context, String name, int mode) {
		sp = context.getSharedPreferences(name, mode);
		this.name = name;
	}

	public Preferences(Context context) {
		// Opens the default configuration file, readable only by this app.
		this(context, ANZHISDKCFG, Context.MODE_PRIVATE);
		
	}
	public static  Preferences getInstance(Context context){
		if(sInstance==null){
			sInstance=new Preferences(context);
		}
		return sInstance;
	}
	
	public void putString(String key, String s) {
		if (sp != null) {
			// commit() blocks the calling thread until the write finishes.
			sp.edit().putString(key, s).commit();
		}
	}

	public String getString(String key, String undefined) {
		if (sp != null) {
			return sp.getString(key, undefined);
		}
		return undefined;
	}

	public void putBoolean(String key, boolean value) {
		if (sp != null) {
			sp.edit().putBoolean(key, value).commit();
		}

	}

	public boolean getBoolean(String key, boolean undefined) {
		// A null key returns the default without touching the store.
		if (sp != null && key != null) {
			return sp.getBoolean(key, undefined);
		}
		return undefined;
	}

	public int getInt(String key, int undefined) {
		if (sp != null && key != null) {
			return sp.getInt(key, undefined);
		}
		return undefined;
	}

	public void putInt(String key, int value) {
		if (sp != null) {
			sp.edit().putInt(key, value).commit();
		}

	}

	public void putLong(String key, long value) {
		if (sp != null) {
			sp.edit().putLong(key, value).commit();
		}

	}

	public long getLong(String key, long undefined) {
		if (sp != null && key != null) {
			return sp.getLong(key, undefined);
		}
		return undefined;
	}

	/**
	 * Removes every key in this file, not only keys written through this class, and commits at
	 * once.
	 */
	public void clearsp() {
		if (sp != null && name != null) {
			sp.edit().clear().commit();
		}
	}

}
