/*
 * Draws 4x4 memo widgets with the shared body of CatMemoAppWidgetProvider. A tap opens
 * CatMemoConfig_s under this family's action and URI scheme.
 */
package tc.engsoft.memodots4_free;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The 4x4 memo widget, drawn by the body of CatMemoAppWidgetProvider.
 */
public class CatMemoAppWidgetProvider_4x4 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// The last character, 4, becomes the size in CatMemoConfig_s. The id in the data URI stops
		// one widget's tap intent from replacing another's.
		CatMemoAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, CatMemoConfig_s.class,
				"tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_4X4", "ENGSOFTMEMODOTS4FREE4X4");
	}
}
