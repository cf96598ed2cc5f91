package tc.engsoft.memodots4_free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Settings screen of a 4x1 widget: edits the memo and sets a one-shot alarm. The 5x2 and small
 * screens share this body and differ only in the receiver the alarm reaches and the widget they
 * redraw.
 */
public class CatMemoConfig extends Activity {

	int widgetId;
	SharedPreferences settings;
	EditText textEdit, dateEdit, timeEdit;
	CheckBox soundCheck, vibrateCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the id stays 0 and the screen edits the "WIDGETID0" keys.
			widgetId = extras.getInt("EXTRA_APPWIDGET_ID");
		}
		settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
		String key = "WIDGETID" + Integer.toString(widgetId);

		textEdit = findViewById(R.id.config_text);
		dateEdit = findViewById(R.id.config_date);
		timeEdit = findViewById(R.id.config_time);
		soundCheck = findViewById(R.id.config_sound);
		vibrateCheck = findViewById(R.id.config_vibrate);
		textEdit.setText(settings.getString(key + "TEXT", ""));
		dateEdit.setText(settings.getString(key + "ALARMDATE", ""));
		timeEdit.setText(settings.getString(key + "ALARMTIME", ""));
		soundCheck.setChecked(settings.getBoolean(key + "ALARMSOUND", false));
		vibrateCheck.setChecked(settings.getBoolean(key + "ALARMVIBRATE", false));

		findViewById(R.id.config_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Stores the memo and, when a date and time are given, the alarm, then redraws the widget and
	 * closes. A date or time that does not parse stays on the screen with an error.
	 */
	void save() {
		String key = "WIDGETID" + Integer.toString(widgetId);
		String date = dateEdit.getText().toString().trim();
		String time = timeEdit.getText().toString().trim();
		// Either field turns the alarm on, and then both must parse: a time with an empty date
		// fails on the date.
		boolean alarm = !date.isEmpty() || !time.isEmpty();
		// Each field is checked alone first so the error lands on the field that is wrong.
		if (alarm && parse("yyyy/MM/dd", date) == null) {
			dateEdit.setError(getString(R.string.date_error));
			return;
		}
		if (alarm && parse("HH:mm", time) == null) {
			timeEdit.setError(getString(R.string.time_error));
			return;
		}

		SharedPreferences.Editor PE = settings.edit();
		PE.putString(key + "TEXT", textEdit.getText().toString());
		if (alarm) {
			PE.putString(key + "ALARMDATE", date);
			PE.putString(key + "ALARMTIME", time);
			PE.putBoolean(key + "ALARMSOUND", soundCheck.isChecked());
			PE.putBoolean(key + "ALARMVIBRATE", vibrateCheck.isChecked());
			PE.putBoolean(key + "ALARMSET", true);

			// Only reached after both checks passed. The time is read in the device's time zone.
			Date when = parse("yyyy/MM/dd HH:mm", date + " " + time);
			// The request code keeps alarms of different widgets apart, since the alarm intent
			// carries no data and its extras are ignored when intents are matched. Saving again
			// for one widget replaces its earlier alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, widgetId, alarmIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, when.getTime(), pendingIntent);
		}
		// Written before the redraw below, which reads these keys back.
		PE.commit();
		updateWidget(AppWidgetManager.getInstance(this));
		finish();
	}

	/** The broadcast that the alarm sends to this family's receiver. */
	Intent alarmIntent() {
		return new Intent(this, AlertDialogReceiver.class).putExtra("EXTRA_APPWIDGET_ID", widgetId);
	}

	void updateWidget(AppWidgetManager appWidgetManager) {
		CatMemoAppWidgetProvider.updateAppWidget(this, appWidgetManager, widgetId);
	}

	/** Returns the date that the whole value gives in the pattern, or null when it does not parse. */
	private static Date parse(String pattern, String value) {
		// Non-lenient, so values like 2027/02/30 or 25:00 fail instead of rolling over.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(value, position);
		// Text left over fails the value, e.g. "07:30x" stops at index 5 of 6.
		return position.getIndex() == value.length() ? date : null;
	}
}
