/*
 * Walks one widget through its whole life: it places the provider named by the widget property,
 * taps it, then fills in and saves the settings screen. It then fires the due alarm and taps OK,
 * printing what each step shows. The memo and alarm properties supply the text, date and time. A
 * date or time that fails to parse ends the run after printing the screen's error.
 */
package tc.engsoft.memodots4_free;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host, as the README says:
 * mvn -q test -Dtest=Start -Dwidget=CatMemoAppWidgetProvider_2x2 -Dmemo="Buy milk" -Dalarm="2027/01/02 07:30"
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		String widget = System.getProperty("widget", "CatMemoAppWidgetProvider");
		// The added space keeps split at two parts: "2027/01/02 07:30" gives "2027/01/02" and
		// "07:30 ", while a bare "2027/01/02" gives an empty time.
		String[] alarm = (System.getProperty("alarm", "2027/01/02 07:30") + " ").split(" ", 2);

		// The name is resolved in this package, so it must be a provider's simple class name.
		int widgetId = Host.placeWidget((Class<? extends AppWidgetProvider>) Class.forName(
				Start.class.getPackage().getName() + "." + widget));
		System.out.println("Placed " + widget + " #" + widgetId + ", showing: " + Host.widgetText(widgetId));

		Activity screen = Host.tapWidget(widgetId);
		System.out.println("Tapped it: " + screen.getClass().getSimpleName() + " opened");
		((EditText) screen.findViewById(R.id.config_text)).setText(System.getProperty("memo", "Buy milk"));
		((EditText) screen.findViewById(R.id.config_date)).setText(alarm[0]);
		((EditText) screen.findViewById(R.id.config_time)).setText(alarm[1].trim());
		((CheckBox) screen.findViewById(R.id.config_sound)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.config_vibrate)).setChecked(true);
		screen.findViewById(R.id.config_save).performClick();
		// Save leaves the screen open on a bad date or time; the date's error is reported first.
		if (!screen.isFinishing()) {
			CharSequence dateError = ((EditText) screen.findViewById(R.id.config_date)).getError();
			System.out.println("Not saved: " + (dateError != null ? dateError
					: ((EditText) screen.findViewById(R.id.config_time)).getError()));
			return;
		}
		System.out.println("Saved; the widget shows: " + Host.widgetText(widgetId));

		Host.registerSound();
		Activity alarmScreen = Host.fireDueAlarm();
		// Read by reflection because the alarm screen's class depends on the widget family.
		MediaPlayer sound = (MediaPlayer) alarmScreen.getClass().getDeclaredField("mp").get(alarmScreen);
		Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
		System.out.println("Alarm fired: " + alarmScreen.getClass().getSimpleName() + " shows \""
				+ Host.dialogText(R.id.alarm_TexttextView) + "\" for " + Host.dialogText(R.id.alarm_icontextView)
				+ "; sound " + (sound.isPlaying() ? "playing" : "off") + ", vibration "
				+ (shadowOf(vibrator).isVibrating() ? shadowOf(vibrator).getMilliseconds() + " ms" : "off"));

		Host.dialog().findViewById(R.id.ID_Ok).performClick();
		System.out.println("Tapped OK: " + Host.startNext().getClass().getSimpleName() + " opened; the widget shows: "
				+ Host.widgetText(widgetId));
	}
}
