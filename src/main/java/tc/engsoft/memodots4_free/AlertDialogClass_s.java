/*
 * Shows the alarm popup for one home-screen widget. onCreate reads the widget id and size from the
 * launching intent and plays the sound or vibrates if that widget's stored flags ask for it. It
 * then builds a non-cancelable dialog whose layout, width, text, colors and masked background all
 * come from preferences keyed "WIDGETID" plus the id. Once the dialog is shown, the widget's alarm
 * keys are removed. OK opens the widget's configuration screen through a pending intent with a
 * size-specific action and data URI, then refreshes the widget; Cancel only refreshes it.
 * MaxwidthWidget and the two bitmap helpers supply the width limit and the downsampled images.
 */
package tc.engsoft.memodots4_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.arkadygamza.maskingbitmaps.MaskedDrawablePorterDuffSrcIn;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlertDialogClass_s extends Activity {
	AlertDialog.Builder mAlertDlgBuilder;
	AlertDialog mAlertDialog;
	ImageView mOKBtn;
	ImageView mCancelBtn;

	ImageView alarm_BackgroundimageView;
	TextView alarm_icontextView;
	TextView alarm_TexttextView;
	ImageView alarm_FrontimageView;
	/**
	 * Editor over settings, used only to strip the alarm keys once the dialog is up.
	 */
	SharedPreferences.Editor PE;
	SharedPreferences settings;
	MediaPlayer mp;
	Vibrator vibrator;
	/**
	 * Both stay 0 when the intent has no extras. Sizes 3 and 4 pick their own layout and any other
	 * value the small one. The click handlers treat 1, 2 and 3 separately and send everything
	 * else, including 0, to the 4x4 action and provider.
	 */
	int widgetId;
	int widgetSize;
	
	View mDialogView = null;

    /**
     * Static, so each new instance of this activity replaces it.
     */
    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context before super means later resource lookups (layouts, strings)
        // go through the context that localeManager.setLocale returns.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
    }

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
                // These flags let the dialog appear over the lock screen, turn the display on and
                // keep it on while this activity is in front.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
		// The player is always created, but it starts only when the sound flag is set; onDestroy
		// releases it.
		mp = MediaPlayer.create(this, R.raw.cat1);
		PE = settings.edit();
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt("EXTRA_APPWIDGET_ID");
			widgetSize = extras.getInt("EXTRA_APPWIDGET_SIZE");
		}
		// Keys are built as "WIDGETID" + id + suffix, so widget 17 reads "WIDGETID17ALARMSOUND"; a
		// missing key means no sound.
		if (settings.getBoolean("WIDGETID" + Integer.toString(widgetId) + "ALARMSOUND", false)) {
			mp.start();
		}
		vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if (settings.getBoolean("WIDGETID" + Integer.toString(widgetId)+ "ALARMVIBRATE", false)) {
			// Vibrates for 5000 ms, i.e. five seconds.
			vibrator.vibrate(5000);
		}

		LayoutInflater inflater = getLayoutInflater();
		Calendar currentTime = Calendar.getInstance();
		// The current date and time are used only as fallbacks when the widget has no stored
		// ALARMDATE or ALARMTIME.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		String formattedDate = dateFormat.format(currentTime.getTime());
		String formattedTime = timeFormat.format(currentTime.getTime());
		mAlertDlgBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

		if (widgetSize == 4) { 
		    mDialogView = inflater.inflate(R.layout.alarm_dialog_layout_4x4, null);
		} else if (widgetSize == 3) {
		    mDialogView = inflater.inflate(R.layout.alarm_dialog_layout_3x3, null);
		} else {
		    mDialogView = inflater.inflate(R.layout.alarm_dialog_layout_s, null);
		}

		alarm_BackgroundimageView = mDialogView.findViewById(R.id.alarm_BackgroundimageView);

		alarm_TexttextView = mDialogView.findViewById(R.id.alarm_TexttextView);
		alarm_icontextView = mDialogView.findViewById(R.id.alarm_icontextView);
	
		// A result of 0 means the widget is not known to AppWidgetManager, and the layout's own
		// widths stay. Otherwise dp become pixels, e.g. 110 dp at density 2.0 gives 220 px for
		// both views.
		float maxWidgetWidthDp = MaxwidthWidget(this.getApplicationContext(),widgetId);
		if (maxWidgetWidthDp != 0 ) {
			int maxViewWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				maxWidgetWidthDp,
				getResources().getDisplayMetrics()));
			alarm_BackgroundimageView.setMaxWidth(maxViewWidth);
			alarm_TexttextView.setMaxWidth(maxViewWidth);
			alarm_BackgroundimageView.getLayoutParams().width = maxViewWidth;
			alarm_TexttextView.getLayoutParams().width = maxViewWidth;
		}

		// Needed so the changed layout params take effect before the dialog is measured.
		alarm_BackgroundimageView.requestLayout();
		alarm_TexttextView.requestLayout();
		
		// TEXT SIZE
		alarm_TexttextView.setTextSize(settings.getInt("WIDGETID" + Integer.toString(widgetId) + "TEXTSIZE", 12));
		// TEXT COLOR
		alarm_TexttextView.setTextColor(settings.getInt("WIDGETID" + Integer.toString(widgetId) + "TEXTCOLOR", Color.BLACK));
		// TEXT
		alarm_TexttextView.setText(settings.getString("WIDGETID" + Integer.toString(widgetId) + "TEXT", getString(R.string.edittext)));
		
		// TEXT POSITION
		if (!settings.getBoolean("WIDGETID" + Integer.toString(widgetId) + "CENTRAL", false)) {
			// CENTRAL false, also the default, aligns the text to the start edge.
			alarm_TexttextView.setGravity(Gravity.START);
		} else {
			alarm_TexttextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		// The picture is the drawable named by the stored BACKGROUNDID plus "_s", "background1_s"
		// by default, decoded toward 256x256 like the mask below.
		MaskedDrawablePorterDuffSrcIn maskedDrawable = new MaskedDrawablePorterDuffSrcIn();
		maskedDrawable.setPictureBitmap(decodeSampledBitmapFromResource(getResources(), 
			getResources().getIdentifier(
				settings.getString("WIDGETID" + Integer.toString(widgetId)+ "BACKGROUNDID", "background1")+"_s", 
				"drawable", getPackageName()), 256,256));
		
		// MARGIN values 1, 2 and 3 select mask_p1_s to mask_p3_s; any other value falls through to
		// mask_p4_s.
		int checked_margin = settings.getInt("WIDGETID" + Integer.toString(widgetId) + "MARGIN", 1);
		if ( checked_margin == 1 ) {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(getResources(), 
				getResources().getIdentifier("mask_p1_s", "drawable", getPackageName()), 256,256));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		} else if ( checked_margin == 2 ) {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(getResources(), 
				getResources().getIdentifier("mask_p2_s", "drawable", getPackageName()), 256,256));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		} else if ( checked_margin == 3 )  {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(getResources(), 
				getResources().getIdentifier("mask_p3_s", "drawable", getPackageName()), 256,256));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		} else {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(getResources(), 
				getResources().getIdentifier("mask_p4_s", "drawable", getPackageName()), 256,256));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		}

		// Each half of the label falls back to the current date or time on its own, so a stored
		// time with no stored date still shows today's date.
		alarm_icontextView.setText(settings.getString("WIDGETID" + Integer.toString(widgetId)
				+ "ALARMDATE", formattedDate)
				+ " "
				+ settings.getString("WIDGETID" + Integer.toString(widgetId)
						+ "ALARMTIME", formattedTime));
		mOKBtn = mDialogView.findViewById(R.id.ID_Ok);
		mCancelBtn = mDialogView.findViewById(R.id.ID_Cancel);
		// With cancel disabled, back and outside touches do nothing, so only the OK and Cancel
		// handlers close the dialog and the activity.
		mAlertDlgBuilder.setCancelable(false);
		mAlertDlgBuilder.setInverseBackgroundForced(true);
		mAlertDlgBuilder.setView(mDialogView);
		mAlertDialog = mAlertDlgBuilder.create();
		// Set after create so the dialog window spans the screen width rather than the theme's
		// default width.
		mAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mAlertDialog.show();
		// Runs after show, so the dialog already holds the values. The alarm flag, date, time,
		// sound and vibrate keys are cleared, while text and look keys stay. commit writes
		// synchronously.
		PE.remove("WIDGETID" + Integer.toString(widgetId) + "ALARMSET");
		PE.remove("WIDGETID" + Integer.toString(widgetId) + "ALARMDATE");
		PE.remove("WIDGETID" + Integer.toString(widgetId) + "ALARMTIME");
		PE.remove("WIDGETID" + Integer.toString(widgetId) + "ALARMSOUND");
		PE.remove("WIDGETID" + Integer.toString(widgetId)+ "ALARMVIBRATE");
		PE.commit();

		mOKBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mAlertDialog.dismiss();
				// The id sent on is read again from the launching intent's extras, not from the
				// widgetId field.
				Bundle extras = getIntent().getExtras();			

				Intent i = new Intent(getBaseContext(),
							CatMemoConfig_s.class);

				i.putExtra("EXTRA_APPWIDGET_ID",
							extras.getInt("EXTRA_APPWIDGET_ID"));

				if (widgetSize==1) {
					i.setAction("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_1X1");
					Uri data = Uri.withAppendedPath(
							Uri.parse("ENGSOFTMEMODOTS4FREE1X1://widget/id/"),
							String.valueOf(extras.getInt("EXTRA_APPWIDGET_ID")));
					i.setData(data);
				}
				else if (widgetSize == 2) {
					i.setAction("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_2X2");
					Uri data = Uri.withAppendedPath(
							Uri.parse("ENGSOFTMEMODOTS4FREE2X2://widget/id/"),
							String.valueOf(extras.getInt("EXTRA_APPWIDGET_ID")));
					i.setData(data);
				}
				else if (widgetSize == 3) {
					i.setAction("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_3X3");
					Uri data = Uri.withAppendedPath(
							Uri.parse("ENGSOFTMEMODOTS4FREE3X3://widget/id/"),
							String.valueOf(extras.getInt("EXTRA_APPWIDGET_ID")));
					i.setData(data);
				}
				else {
					i.setAction("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK_4X4");
					Uri data = Uri.withAppendedPath(
							Uri.parse("ENGSOFTMEMODOTS4FREE4X4://widget/id/"),
							String.valueOf(extras.getInt("EXTRA_APPWIDGET_ID")));
					i.setData(data);
				}
				
				PendingIntent pi = PendingIntent.getActivity(
							getBaseContext(), 0, i,
							PendingIntent.FLAG_UPDATE_CURRENT);
				// A failed send is ignored; the widget refresh and finish below still run.
				try {
					pi.send();
				} catch (Exception e) {
				}

				// Redraws the widget through the static updateAppWidget of the provider matching
				// widgetSize, now that the alarm keys are gone.
				AppWidgetManager appWidgetManager = AppWidgetManager
							.getInstance(AlertDialogClass_s.this);
				if (widgetSize == 1) {
					CatMemoAppWidgetProvider_1x1.updateAppWidget(
							AlertDialogClass_s.this, appWidgetManager, widgetId);
				} else if (widgetSize == 2) {
					CatMemoAppWidgetProvider_2x2.updateAppWidget(
							AlertDialogClass_s.this, appWidgetManager, widgetId);
				} else if (widgetSize == 3) {
					CatMemoAppWidgetProvider_3x3.updateAppWidget(
							AlertDialogClass_s.this, appWidgetManager, widgetId);
				} else {
					CatMemoAppWidgetProvider_4x4.updateAppWidget(
							AlertDialogClass_s.this, appWidgetManager, widgetId);
				}
				// Finishing leads to onDestroy, which releases the media player.
				finish();
			}
		});
		
		
		
		// Cancel skips the configuration screen: it only refreshes the widget, then closes the
		// dialog and the activity.
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AlertDialogClass_s.this);
				if (widgetSize == 1) {
					CatMemoAppWidgetProvider_1x1.updateAppWidget(	AlertDialogClass_s.this, appWidgetManager, widgetId);
				} else if (widgetSize == 2) {
					CatMemoAppWidgetProvider_2x2.updateAppWidget(	AlertDialogClass_s.this, appWidgetManager, widgetId);
				} else if (widgetSize == 3) {
					CatMemoAppWidgetProvider_3x3.updateAppWidget(	AlertDialogClass_s.this, appWidgetManager, widgetId);
				} else {
					CatMemoAppWidgetProvider_4x4.updateAppWidget(	AlertDialogClass_s.this, appWidgetManager, widgetId);
				} 
				mAlertDialog.dismiss();
				finish();
			}
		});
	}
    @Override
    protected void onDestroy() {
        // MediaPlayer.create returns null when the sound cannot be opened.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

    /**
     * Prefers OPTION_APPWIDGET_MIN_WIDTH when it is positive, which follows a resized widget, and
     * otherwise uses the provider's declared minWidth. Returns 0 when the id has no provider info,
     * which onCreate treats as "no limit".
     */
    private static float MaxwidthWidget(Context context, int widgetId) {
	    AppWidgetManager manager = AppWidgetManager.getInstance(context);
	    AppWidgetProviderInfo provider = manager.getAppWidgetInfo(widgetId);
		if (provider != null) {
			int max_width_dp;
			Bundle options = manager.getAppWidgetOptions(widgetId);
			if (options == null || options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) <= 0) {
				max_width_dp = provider.minWidth;
			} else {
				//widget size changed
				max_width_dp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
			}
			return max_width_dp;
	    }
	    return 0;
    }
    /**
     * Doubles the factor while both half-dimensions divided by it stay above the request. E.g. a
     * 1024x1024 image with a 256 request gives halves of 512: 512/1 > 256 makes the factor 2, and
     * 512/2 = 256 stops the loop, so decoding yields 512x512. An image not larger than the request
     * in either side gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
			int resId, int reqWidth, int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating a bitmap; the second
		// pass decodes at the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
