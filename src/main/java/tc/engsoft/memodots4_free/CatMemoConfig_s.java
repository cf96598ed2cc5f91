/*
 * Settings screen shared by the 1x1 to 4x4 widgets. It reads the size from the intent that opened
 * it, forwards that size with the alarm broadcast, and redraws through the matching provider.
 */
package tc.engsoft.memodots4_free;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

/**
 * Settings screen of a small widget, whose size (1 to 4) ends its action: "..._1X1" to "..._4X4".
 */
public class CatMemoConfig_s extends CatMemoConfig {

	int widgetSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String action = getIntent().getAction();
		// An action ending in "_2X2" gives 2. A null action, or one whose last character is not a
		// digit, throws here.
		widgetSize = Integer.parseInt(action.substring(action.length() - 1));
		super.onCreate(savedInstanceState);
	}

	@Override
	Intent alarmIntent() {
		return new Intent(this, AlertDialogReceiver_s.class).putExtra("EXTRA_APPWIDGET_ID", widgetId)
				.putExtra("EXTRA_APPWIDGET_SIZE", widgetSize);
	}

	@Override
	void updateWidget(AppWidgetManager appWidgetManager) {
		if (widgetSize == 1) {
			CatMemoAppWidgetProvider_1x1.updateAppWidget(this, appWidgetManager, widgetId);
		} else if (widgetSize == 2) {
			CatMemoAppWidgetProvider_2x2.updateAppWidget(this, appWidgetManager, widgetId);
		} else if (widgetSize == 3) {
			CatMemoAppWidgetProvider_3x3.updateAppWidget(this, appWidgetManager, widgetId);
		} else {
			// Any size other than 1, 2 or 3 falls through to the 4x4 provider.
			CatMemoAppWidgetProvider_4x4.updateAppWidget(this, appWidgetManager, widgetId);
		}
	}
}
