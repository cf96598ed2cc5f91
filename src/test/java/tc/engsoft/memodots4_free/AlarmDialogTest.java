/*
 * Drives each alarm family through Robolectric. fire sends the broadcast a due alarm would send,
 * and Host.startNext runs the receiver and builds the activity it asks for. The tests then read
 * the latest AlertDialog and the widget's drawn views. Tests that check a redraw first place a
 * widget with Host.placeWidget, so that widgetText can read the result. The tests fill the
 * PREF_SETTINGS store under WIDGETID<id> keys before firing and inspect it afterwards.
 */
package tc.engsoft.memodots4_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

/** The alarm broadcast, the alarm dialog, its buttons and the picture decoding. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmDialogTest {

	private final Context context = Host.context();
	private final SharedPreferences settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		// Gives the shadow player the length of the cat sound, so the players that the alarm
		// screens create can load it.
		Host.registerSound();
	}

	/**
	 * Every receiver gets the size extra; callers pass 0 for families that have no size.
	 */
	private Activity fire(Class<?> receiver, int widgetId, int size) {
		context.sendBroadcast(new Intent(context, receiver).putExtra("EXTRA_APPWIDGET_ID", widgetId)
				.putExtra("EXTRA_APPWIDGET_SIZE", size));
		return Host.startNext();
	}

	private static int pictureWidth() {
		return ((ImageView) Host.dialog().findViewById(R.id.alarm_BackgroundimageView)).getLayoutParams().width;
	}

	@Test
	public void alarmOf4x1WidgetWakesScreenAndShowsMemoOnce() {
		// Widget 7 has a styled memo and an alarm with sound off. The test expects one wake-lock
		// hold that has already been released, and the memo shown in that size, colour and
		// centring.
		settings.edit().putString("WIDGETID7TEXT", "Buy milk").putInt("WIDGETID7TEXTSIZE", 20)
				.putInt("WIDGETID7TEXTCOLOR", Color.RED).putBoolean("WIDGETID7CENTRAL", true)
				.putBoolean("WIDGETID7ALARMSET", true).putString("WIDGETID7ALARMDATE", "2027/01/02")
				.putString("WIDGETID7ALARMTIME", "07:30").putBoolean("WIDGETID7ALARMSOUND", false).commit();

		Activity alarm = fire(AlertDialogReceiver.class, 7, 0);

		assertTrue(alarm instanceof AlertDialogClass);
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertEquals(1, shadowOf(wakeLock).getTimesHeld());
		assertFalse(wakeLock.isHeld());
		assertTrue(Host.dialog().isShowing());
		TextView memo = (TextView) Host.dialog().findViewById(R.id.alarm_TexttextView);
		assertEquals("Buy milk", memo.getText().toString());
		assertEquals(20f, memo.getTextSize(), 0.01f);
		assertEquals(Color.RED, memo.getCurrentTextColor());
		assertEquals(Gravity.CENTER_HORIZONTAL, memo.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
		assertEquals("2027/01/02 07:30", Host.dialogText(R.id.alarm_icontextView));
		// Only the memo keys are expected to remain after the alarm, so ALARMSET, ALARMDATE,
		// ALARMTIME and ALARMSOUND must be removed.
		assertEquals(new HashSet<>(Arrays.asList("WIDGETID7TEXT", "WIDGETID7TEXTSIZE", "WIDGETID7TEXTCOLOR",
				"WIDGETID7CENTRAL")), settings.getAll().keySet());
	}

	@Test
	public void alarmOf5x2WidgetShowsDefaultMemoLeftWithTimeOfNow() {
		// Widget 8 has no settings, so the default memo and the current time are expected. The
		// time is read before and after the broadcast, so a minute that turns over in between
		// still passes.
		String before = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		Activity alarm = fire(AlertDialogReceiver_5x2.class, 8, 0);
		String after = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());

		assertTrue(alarm instanceof AlertDialogClass_5x2);
		assertEquals("tc.engsoft.memodots4_free.CATMEMO_ALARM_5X2", alarm.getIntent().getAction());
		TextView memo = (TextView) Host.dialog().findViewById(R.id.alarm_TexttextView);
		assertEquals(context.getString(R.string.edittext), memo.getText().toString());
		assertEquals(Gravity.START, memo.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
		String line = Host.dialogText(R.id.alarm_icontextView);
		assertTrue(line, line.equals(before) || line.equals(after));
		assertEquals(320, pictureWidth());
	}

	@Test
	public void smallAlarmForwardsSizeAndPicksLayoutBySize() {
		// Sizes 4, 3 and 2 each map to a fixed picture width; size 1 depends on the placed widget
		// and is checked in the next test.
		int[][] widthBySize = {{4, 250}, {3, 180}, {2, 110}};
		for (int[] sizeAndWidth : widthBySize) {
			Activity alarm = fire(AlertDialogReceiver_s.class, 9, sizeAndWidth[0]);

			assertTrue(alarm instanceof AlertDialogClass_s);
			assertEquals(9, alarm.getIntent().getIntExtra("EXTRA_APPWIDGET_ID", 0));
			assertEquals(sizeAndWidth[0], alarm.getIntent().getIntExtra("EXTRA_APPWIDGET_SIZE", 0));
			assertEquals(sizeAndWidth[1], pictureWidth());
		}
	}

	@Test
	public void dialogTakesWidthOfPlacedWidgetThenOfItsOptions() throws Exception {
		// With no options set, the expected 40 is the width of the placed 1x1 widget, which
		// Host.placeWidget reads from the provider's minWidth.
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider_1x1.class);
		fire(AlertDialogReceiver_s.class, widgetId, 1);
		assertEquals(40, pictureWidth());

		// Once the widget's options carry a minimum width of 90, the dialog is expected to follow
		// that instead.
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 90);
		AppWidgetManager.getInstance(context).updateAppWidgetOptions(widgetId, options);
		fire(AlertDialogReceiver_s.class, widgetId, 1);
		assertEquals(90, pictureWidth());
	}

	@Test
	public void marginPicksMaskThatHidesPictureEdge() {
		// mask_p1 to mask_p4 leave a transparent edge of 3, 6, 9 and 12 pixels on the 4x1 picture.
		int[][] edgeByMargin = {{1, 3}, {2, 6}, {3, 9}, {5, 12}};
		// Margins 1 to 3 pick mask_p1 to mask_p3; margin 5 is expected to pick mask_p4 and give
		// the 12-pixel edge.
		for (int[] marginAndEdge : edgeByMargin) {
			settings.edit().putInt("WIDGETID3MARGIN", marginAndEdge[0]).commit();
			fire(AlertDialogReceiver.class, 3, 0);

			Drawable picture = ((ImageView) Host.dialog().findViewById(R.id.alarm_BackgroundimageView)).getDrawable();
			// Drawn at the 4x1 size so the columns match the edges above; row 37 is the middle of
			// the 74 rows.
			Bitmap drawn = Bitmap.createBitmap(296, 74, Bitmap.Config.ARGB_8888);
			picture.setBounds(0, 0, 296, 74);
			picture.draw(new Canvas(drawn));
			int edge = marginAndEdge[1];
			// The column just inside the edge must be fully transparent, and the first column past
			// it opaque in the expected colour.
			assertEquals(0, Color.alpha(drawn.getPixel(edge - 1, 37)));
			assertEquals(255, Color.alpha(drawn.getPixel(edge, 37)));
			assertEquals(Color.rgb(255, 236, 153), drawn.getPixel(edge, 37));
		}
	}

	@Test
	public void soundAndVibrationFollowTheirKeys() {
		// With both keys set, the test expects the sound to be playing and a 5000 ms vibration.
		settings.edit().putBoolean("WIDGETID4ALARMSOUND", true).putBoolean("WIDGETID4ALARMVIBRATE", true).commit();
		AlertDialogClass alarm = (AlertDialogClass) fire(AlertDialogReceiver.class, 4, 0);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(alarm.mp.isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(5000, shadowOf(vibrator).getMilliseconds());

		// Resets the shadow vibrator. The first alarm is expected to have removed both keys, so
		// the second one neither plays nor vibrates.
		vibrator.cancel();
		alarm = (AlertDialogClass) fire(AlertDialogReceiver.class, 4, 0);
		assertFalse(alarm.mp.isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void closedAlarmReleasesItsPlayer() throws Exception {
		// One placed widget serves all three families, so each Cancel has a widget to redraw.
		// After closeStarted destroys each activity, its player is expected in the END state that
		// release leaves.
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider.class);
		AlertDialogClass alarm = (AlertDialogClass) fire(AlertDialogReceiver.class, widgetId, 0);
		Host.dialog().findViewById(R.id.ID_Cancel).performClick();
		Host.closeStarted();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm.mp).getState());

		AlertDialogClass_5x2 alarm5x2 = (AlertDialogClass_5x2) fire(AlertDialogReceiver_5x2.class, widgetId, 0);
		Host.dialog().findViewById(R.id.ID_Cancel).performClick();
		Host.closeStarted();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm5x2.mp).getState());

		AlertDialogClass_s alarmSmall = (AlertDialogClass_s) fire(AlertDialogReceiver_s.class, widgetId, 2);
		Host.dialog().findViewById(R.id.ID_Cancel).performClick();
		Host.closeStarted();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarmSmall.mp).getState());
	}

	@Test
	public void alarmResolvesResourcesInSavedLanguage() {
		// LocaleManager reads this default-preferences key, so the alarm activity's resources
		// should resolve in Korean.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("language", "ko").commit();
		Activity alarm = fire(AlertDialogReceiver.class, 5, 0);
		assertEquals("ko", alarm.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void okOpensSettingsScreenAndRedrawsWidget() throws Exception {
		// OK is expected to close the dialog and the activity, then start the settings screen with
		// the same action, data URI and id extra that a tap on the widget uses.
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider.class);
		settings.edit().putString("WIDGETID" + widgetId + "TEXT", "Call home").putBoolean("WIDGETID" + widgetId + "ALARMSET", true)
				.putString("WIDGETID" + widgetId + "ALARMDATE", "2027/01/02").putString("WIDGETID" + widgetId + "ALARMTIME", "07:30").commit();
		Activity alarm = fire(AlertDialogReceiver.class, widgetId, 0);

		Host.dialog().findViewById(R.id.ID_Ok).performClick();

		assertFalse(Host.dialog().isShowing());
		assertTrue(alarm.isFinishing());
		Intent settingsScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CatMemoConfig.class.getName(), settingsScreen.getComponent().getClassName());
		assertEquals("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK", settingsScreen.getAction());
		assertEquals("ENGSOFTMEMODOTS4FREE://widget/id/" + widgetId, settingsScreen.getDataString());
		assertEquals(widgetId, settingsScreen.getIntExtra("EXTRA_APPWIDGET_ID", 0));
		// The empty alarm line after the bar shows that ALARMSET was cleared before the redraw.
		assertEquals("Call home|", Host.widgetText(widgetId));
	}

	@Test
	public void cancelRedrawsWidgetWithoutAlarmAndCloses() throws Exception {
		// Cancel on a 3x3 alarm must start nothing and leave the widget showing the default memo
		// with no alarm line.
		int widgetId = Host.placeWidget(CatMemoAppWidgetProvider_3x3.class);
		settings.edit().putBoolean("WIDGETID" + widgetId + "ALARMSET", true)
				.putString("WIDGETID" + widgetId + "ALARMDATE", "2027/01/02").putString("WIDGETID" + widgetId + "ALARMTIME", "07:30").commit();
		Activity alarm = fire(AlertDialogReceiver_s.class, widgetId, 3);

		Host.dialog().findViewById(R.id.ID_Cancel).performClick();

		assertFalse(Host.dialog().isShowing());
		assertTrue(alarm.isFinishing());
		assertNull(Host.startNext());
		assertEquals(context.getString(R.string.edittext) + "|", Host.widgetText(widgetId));
	}

	@Test
	public void pictureIsDecodedAtPowerOfTwoSampleSize() {
		// A 1200x300 bound requested at 296x74 is expected to sample by 4; a bound already at that
		// size samples by 1.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 1200;
		options.outHeight = 300;
		assertEquals(4, AlertDialogClass.calculateInSampleSize(options, 296, 74));
		options.outWidth = 296;
		options.outHeight = 74;
		assertEquals(1, AlertDialogClass.calculateInSampleSize(options, 296, 74));

		Bitmap picture = AlertDialogClass.decodeSampledBitmapFromResource(context.getResources(), R.drawable.background1, 100, 20);
		assertEquals(148, picture.getWidth());
		assertEquals(37, picture.getHeight());
	}
}
