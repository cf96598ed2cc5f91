package tc.engsoft.memodots4_free;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * The 4x1 memo widget. Its drawing body also serves the other sizes, which differ only in the
 * settings screen, action and data URI scheme that a tap opens.
 */
public class CatMemoAppWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		updateAppWidget(context, appWidgetManager, appWidgetId, CatMemoConfig.class,
				"tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK", "ENGSOFTMEMODOTS4FREE");
	}

	/**
	 * Draws the memo and, while an alarm is set, its date and time; a tap opens the settings
	 * screen with the same intent that the alarm dialog's OK builds.
	 */
	static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
			Class<?> configClass, String action, String scheme) {
		SharedPreferences settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
		// Same key prefix that CatMemoConfig writes; both must build it alike, e.g. id 7 gives
		// "WIDGETID7".
		String key = "WIDGETID" + Integer.toString(appWidgetId);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		// A widget with no saved memo shows the edittext string.
		views.setTextViewText(R.id.widget_text, settings.getString(key + "TEXT", context.getString(R.string.edittext)));
		if (settings.getBoolean(key + "ALARMSET", false)) {
			views.setTextViewText(R.id.widget_alarm, settings.getString(key + "ALARMDATE", "") + " "
					+ settings.getString(key + "ALARMTIME", ""));
		} else {
			// Cleared explicitly, or a redraw after the alarm would keep the old date and time.
			views.setTextViewText(R.id.widget_alarm, "");
		}

		Intent intent = new Intent(context, configClass);
		intent.setAction(action);
		intent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
		// The per-id URI keeps the tap intents of two widgets from comparing equal. PendingIntent
		// matching ignores extras, so with request code 0 and FLAG_UPDATE_CURRENT every widget
		// would otherwise share one intent and open with the last id written.
		intent.setData(Uri.withAppendedPath(Uri.parse(scheme + "://widget/id/"), String.valueOf(appWidgetId)));
		views.setOnClickPendingIntent(R.id.widget_root,
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}
}
