/*
 * Tests SQLiteUtils' upload table in the app database Lecture.db. Three rows for two senders are
 * inserted and then updated by file name. The test reads them back per sender, filters completed
 * rows by type, and shows that a re-insert with the same name replaces the row. Clearing one
 * sender must leave the other sender's rows.
 */
package com.peldetro.ideallecturer.util;

import static org.junit.Assert.assertEquals;

import com.peldetro.ideallecturer.model.Upload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Upload records as the transfer screens keep them. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteUtilsTest {
	/**
	 * The helper returned for the application context and database name; the database is closed
	 * after each test.
	 */
	private final SQLiteUtils db = SQLiteUtils.getInstance(RuntimeEnvironment.getApplication(), "Lecture.db");

	@After
	public void tearDown() {
		db.closeSQLiteDatabase();
	}

	/**
	 * Fills every stored column, so the read-back below can check that url, type and local name
	 * round-trip.
	 */
	private static Upload upload(String name, String sender, String type) {
		Upload u = new Upload();
		u.setName(name);
		u.setTime("2026/12/16 10:00:00");
		u.setUrl("/sdcard/DCIM/" + name);
		u.setSender(sender);
		u.setTypeString(type);
		u.setLocalName("local-" + name);
		return u;
	}

	@Test
	public void recordsAreKeptUpdatedAndClearedPerSender() {
		db.insertUploadRecord(upload("a.jpg", "me", "image"));
		db.insertUploadRecord(upload("b.mp4", "me", "video"));
		db.insertUploadRecord(upload("c.jpg", "other", "image"));
		// Progress, status and completion are updated by file name alone, not by sender.
		db.updateUploadProgress("a.jpg", 40);
		db.updateUploadStatus("b.mp4", 2);
		db.updateUploadComplete("a.jpg", 1);

		List<Upload> mine = db.getUploadList("me");
		assertEquals(2, mine.size());
		// The list's order isn't relied on, so a.jpg is picked out by name.
		Upload a = mine.get(0).getName().equals("a.jpg") ? mine.get(0) : mine.get(1);
		assertEquals(40, a.getProgress());
		assertEquals("/sdcard/DCIM/a.jpg", a.getUrl());
		assertEquals("image", a.getTypeString());
		assertEquals("local-a.jpg", a.getLocalName());
		assertEquals(1, a.getComplete());

		// Only a.jpg is both sent by "me" with type image and marked complete, so one row is
		// expected.
		List<Upload> done = db.getCompleteList("me", "image");
		assertEquals(1, done.size());
		assertEquals("a.jpg", done.get(0).getName());
		assertEquals(0, db.getCompleteList("me", "video").size());

		// The same file name replaces its row.
		db.insertUploadRecord(upload("a.jpg", "me", "image"));
		// Still two rows: the second insert of a.jpg replaced the first.
		assertEquals(2, db.getUploadList("me").size());

		db.clearUploadRecord("me");
		// Removes only the rows of "me"; the row of "other" stays.
		assertEquals(0, db.getUploadList("me").size());
		assertEquals(1, db.getUploadList("other").size());
	}
}
