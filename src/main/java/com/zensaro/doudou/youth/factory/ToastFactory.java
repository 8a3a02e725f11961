/*
 * Shows two kinds of toast from static state: a loading toast with a custom centred view, and
 * plain text info toasts. showLoading drops any previous loading toast, builds a new one through
 * createLoading, shows it and sets Show_Toast. cycle starts a Timer that every 800 ms posts a SHOW
 * message to HandlerCycle, which shows the stored loading toast again, so calls are expected in
 * the order showLoading, then cycle. cancel clears the flag and drops the toast, and recycleThread
 * stops the timer. The info toast lives in mToast, apart from the loading one.
 */
package com.zensaro.doudou.youth.factory;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zensaro.doudou.youth.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastFactory {
	/**
	 * The current loading toast: assigned by createLoading, shown by showLoading and by the
	 * handler, and set to null by cancel.
	 */
	private static Toast toast = null;
	/**
	 * True from showLoading until cancel; the timer task reads it on the Timer's own thread to
	 * decide whether to post SHOW.
	 */
	public static boolean Show_Toast = false;

	/**
	 * Kept apart from the loading toast, so showInfo never cancels or replaces a loading toast.
	 */
	static Toast mToast = null;

	public static boolean isShowing() {
		return Show_Toast;
	}

	public static void cancel() {
		// The flag is cleared first so the timer task stops posting SHOW; nulling toast makes any
		// SHOW already queued do nothing.
		Show_Toast = false;
		if (toast != null)
			toast.cancel();
		toast = null;
	}

	public static void showLoading(Context context) {
		// Only one loading toast is kept; createLoading must run before show because it is what
		// assigns toast.
		if (toast != null)
			cancel();
		createLoading(context);
		toast.show();
		Show_Toast = true;
	}

	public static void showLoading(Context context, int res) {
		if (toast != null)
			cancel();
		createLoading(context, res);
		toast.show();
		Show_Toast = true;
	}

	public static void showLoading(Context context, String text) {
		if (toast != null)
			cancel();
		createLoading(context, text);
		toast.show();
		Show_Toast = true;
	}

	/**
	 * text is a string resource id and duration is passed to Toast.makeText unchanged, for example
	 * Toast.LENGTH_SHORT.
	 */
	public static void showInfo(Context context, int text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		}
		// mToast is non-null here on every path, so any info toast shown earlier is cancelled and
		// a fresh one is built from this context.
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
			mToast = Toast.makeText(context, text, duration);
		}

		mToast.show();
	}

	public static void showInfo(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		}
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
			mToast = Toast.makeText(context, text, duration);
		}

		mToast.show();
	}

	/**
	 * Inflates toast_loading with no parent and keeps the layout's own text.
	 */
	public static void createLoading(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout toastLayout = (LinearLayout) inflater.inflate(
				R.layout.toast_loading, null);
		Toast loadingToast = new Toast(context);
		loadingToast.setDuration(android.widget.Toast.LENGTH_SHORT);
		loadingToast.setGravity(Gravity.CENTER, 0, 0);
		loadingToast.setView(toastLayout);
		toast = loadingToast;
	}

	/**
	 * res is a string resource id, written into the view with id toast_textView before the toast
	 * is built.
	 */
	public static void createLoading(Context context, int res) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout toastLayout = (LinearLayout) inflater.inflate(
				R.layout.toast_loading, null);
		TextView textView = (TextView) toastLayout
				.findViewById(R.id.toast_textView);
		textView.setText(res);
		Toast loadingToast = new Toast(context);
		loadingToast.setDuration(android.widget.Toast.LENGTH_SHORT);
		loadingToast.setGravity(Gravity.CENTER, 0, 0);
		loadingToast.setView(toastLayout);
		toast = loadingToast;
	}

	public static void createLoading(Context context, String text) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout toastLayout = (LinearLayout) inflater.inflate(
				R.layout.toast_loading, null);
		TextView textView = (TextView) toastLayout
				.findViewById(R.id.toast_textView);
		textView.setText(text);
		Toast loadingToast = new Toast(context);
		loadingToast.setDuration(android.widget.Toast.LENGTH_SHORT);
		loadingToast.setGravity(Gravity.CENTER, 0, 0);
		loadingToast.setView(toastLayout);
		toast = loadingToast;
	}

	/**
	 * Set by cycle and stopped by recycleThread; a cancelled Timer cannot take new tasks, which is
	 * why cycle builds a new one each time.
	 */
	static Timer timer = null;

	/**
	 * Every 800 ms, starting at once, asks the handler to show the loading toast again while
	 * Show_Toast is set, so it stays up past its short duration. Each call cancels the previous
	 * Timer and makes a new one.
	 */
	public static void cycle() {
		// Stops any earlier timer first, so two timers never post SHOW at once.
		recycleThread();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			public void run() {
				if (Show_Toast)
					myHandler.sendEmptyMessage(SHOW);
			}
		}, 0, 800);
	}

	private static final int SHOW = 999;

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that first loads
	 * this class.
	 */
	static final HandlerCycle myHandler = new HandlerCycle();

	static class HandlerCycle extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SHOW:
				// The toast may have been set to null by cancel after SHOW was posted, so it is
				// checked here.
				if (toast != null)
					toast.show();
				break;
			default:
				break;
			}
		}
	}

	public static void recycleThread() {
		if (timer != null)
			timer.cancel();
	}
}
