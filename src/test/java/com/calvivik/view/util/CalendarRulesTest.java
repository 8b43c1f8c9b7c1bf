package com.calvivik.view.util;

import static org.junit.Assert.*;

import com.calvivik.view.AppHarness;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.sqlite.EM_DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The rules the calendar jobs rest on: the ±1-year window the lists ask for, and the my / subordinate / all
 * switch (scheduleSelectUser / scheduleIsShared) that CalUtil turns into the list request.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {

	private AppHarness h;

	@Before
	public void setUp() {
		h = AppHarness.start();
		h.signIn("alice", "alice123");
	}

	@After
	public void tearDown() {
		h.close();
	}

	private List<String> cached() {
		List<String> ids = new ArrayList<String>();
		for (com.calvivik.view.bean.CalInfo c : EM_DBHelper.getEMDBHelper().queryCal("SCHEDULEDATA", null, null, null, "id")) {
			ids.add(c.getId());
		}
		return ids;
	}

	private boolean load(String user, String shared) {
		EMobileApplication.mPref.edit().putString("scheduleSelectUser", user).putString("scheduleIsShared", shared).commit();
		CalUtil.deleteCal(null);
		Calendar now = Calendar.getInstance();
		return CalUtil.listRefreshMonthData(h.app, "1", CalUtil.getPreYearTime(now), CalUtil.getNextYearTime(now));
	}

	@Test
	public void windowIsFromJanuaryLastYearToDecemberNextYear() {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.DECEMBER, 15);
		assertTrue(CalUtil.getPreYearTime(c).startsWith("2025-01-01"));
		assertTrue(CalUtil.getNextYearTime(c).startsWith("2027-12-31"));
	}

	@Test
	public void mySubordinateAndAllSwitch() {
		// mine: what alice created or receives, inside the window (7004 is from 2024)
		assertTrue(load("", ""));
		assertEquals("[7001, 7002]", cached().toString());
		// a subordinate's: carol's (7001 names her, 7003 is hers)
		assertTrue(load("103", ""));
		assertEquals("[7001, 7003]", cached().toString());
		// all: alice's and her subordinates'; a chosen user wins over the shared flag
		assertTrue(load("", "1"));
		assertEquals("[7001, 7002, 7003]", cached().toString());
		assertTrue(load("103", "1"));
		assertEquals("[7001, 7003]", cached().toString());
		// someone who is not her subordinate: refused, nothing cached
		assertFalse(load("111", ""));
		assertTrue(cached().isEmpty());
	}
}
