package com.galnenor.iot.sdk.data_module;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;

import com.galnenor.iot.sdk.util.Level2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The temperature rules of the chart and upload: levels, sections, alarms, profile triggers. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureProcessorTest {

	private static TemperatureProcessor run(int version, String profile, float low, float high, float... values) {
		ArrayList<ModuleTemperature> temps = new ArrayList<ModuleTemperature>();
		for (int i = 0; i < values.length; i++) {
			ModuleTemperature t = new ModuleTemperature();
			t.setSeq_no(i + 1);
			t.setTime(1000L * (i + 1));
			t.setTemperature(values[i]);
			temps.add(t);
		}
		TemperatureProcessor p = new TemperatureProcessor(new Handler(Looper.getMainLooper()));
		p.setTemperatures(temps);
		p.setSafe_temp_low(low);
		p.setSafe_temp_high(high);
		p.setProfile_version(version);
		p.setProfile_content(profile);
		p.setLog_interval(5);
		p.run();
		return p;
	}

	@Test
	public void safeRangeLevelsAndSections() {
		// a reading must be 0.05 past a limit to leave the normal level
		TemperatureProcessor p = run(0, null, 2f, 8f, 5f, 8.02f, 8.1f, 8.3f, 5f, 1.9f, 1.96f);
		Level2[] want = { Level2.M, Level2.M, Level2.H, Level2.H, Level2.M, Level2.L, Level2.M };
		for (int i = 0; i < want.length; i++) {
			assertEquals("reading " + i, want[i], p.getAll_data().get(i).getLevel());
		}
		// runs of a level, not readings: normal 3, low 1, high 1
		assertArrayEquals(new int[] { 3, 1, 1 }, p.getSectionEvents());
		assertTrue(p.isAbnormal());
		assertEquals(3000L, p.getAlarm_time());
		assertArrayEquals(new long[] { 6000L, 3000L }, p.getSectionTriggeredTime());
		assertEquals(8.3f, p.getTemp_highest(), 0f);
		assertEquals(1.9f, p.getTemp_lowest(), 0f);
		// all within the range: nothing abnormal, one normal section
		p = run(0, null, 2f, 8f, 3f, 4f);
		assertFalse(p.isAbnormal());
		assertArrayEquals(new int[] { 1, 0, 0 }, p.getSectionEvents());
	}

	@Test
	public void profileTriggers() {
		String profile = "{\"triggers\":[{\"type\":2,\"temp\":2,\"symbol\":0},"
				+ "{\"type\":3,\"temp1\":8,\"symbol1\":0,\"temp2\":12,\"symbol2\":1,\"duration\":30},"
				+ "{\"type\":1,\"temp\":12,\"symbol\":0}]}";
		// six readings in (8, 12]: 6 x 5 min = 30, not past the duration
		TemperatureProcessor p = run(1, profile, 2f, 8f, 9f, 9f, 9f, 9f, 9f, 9f, 12f);
		ModuleProfileTrigger band = null, above = null;
		for (ModuleProfileTrigger t : p.getOrganizedTriggers()) {
			if (t.getType() == 3) {
				band = t;
			} else if (t.getType() == 1) {
				above = t;
			}
		}
		// 12 is in the band (symbol2 1 includes it), and not above 12 (symbol 0 excludes it)
		assertEquals(7, band.getCount());
		assertTrue(band.isTriggerAbnormal());
		assertEquals(7000L, band.getTriggerPoint().getTime());
		assertEquals(0, above.getCount());
		assertTrue(p.isAbnormal());
		// the band held only for the duration: no alarm
		p = run(1, profile, 2f, 8f, 9f, 9f, 9f, 9f, 9f, 9f);
		assertFalse(p.isAbnormal());
	}
}
