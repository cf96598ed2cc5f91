/*
 * Turns an alarm broadcast into the alarm activity. It holds a wake lock that turns the screen on
 * while AlertDialogClass is started in a new task, with the widget id copied from the broadcast
 * extras, then releases the lock. Only the id is forwarded.
 */
package tc.engsoft.memodots4_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

public class AlertDialogReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE, "TAG");
		wl.acquire();
		
		Bundle extras = intent.getExtras();
		Log.i("Debug", "Alert dialog widget is " + Integer.toString(extras.getInt("EXTRA_APPWIDGET_ID")));

		Intent mIntent = new Intent("tc.engsoft.memodots4_free.CATMEMO_ALARM");
		mIntent.setClass(context, AlertDialogClass.class);
		// A receiver's context is not an activity, so the start needs FLAG_ACTIVITY_NEW_TASK.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("EXTRA_APPWIDGET_ID", extras.getInt("EXTRA_APPWIDGET_ID"));
		context.startActivity(mIntent);
		wl.release();
	}
}
