/*
 * Draws 1x1 memo widgets with the shared body of CatMemoAppWidgetProvider. A tap opens
 * CatMemoConfig_s under this family's action and URI scheme.
 */
package tc.engsoft.memodots4_free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The 1x1 memo widget, drawn by the body of CatMemoAppWidgetProvider.
 */
public class CatMemoAppWidgetProvider_1x1 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// CatMemoConfig_s reads the final 1 of the action as the widget size. The widget id at the
		// end of the data URI keeps each widget's tap intent distinct.
		CatMemoAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, CatMemoConfig_s.class,
				"tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_1X1", "ENGSOFTMEMODOTS4FREE1X1");
	}
}
