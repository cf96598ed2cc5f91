/*
 * Settings screen of the 5x2 family. It keeps CatMemoConfig's editing and saving, sends the alarm
 * to AlertDialogReceiver_5x2 and redraws through the 5x2 provider.
 */
package tc.engsoft.memodots4_free;

import android.appwidget.AppWidgetManager;
import android.content.Intent;

/**
 * Settings screen of a 5x2 widget.
 */
public class CatMemoConfig_5x2 extends CatMemoConfig {

	@Override
	Intent alarmIntent() {
		return new Intent(this, AlertDialogReceiver_5x2.class).putExtra("EXTRA_APPWIDGET_ID", widgetId);
	}

	@Override
	void updateWidget(AppWidgetManager appWidgetManager) {
		CatMemoAppWidgetProvider_5x2.updateAppWidget(this, appWidgetManager, widgetId);
	}
}
