/*
 * Shadows the download manager so that queries honour the ids and status flags of a
 * DownloadManager.Query, which the base shadow returns unfiltered. query() reads the Query's
 * private mIds and mStatusFlags, walks every download from the base shadow, and copies the
 * matching ones into a four-column cursor. set() lets a test move one download, found by URL, into
 * any status before the SDK queries it.
 */
package com.priravan.usercenter.sdk;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's download manager with what Robolectric's lacks: a query keeps only the downloads
 * of the ids and statuses it asks for.
 */
@Implements(DownloadManager.class)
public class StatusDownloadManager extends ShadowDownloadManager {

	private static final String[] COLUMNS = { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI,
			DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS };

	@Resetter
	public static void reset() {
		ShadowDownloadManager.reset();
	}

	@Implementation
	protected Cursor query(DownloadManager.Query query) {
		// The fields are read by reflection because Query exposes no getters; null means that
		// filter was not given.
		long[] ids = ReflectionHelpers.getField(query, "mIds");
		Integer status = ReflectionHelpers.getField(query, "mStatusFlags");
		Cursor all = super.query(new DownloadManager.Query());
		MatrixCursor out = new MatrixCursor(COLUMNS);
		while (all.moveToNext()) {
			long id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
			int state = all.getInt(all.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// With no ids every download counts; otherwise the id must be in the list.
			boolean asked = ids == null;
			for (int i = 0; ids != null && i < ids.length; i++) {
				asked |= ids[i] == id;
			}
			// Status flags are bits: a download matches when its status bit is set, so a running
			// download passes a query for pending or running.
			if (asked && (status == null || (status & state) != 0)) {
				out.addRow(new Object[] { id, all.getString(all.getColumnIndex(DownloadManager.COLUMN_URI)),
						all.getString(all.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)), state });
			}
		}
		all.close();
		return out;
	}

	/** Sets the state of the download of this URL and returns its id and saved file ("file://..."). */
	public static Object[] set(Context context, String url, int status) {
		StatusDownloadManager dm = Shadow.extract(context.getSystemService(Context.DOWNLOAD_SERVICE));
		Cursor all = dm.query(new DownloadManager.Query());
		while (all.moveToNext()) {
			// Columns 0, 1 and 2 are id, uri and local uri, following the COLUMNS order that
			// query() builds.
			long id = all.getLong(0);
			if (url.equals(all.getString(1))) {
				ShadowDownloadManager.ShadowRequest request = Shadow.extract(dm.getRequest(id));
				request.setStatus(status);
				return new Object[] { id, all.getString(2) };
			}
		}
		// Only URLs already requested can be set; an unknown URL fails the test.
		throw new AssertionError("no download of " + url);
	}
}
