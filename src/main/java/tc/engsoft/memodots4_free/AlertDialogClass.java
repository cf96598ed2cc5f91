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

// AlertDialog.Builder을 이용
public class AlertDialogClass  extends Activity {

	AlertDialog mAlertDialog;
	AlertDialog.Builder mAlertDlgBuilder;

	// Dialog Layout(=CatMemo Layout) View 객체
	View mDialogView = null; // Layout 생성하는데 필요한 View객체
	ImageView mOKBtn, mCancelBtn;   // 알람 해제 및 취소 버튼

	public static LocaleManager localeManager;

	/**
	 * Applies the saved locale before the base context is attached, so every string and resource
	 * this activity loads later resolves in that locale.
	 */
	@Override
	protected void attachBaseContext(Context base) {

		localeManager = new LocaleManager(base);
		super.attachBaseContext(localeManager.setLocale(base));

	}


	ImageView alarm_BackgroundimageView;
	ImageView alarm_FrontimageView;

	TextView alarm_TexttextView;
	TextView alarm_icontextView;


	Vibrator vibrator; // 진동
	int widgetId; // 위젯 ID 를 받아오는 변수

	SharedPreferences settings; //CatMemoAppWidgetProvider 에서 설정 데이터를 받아오기 위한 객체
	SharedPreferences.Editor PE; // 설정 데이터를 받아오기 위한 객체의 editor
	MediaPlayer mp; // 소리 미디어 플레이어 변수

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate( savedInstanceState);
		// These flags let the alarm show over the lock screen and wake the display, because this
		// activity is the alarm itself and may start while the device is asleep.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON //화면 계속 켜짐 유지
				|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD //잠금을 풀기 전부터 화면 눌러서 동작 가능
				|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED //잠금화면에서도 팝업을 출력할 수 있는 권한 제공
				|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); //화면이 꺼져있을 때 강제로 켜주는 기능


// 위젯설정 내용 전달받기
		settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE); // 설정 프리퍼런스(CatMemoAppWidgetProvider 와 연동)
		mp = MediaPlayer.create(this, R.raw.cat1); //알람 Mp3 를 MediaPlayer 에 생성, 이름은 mp
		PE = settings.edit(); //SharedPreferences.Editor PE 객체

		Bundle extras = getIntent().getExtras(); //intent 로부터 추가 정보 추출, extra 는 번들의 형태
		// Without extras, widgetId stays 0 and every settings key below is built as
		// "WIDGETID0...".
		if (extras != null)
		{
			widgetId = extras.getInt("EXTRA_APPWIDGET_ID"); //extras 에 저장된 widget id 를 저장
		}
		// Sound and vibration flags are read here, before the same keys are removed further down,
		// so the read has to stay ahead of the removal.
		if(settings.getBoolean( "WIDGETID" + Integer.toString(widgetId) + "ALARMSOUND", false )) //알람 소리가 true 면 설정
		{
			mp.start(); //Mp3 소리 재생
		}

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); //진동 서비스 객체 vibrator

		if(settings.getBoolean( "WIDGETID" + Integer.toString(widgetId)  + "ALARMVIBRATE", false ))
		{
			// Vibrates once for 5000 ms; nothing in this class cancels it early.
			vibrator.vibrate( 5000 ); //알람 진동 설정이 true 일 경우 5000ms 만큼 진동 시작
		}


		// LayoutInflater 객체를 획득한다.
		LayoutInflater inflater = getLayoutInflater(); // 다이얼로그를 inflate 형식으로 등장

		Calendar currentTime = Calendar.getInstance();

		SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy/MM/dd"); // 위젯에 띄워줄 날짜형식(Y-M-d)
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm"); // 위젯에 띄워줄 시간형식(H:m)
		String formattedDate = dateFormat.format(currentTime.getTime());  // 위젯에 띄워줄 날짜
		String formattedTime = timeFormat.format(currentTime.getTime()); // 위젯에 띄워줄 시간

		mAlertDlgBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme); //알람 다이얼로그 형태
		mDialogView = inflater.inflate(R.layout.alarm_dialog_layout, null); //위젯의 레이아웃 내용 생성
		alarm_BackgroundimageView = mDialogView.findViewById ( R.id.alarm_BackgroundimageView); //위젯의 배경 이미지뷰
		alarm_TexttextView = mDialogView.findViewById ( R.id.alarm_TexttextView); //위젯의 텍스트
		alarm_icontextView = mDialogView.findViewById( R.id.alarm_icontextView); //위젯의 시간 날짜

		// A result of 0 means the widget has no provider info, so the layout sizes from the XML
		// are kept.
		float mWidthinDP = MaxwidthWidget(getApplicationContext(), widgetId);
		if(mWidthinDP != 0) {
			// Converts dp to pixels with the screen density, for example 250 dp at density 2.0
			// gives 500 px.
			int mWidthinPX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mWidthinDP, (this.getResources().getDisplayMetrics()));
			alarm_BackgroundimageView.setMaxWidth(mWidthinPX);
			alarm_TexttextView.setMaxWidth(mWidthinPX);
			alarm_BackgroundimageView.getLayoutParams().width = mWidthinPX;
			alarm_TexttextView.getLayoutParams().width = mWidthinPX;
		}
		alarm_BackgroundimageView.requestLayout();
		alarm_TexttextView.requestLayout();


		//TEXT SIZE를 설정함

		alarm_TexttextView.setTextSize(settings.getInt("WIDGETID" + Integer.toString(widgetId) + "TEXTSIZE", 12));
		//TEXT COLOR를 설정함
		alarm_TexttextView.setTextColor(settings.getInt("WIDGETID" + Integer.toString(widgetId) + "TEXTCOLOR", Color.BLACK));
		//TEXT를 설정함
		alarm_TexttextView.setText(settings.getString( "WIDGETID" + Integer.toString(widgetId) + "TEXT", getString(R.string.edittext) ));

		// 텍스트가 좌측정렬 혹은 가운데정렬임
		if( !settings.getBoolean( "WIDGETID" + Integer.toString(widgetId) + "CENTRAL", false) ) {
			// Left alignment is the default when the CENTRAL key has never been saved.
			alarm_TexttextView.setGravity(Gravity.START);
		} else {
			alarm_TexttextView.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		// The picture and the mask are drawn into one drawable, so the mask shape decides which
		// parts of the background show.
		MaskedDrawablePorterDuffSrcIn maskedDrawable = new MaskedDrawablePorterDuffSrcIn();
		//배경 이미지를 설정함
		maskedDrawable.setPictureBitmap(decodeSampledBitmapFromResource(this.getResources(),
				getResources().getIdentifier(settings.getString( "WIDGETID" + Integer.toString(widgetId) + "BACKGROUNDID", "background1" ), "drawable", this.getPackageName()), 296, 74));

		//마스크 p 설정함
		int checked_margin = settings.getInt("WIDGETID" + Integer.toString(widgetId) + "MARGIN", 1);
		// Margin values 1 to 3 pick mask_p1 to mask_p3; any other stored value falls through to
		// mask_p4.
		if(checked_margin == 1) {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(this.getResources(), getResources().getIdentifier("mask_p1" , "drawable", this.getPackageName()), 296, 74));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		} else if(checked_margin == 2) {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(this.getResources(), getResources().getIdentifier("mask_p2" , "drawable", this.getPackageName()), 296, 74));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		} else if(checked_margin == 3) {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(this.getResources(), getResources().getIdentifier("mask_p3" , "drawable", this.getPackageName()), 296, 74));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		} else {
			maskedDrawable.setMaskBitmap(decodeSampledBitmapFromResource(this.getResources(), getResources().getIdentifier("mask_p4" , "drawable", this.getPackageName()), 296, 74));
			alarm_BackgroundimageView.setImageDrawable(maskedDrawable);
		}

		// Shows the stored alarm date and time, which are still present because the removal
		// happens below; if either is missing, the current date or time is shown instead.
		alarm_icontextView.setText(settings.getString( "WIDGETID" + Integer.toString(widgetId) + "ALARMDATE", formattedDate ) + " " +
				settings.getString("WIDGETID" + Integer.toString(widgetId) + "ALARMTIME", formattedTime ));

		mOKBtn = mDialogView.findViewById(R.id.ID_Ok); //OK 버튼 이미지
		mCancelBtn = mDialogView.findViewById(R.id.ID_Cancel); //Cancel 버튼 이미지

		// With cancel disabled, the alarm can only be closed with the two buttons below.
		mAlertDlgBuilder.setCancelable( false ); //안드로이드의 백버튼으로 종료되지 않게함
		mAlertDlgBuilder.setInverseBackgroundForced( true );
		mAlertDlgBuilder.setView(mDialogView); //위에서 설정한 레이아웃으로 다이얼로그를 만듦

		mAlertDialog = mAlertDlgBuilder.create(); //알람 다이얼로그형태 mAlertDialog 를 만듦
		// Sets the window size after create(), once the dialog has a window, so the dialog spans
		// the screen width.
		mAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); //가로는 화면에 맞추고 세로는 내용에 맞춤
		mAlertDialog.show(); //다이얼로그를 띄움

		//설정했던 알람 기능을 삭제(일회성)
		PE.remove( "WIDGETID" + Integer.toString(widgetId) + "ALARMSET" ); //설정된 알람 삭제
		// The alarm is one-shot, so all of its keys for this widget are cleared as soon as it has
		// been shown.
		PE.remove("WIDGETID" + Integer.toString(widgetId) + "ALARMDATE"); //설정된 알람 날짜 삭제
		PE.remove("WIDGETID" + Integer.toString(widgetId) + "ALARMTIME"); //설정된 알람시간 삭제
		PE.remove( "WIDGETID" + Integer.toString(widgetId) + "ALARMSOUND" ); //설정된 알람 소리 삭제
		PE.remove( "WIDGETID" + Integer.toString(widgetId) + "ALARMVIBRATE" ); //설정된 알람 진동 삭제
		// commit() writes to storage right away, so the widget refreshes in the click handlers see
		// the alarm keys already removed.
		PE.commit(); //삭제를 반영함

		mOKBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { //해제 버튼을 누른다면


				mAlertDialog.dismiss();
				Bundle intentextra = getIntent().getExtras();
				Intent configIntent = new Intent(getBaseContext(), CatMemoConfig.class);
				configIntent.setAction("tc.engsoft.memodots4_free.CATMEMO_WIDGET_CLICK");
				configIntent.putExtra( "EXTRA_APPWIDGET_ID",intentextra.getInt("EXTRA_APPWIDGET_ID"));
				// The per-widget data URI keeps the PendingIntent for each widget distinct; with
				// request code 0 and FLAG_UPDATE_CURRENT, widgets sharing one URI would overwrite
				// each other's extras.
				configIntent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTMEMODOTS4FREE" + "://widget/id/"),
						String.valueOf(intentextra.getInt("EXTRA_APPWIDGET_ID"))));

				PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// A failed send is ignored, and the widget refresh and finish() below still run.
				try { pendingIntent.send();} catch (Exception e) {};

				CatMemoAppWidgetProvider.updateAppWidget(AlertDialogClass.this, AppWidgetManager.getInstance(AlertDialogClass.this)
						, widgetId);
				finish();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { //CANCEL 버튼을 누른다면

				// Refreshes the widget so it reflects the alarm keys removed above, then closes.
				CatMemoAppWidgetProvider.updateAppWidget(AlertDialogClass.this, AppWidgetManager.getInstance(AlertDialogClass.this)
						, widgetId);
				mAlertDialog.dismiss(); //다이얼로그 종료

				finish(); // 액티비티 종료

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
	 * Returns the widget's current minimum width in dp as reported by its options, falls back to
	 * the provider's declared minWidth, and returns 0 when the id has no provider info.
	 */
	private static float MaxwidthWidget(Context context, int appWidgetId)
	{
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);

		if (info != null) {
			Bundle opts = appWidgetManager.getAppWidgetOptions(appWidgetId);

			return ((opts != null) && (opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0)) ? opts.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) : info.minWidth;

		}
		return 0;
	}

	/**
	 * Returns the largest power of two that still leaves both sides of the sampled image above the
	 * requested size. For a 1200x300 image and 296x74, halves 600x150 give 2, then 4 (300>296,
	 * 75>74), then stop, so the result is 4 and the decoded size is 300x75.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// A value of 1 means the image is decoded at full size.
		int inSampleSize = 1;

//해상도가 크면 샘플링한다. powers of 2
		if (height > reqHeight || width > reqWidth) {

			final int halfWidth = width / 2;
			final int halfHeight = height / 2;

			while ((halfWidth / inSampleSize) > reqWidth &&
					(halfHeight / inSampleSize) > reqHeight) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
	                                                     int reqWidth, int reqHeight) {

// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass only fills outWidth and outHeight and returns no bitmap, so the full image is
		// never allocated just to be measured.
		options.inJustDecodeBounds = true;
		// A resource id of 0 from a failed getIdentifier lookup reaches this call unchanged.
		BitmapFactory.decodeResource(res, resId, options);

// resize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Must be reset before the second pass, or the method returns no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
