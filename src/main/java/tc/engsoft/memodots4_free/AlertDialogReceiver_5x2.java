/*
 * Turns an alarm broadcast for the 5x2 widget into the AlertDialogClass_5x2 activity with the
 * CATMEMO_ALARM_5X2 action. A screen-waking wake lock is held while the activity is started in a
 * new task with the widget id from the extras. ON_AFTER_RELEASE keeps the screen lit briefly after
 * release.
 */
package tc.engsoft.memodots4_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

public class AlertDialogReceiver_5x2 extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE, "TAG");
		wl.acquire();
		
		Bundle extras = intent.getExtras();
		Log.i("Debug", "Alert dialog widget is " + Integer.toString(extras.getInt("EXTRA_APPWIDGET_ID")));

		Intent mIntent = new Intent("tc.engsoft.memodots4_free.CATMEMO_ALARM_5X2");
		mIntent.setClass(context, AlertDialogClass_5x2.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("EXTRA_APPWIDGET_ID", extras.getInt("EXTRA_APPWIDGET_ID"));

		context.startActivity(mIntent);
		wl.release();

	}
}
