/*
 * Robolectric tests that drive the memo widgets the way a user would. Each test places a widget
 * and taps it to open its settings screen, or writes preferences directly. It then types a memo,
 * date and time and saves. It checks the widget text, the alarm recorded by the shadow alarm
 * manager and the alarm activity shown when that alarm fires. Per-widget settings live in one
 * preferences file under keys that start with "WIDGETID" plus the widget id.
 */
package tc.engsoft.memodots4_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The widgets, and their settings screens that store the memo and set the alarm. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

	private final Context context = Host.context();
	private final SharedPreferences settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
	/**
	 * The shadow records each scheduled alarm, so tests can inspect the next one without waiting
	 * for it to go off.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * The save click is what validates and stores the input, so calling this again on the same
	 * screen retries with new values.
	 */
	private static void type(Activity screen, String memo, String date, String time) {
		((EditText) screen.findViewById(R.id.config_text)).setText(memo);
		((EditText) screen.findViewById(R.id.config_date)).setText(date);
		((EditText) screen.findViewById(R.id.config_time)).setText(time);
		screen.findViewById(R.id.config_save).performClick();
	}

	@Test
	public void widgetShowsMemoAndAlarmAndTapOpensItsSettingsScreen() throws Exception {
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider.class);
		// A new widget shows the default memo string and nothing after the bar, because no alarm
		// is stored yet.
		assertEquals(context.getString(R.string.edittext) + "|", Host.widgetText(widgetId));

		String key = "WIDGETID" + widgetId;
		// The key suffixes TEXT, ALARMSET, ALARMDATE and ALARMTIME follow the per-widget prefix;
		// commit writes synchronously, so the update below reads these values.
		settings.edit().putString(key + "TEXT", "Buy milk").putBoolean(key + "ALARMSET", true)
				.putString(key + "ALARMDATE", "2027/01/02").putString(key + "ALARMTIME", "07:30").commit();
		// The preferences are written behind the widget's back, so it is redrawn explicitly before
		// its text is checked.
		CatMemoAppWidgetProvider.updateAppWidget(context, AppWidgetManager.getInstance(context), widgetId);
		assertEquals("Buy milk|2027/01/02 07:30", Host.widgetText(widgetId));

		Activity screen = Host.tapWidget(widgetId);
		assertEquals(CatMemoConfig.class, screen.getClass());
		assertEquals("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK", screen.getIntent().getAction());
		// The widget id travels in the data URI, and the scheme differs per widget size.
		assertEquals("ENGSOFTMEMODOTS4FREE://widget/id/" + widgetId, screen.getIntent().getDataString());
		assertEquals("Buy milk", ((EditText) screen.findViewById(R.id.config_text)).getText().toString());
		assertEquals("07:30", ((EditText) screen.findViewById(R.id.config_time)).getText().toString());
	}

	@Test
	public void savedAlarmFiresAtItsTimeAndShowsTheMemo() throws Exception {
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider.class);
		Activity screen = Host.tapWidget(widgetId);
		((CheckBox) screen.findViewById(R.id.config_sound)).setChecked(true);
		type(screen, "Buy milk", "2027/01/02", "07:30");

		assertTrue(screen.isFinishing());
		assertEquals("Buy milk|2027/01/02 07:30", Host.widgetText(widgetId));
		// The expected trigger time parses the typed text with the default time zone, e.g.
		// "2027/01/02 07:30" local time.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").parse("2027/01/02 07:30").getTime(),
				alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);

		Host.registerSound();
		AlertDialogClass alarm = (AlertDialogClass) Host.fireDueAlarm();
		assertEquals("Buy milk", Host.dialogText(R.id.alarm_TexttextView));
		assertEquals("2027/01/02 07:30", Host.dialogText(R.id.alarm_icontextView));
		assertTrue(alarm.mp.isPlaying());
	}

	@Test
	public void smallWidgetOpensSettingsOfItsSizeAndItsAlarmCarriesTheSize() throws Exception {
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider_2x2.class);
		Activity screen = Host.tapWidget(widgetId);
		assertEquals(CatMemoConfig_s.class, screen.getClass());
		assertEquals("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_2X2", screen.getIntent().getAction());
		assertEquals("ENGSOFTMEMODOTS4FREE2X2://widget/id/" + widgetId, screen.getIntent().getDataString());

		type(screen, "Water plants", "2027/03/04", "18:00");
		assertEquals("Water plants|2027/03/04 18:00", Host.widgetText(widgetId));
		Host.registerSound();
		Activity alarm = Host.fireDueAlarm();
		assertEquals(AlertDialogClass_s.class, alarm.getClass());
		// The default of 0 makes a missing size extra fail this check rather than pass.
		assertEquals(2, alarm.getIntent().getIntExtra("EXTRA_APPWIDGET_SIZE", 0));
		assertEquals("Water plants", Host.dialogText(R.id.alarm_TexttextView));
	}

	@Test
	public void unparsableDateOrTimeIsRefusedAndEmptyAlarmStoresMemoAlone() throws Exception {
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider_5x2.class);
		Activity screen = Host.tapWidget(widgetId);
		// Month 13 must be refused, so the date parsing is expected to be strict rather than roll
		// over into the next year.
		type(screen, "Buy milk", "2027/13/02", "07:30");
		assertNotNull(((EditText) screen.findViewById(R.id.config_date)).getError());
		type(screen, "Buy milk", "2027/01/02", "7:3x");
		assertNotNull(((EditText) screen.findViewById(R.id.config_time)).getError());
		assertFalse(screen.isFinishing());
		// After both refusals nothing has been stored and no alarm exists.
		assertTrue(settings.getAll().isEmpty());
		assertNull(alarms.peekNextScheduledAlarm());

		// Empty date and time mean no alarm: the save goes through, but only the memo text is
		// stored (one entry) and nothing is scheduled.
		type(screen, "Buy milk", "", "");
		assertTrue(screen.isFinishing());
		assertEquals(1, settings.getAll().size());
		assertEquals("Buy milk|", Host.widgetText(widgetId));
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
