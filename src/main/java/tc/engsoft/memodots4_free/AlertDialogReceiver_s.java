/*
 * Wakes the screen and starts AlertDialogClass_s in a new task, forwarding both the widget id and
 * size from the broadcast. That activity uses the size to choose its layout and widget provider.
 */
package tc.engsoft.memodots4_free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

public class AlertDialogReceiver_s extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE, "TAG");
		wl.acquire();
		
		Bundle extras = intent.getExtras();
		Log.i("Debug", "Alert dialog widget is " + Integer.toString(extras.getInt("EXTRA_APPWIDGET_ID")));
		Intent mIntent = new Intent();
		mIntent.setClass(context, AlertDialogClass_s.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mIntent.putExtra("EXTRA_APPWIDGET_ID", extras.getInt("EXTRA_APPWIDGET_ID"));
		// A broadcast without a size extra forwards 0, which gets the small dialog layout but the
		// 4x4 branches on OK and Cancel.
		mIntent.putExtra("EXTRA_APPWIDGET_SIZE", extras.getInt("EXTRA_APPWIDGET_SIZE"));
		context.startActivity(mIntent);
		wl.release();
	}
}
