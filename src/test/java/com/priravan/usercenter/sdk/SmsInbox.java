package com.priravan.usercenter.sdk;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/**
 * The phone's SMS store (content://sms), which Robolectric lacks: one in-memory SQLite table that
 * queries read with their own columns, selection and order. A received message is stored unread
 * and newer than the others, and observers of content://sms are told, as on a phone.
 */
public class SmsInbox extends ContentProvider {

	public static final Uri INBOX = Uri.parse("content://sms/inbox");

	/**
	 * Static and only ever incremented, so each new message has a larger date than every earlier
	 * one in the same JVM.
	 */
	private static long clock;

	private SQLiteDatabase db;

	/** Registers the store under the authority "sms" for this test. */
	public static void install() {
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
	}

	/** A message from {@code from} arrives in the inbox. */
	public static void receive(Context context, String from, String body) {
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", body);
		values.put("read", 0);
		// Pre-increment: the first message gets date 1, the next gets 2.
		values.put("date", ++clock);
		context.getContentResolver().insert(INBOX, values);
	}

	/** The stand-in's auth code for {@code tel} arrives as the verification SMS. */
	public static void deliverCode(String tel) {
		receive(RuntimeEnvironment.getApplication(), "10690000000",
				"【安智】您的验证码是：" + StubServers.authCode(tel) + "，5分钟内有效。");
	}

	/** The player reads every message. */
	public static void readAll(Context context) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		context.getContentResolver().update(INBOX, values, null, null);
	}

	@Override
	public boolean onCreate() {
		// create(null) makes an in-memory database, so each provider instance starts with an empty
		// table.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, read INTEGER, date INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI does not filter anything; the inbox and any other sms path all query the one
		// table.
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("sms", null, values);
		// Notifying after the insert lets a ContentObserver on the sms URI see the arrival.
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = db.update("sms", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete sends no change notification, unlike insert and update.
		return db.delete("sms", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
