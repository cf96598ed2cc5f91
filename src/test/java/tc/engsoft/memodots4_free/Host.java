package tc.engsoft.memodots4_free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.xmlpull.v1.XmlPullParser;

/**
 * The host's part of the app, done as a launcher, a user and the alarm clock would do it: it places
 * widgets from the manifest, taps them, fires due alarms and starts the activities that the app
 * asks for.
 */
final class Host {

	private static int nextWidgetId = 1;
	private static ActivityController<? extends Activity> started;

	private Host() {
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Places a widget of the provider, read from its manifest entry, and has it drawn. */
	static int placeWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
		Context context = context();
		ComponentName component = new ComponentName(context, provider);
		int xml = context.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA)
				.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		XmlResourceParser parser = context.getResources().getXml(xml);
		// Skips to the root element so the attributes come from the provider tag.
		while (parser.next() != XmlPullParser.START_TAG) {
		}
		// Only minWidth is read; it is the width the alarm dialog falls back to for a placed
		// widget.
		TypedArray values = context.obtainStyledAttributes(parser, new int[] {android.R.attr.minWidth});
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = component;
		info.minWidth = values.getDimensionPixelSize(0, 0);
		values.recycle();

		int id = nextWidgetId++;
		shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(id, info);
		// Robolectric hands an update broadcast to every provider, whatever its component names.
		provider.getDeclaredConstructor().newInstance().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(component).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
		return id;
	}

	/** What the placed widget shows: the memo, then the alarm line. */
	static String widgetText(int widgetId) {
		View view = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
		// The bar splits memo from alarm line, so a blank alarm shows as a trailing "|".
		return ((TextView) view.findViewById(R.id.widget_text)).getText() + "|"
				+ ((TextView) view.findViewById(R.id.widget_alarm)).getText();
	}

	/** Taps the widget and returns the screen that opens. */
	static Activity tapWidget(int widgetId) {
		shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId).findViewById(R.id.widget_root)
				.performClick();
		return startNext();
	}

	/** Starts the activity that the app asked for last, or returns null when it asked for none. */
	@SuppressWarnings("unchecked")
	static Activity startNext() {
		// Delivers pending broadcasts first, or a receiver's request would not be seen yet.
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> activity =
					(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs the activity through create, start and resume, as a launch would.
			started = Robolectric.buildActivity(activity, intent).setup();
			return started.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes the activity that startNext started last, as the system does once it has finished. */
	static void closeStarted() {
		// Needs a prior startNext call; otherwise started is null.
		started.pause().stop().destroy();
	}

	/** Moves the clock to the next alarm, fires it and starts the activity that its receiver asks for. */
	static Activity fireDueAlarm() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		// The clock only moves forward; an alarm already due fires at the current time.
		if (wait > 0) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(wait));
		}
		alarms.fireAlarm(alarm);
		return startNext();
	}

	/** Lets the player read R.raw.cat1, as a phone's player would: its length comes from the file. */
	static void registerSound() throws Exception {
		AudioFileFormat format = AudioSystem.getAudioFileFormat(
				new BufferedInputStream(context().getResources().openRawResource(R.raw.cat1)));
		// Milliseconds from frames over frame rate, e.g. 44100 frames at 44100 Hz give 1000.
		int duration = (int) (1000 * format.getFrameLength() / format.getFormat().getFrameRate());
		// The URI must match the one the player is given, or the player has no length for it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context().getPackageName()
				+ "/" + R.raw.cat1), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	static AlertDialog dialog() {
		// The latest dialog, so each fire's dialog replaces the one before.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogText(int viewId) {
		return ((TextView) dialog().findViewById(viewId)).getText().toString();
	}
}
