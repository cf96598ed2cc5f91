package tc.engsoft.memodots4_free;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * On a phone every AppWidgetManager talks to the one widget service; Robolectric keeps the widgets
 * of each instance apart. This shadow hands out the application's instance to every context.
 */
@Implements(AppWidgetManager.class)
public class SharedAppWidgetManager extends ShadowAppWidgetManager {

	@Implementation
	protected static AppWidgetManager getInstance(Context context) {
		// Through the application context, so widgets bound by Host and drawn by the settings
		// screen land in one shadow.
		return (AppWidgetManager) context.getApplicationContext().getSystemService(Context.APPWIDGET_SERVICE);
	}
}
