package com.priravan.usercenter.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/**
 * The phone's SMS store (authority "sms") for the tests: rows live in an SQLite table and
 * queries of content://sms/inbox run against it, so the SDK's SMS observers read what a test
 * delivered.
 */
public class SmsInbox extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the store for the running test. */
	public static void install() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	/** An unread message arrives from {@code address}; observers of content://sms/ are told. */
	public static void deliver(String address, String body) {
		ContentValues row = new ContentValues();
		row.put("address", address);
		row.put("body", body);
		row.put("read", 0);
		row.put("date", System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
	}

	/** The stand-in's auth code for {@code tel} arrives as the verification SMS. */
	public static void deliverCode(String tel) {
		deliver("10690000000", "【安智】您的验证码是：" + StubServers.authCode(tel) + "，5分钟内有效。");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table sms (_id integer primary key, address text, body text, read integer, date integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("sms", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("sms", values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("sms", selection, args);
	}
}
