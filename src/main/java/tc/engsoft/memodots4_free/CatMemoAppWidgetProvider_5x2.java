/*
 * Draws 5x2 memo widgets with the shared body of CatMemoAppWidgetProvider. A tap opens
 * CatMemoConfig_5x2.
 */
package tc.engsoft.memodots4_free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The 5x2 memo widget, drawn by the body of CatMemoAppWidgetProvider.
 */
public class CatMemoAppWidgetProvider_5x2 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Every tap PendingIntent uses request code 0. The id ending the data URI keeps one
		// widget's tap intent from overwriting another's extras under FLAG_UPDATE_CURRENT.
		CatMemoAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, CatMemoConfig_5x2.class,
				"tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_5X2", "ENGSOFTMEMODOTS4FREE5X2");
	}
}
