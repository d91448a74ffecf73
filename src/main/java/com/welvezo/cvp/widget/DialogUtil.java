/*
 * Static helpers that build and show the app's dialogs and its custom toast. Each dialog method
 * inflates its own layout into a new Dialog (MyDialog style, or MyDialogWeb for the web page),
 * wires button clicks that dismiss and may then call the caller's listener or callback, sizes the
 * window through AppUtil and shows it at once. The Context must therefore be able to host a
 * window. The toast helpers share one static Toast, so cancelToast can remove whatever showToast
 * put up. No method returns a result; callers learn of taps only through listeners.
 */
package com.welvezo.cvp.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvezo.cvp.R;
import com.welvezo.cvp.entity.AppValuePop;
import com.welvezo.cvp.util.AppLogger;
import com.welvezo.cvp.util.AppUtil;
import com.welvezo.cvp.util.DensityUtil;
import com.welvezo.cvp.util.ToastUtil;

@SuppressLint("JavascriptInterface")
public class DialogUtil {

    /**
     * Keeps only the last duration computed by showToastWithDuration; showToast itself always uses
     * its own argument.
     */
    private static int toastDuration = 2;

    /**
     * One Toast shared by all calls: showToast creates it on first use and cancelToast clears it,
     * so the next call builds a fresh one.
     */
    private static android.widget.Toast toast;
	// 此处防止toast被多次调用方便退出应用取消显示。
	public static void showToast(Context context, String msg, int duration) {
		// Null or empty messages are dropped without any output.
		if (msg!=null&&!msg.isEmpty()) {
			//为true时表示应用处于后台
			if(AppUtil.isAppBackground(context)){
				// Nothing is shown in this case; the message only goes to the log.
				AppLogger.info("showToast",  "isAppBackground");
			}else{
				// A new view is inflated on every call and set on the toast, so the text and the
				// tap listener below always belong to the current message.
				View inflate = View.inflate(context, R.layout.my_toast, null);
				LinearLayout ll_my_toast = (LinearLayout) inflate.findViewById(R.id.ll_my_toast);
				TextView tv_my_toast = (TextView) inflate.findViewById(R.id.tv_my_toast);
				LinearLayout ll_my_toast_layout = (LinearLayout) inflate.findViewById(R.id.ll_my_toast_layout);
				tv_my_toast.setText(msg);
				if(toast == null){
					toast = new android.widget.Toast(context);
					toast.setDuration(duration);
					toast.setView(inflate);
					// Gravity FILL is set only when the toast is created; a reused toast keeps the
					// gravity it already has.
					toast.setGravity(Gravity.FILL, 0, 0);
				}else{
					toast.setDuration(duration);
					toast.setView(inflate);
				}
				toast.show();
				AppLogger.info("ApiManagerUtil", "mToast:" + toast);
				// The listener is attached after show(); tapping the toast's layout cancels it
				// early and clears the shared reference.
				ll_my_toast.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppLogger.info("setOnTouchListener", "setOnTouchListener");
						 cancelToast();
					}
				});
			}
		}
	}
	/**
	 * Does nothing when no toast exists; after cancelling, the next showToast builds a new Toast.
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

	}
	public static void showToastWithDuration(Context context, String msg)   
    {    
	    // ToastUtil derives the duration from the message, and the value goes straight to
	    // Toast.setDuration.
	    toastDuration = ToastUtil.calculateToastDuration(msg);
	    showToast(context, msg, toastDuration);
    }
	public static void showToastRes(Context context, int resId)   
    {    
		// getString runs first, so an unknown resId throws Resources.NotFoundException before any
		// toast code runs.
		showToastWithDuration(context, context.getString(resId));
    }
	
	/**
	 * Not cancelable, so back and outside touches are ignored; the fixed-label button is the only
	 * way to close it, and nothing is called back.
	 */
	public static void showConfirmDialog(final Context context, String msg) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCancelable(false);
		View view = View.inflate(context, R.layout.msg_dialog, null);
		
		TextView tv_msg_warn = (TextView) view.findViewById(R.id.tv_msg_warn);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		
		tv_msg_warn.setText(msg);
		bt_ok.setText("确  认");
		bt_ok.setTextColor(Color.WHITE);
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setContentView(view);
        AppUtil.setDialogWidth(context, dialog, 40);
	    dialog.show();
	}
	/**
	 * General single-button message dialog; showMessageDialog and showMessageDialogCancelable both
	 * call it with size 0.
	 */
	public static void showMessageDialogWithSize(final Context context, String msg, String btnText, boolean cancelable,int size, final OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCancelable(cancelable);
		View view = View.inflate(context, R.layout.msg_dialog, null);
		
		TextView tv_msg_warn = (TextView) view.findViewById(R.id.tv_msg_warn);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		
		tv_msg_warn.setText(msg);
		// A size of 0 keeps the layout's text size; any other value is applied in scaled pixels by
		// setTextSize.
		if(size != 0){
			tv_msg_warn.setTextSize(size);
		}
		bt_ok.setText(btnText);
		bt_ok.setTextColor(Color.WHITE);
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so the listener runs with the dialog
				// already closing; a null listener just closes it.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		
		dialog.setContentView(view);
		AppUtil.setDialogWidth(context, dialog, 40);
		dialog.show();
	}
	
	/**
	 * Two-button dialog: btnText1 always goes on bt_ok and btnText2 on bt_cancle, while style
	 * decides the look and which button carries the listener.
	 */
	public static void showStyledDialog(final Context context, String msg, String btnText1, String btnText2, boolean cancelable, final OnClickListener listener, String style) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCancelable(cancelable);
		View view = View.inflate(context, R.layout.msg_dialog2, null);

		Button confirm_btn = (Button) view.findViewById(R.id.bt_ok);
		Button cancel_btn = (Button) view.findViewById(R.id.bt_cancle);
		TextView message = (TextView) view.findViewById(R.id.tv_msg);
		// Switching on a String throws NullPointerException when style is null. With "sc" and
		// "yyjz" the listener is on cancel_btn and confirm_btn only dismisses. With "bbsgsc" or
		// any other value it is the other way round.
		switch (style) {
			case "sc":
				message.setTextSize(16);
				message.setText(msg);
				message.setGravity(Gravity.CENTER);
				message.setTextColor(context.getResources().getColor(R.color.textNewGray));
				// Side padding is 22dp for "sc" and "bbsgsc", 8dp for "yyjz" and 10dp otherwise;
				// only "sc" and the default branch centre the message.
				message.setPadding(DensityUtil.dp2px(context,22), 0, DensityUtil.dp2px(context,22), 0);
				confirm_btn.setTextSize(16);
				confirm_btn.setTextColor(context.getResources().getColor(R.color.textNewGray));
				confirm_btn.setText(btnText1);
				confirm_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				cancel_btn.setText(btnText2);
				cancel_btn.setTextSize(16);
				cancel_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener!=null){
							listener.onClick(v);
						}
					}
				});
				break;
			case "yyjz":
				message.setTextSize(16);
				cancel_btn.setTextSize(16);
				confirm_btn.setTextSize(16);
				confirm_btn.setTextColor(context.getResources().getColor(R.color.textNewGray));
				message.setText(msg);
				message.setPadding(DensityUtil.dp2px(context,8), 0, DensityUtil.dp2px(context,8), 0);
				message.setTextColor(context.getResources().getColor(R.color.textNewGray));

				cancel_btn.setText(btnText2);
				cancel_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener!=null) {
							listener.onClick(v);
						}
					}
				});
				confirm_btn.setText(btnText1);
				confirm_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				break;
			case "bbsgsc":
				message.setTextSize(16);
				cancel_btn.setTextSize(16);
				confirm_btn.setTextSize(16);
				confirm_btn.setTextColor(context.getResources().getColor(R.color.textNewGray));
				message.setText(msg);
				message.setPadding(DensityUtil.dp2px(context,22), 0, DensityUtil.dp2px(context,22), 0);
				message.setTextColor(context.getResources().getColor(R.color.textNewGray));

				cancel_btn.setText(btnText2);
				cancel_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				confirm_btn.setText(btnText1);
				confirm_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener!=null) {
							listener.onClick(v);
						}
					}
				});
				break;
			default:
				message.setGravity(Gravity.CENTER);
				message.setTextSize(16);
				cancel_btn.setTextSize(16);
				confirm_btn.setTextSize(16);
				confirm_btn.setTextColor(context.getResources().getColor(R.color.textNewGray));
				message.setText(msg);
				message.setPadding(DensityUtil.dp2px(context,10), 0, DensityUtil.dp2px(context,10), 0);
				message.setTextColor(context.getResources().getColor(R.color.textNewGray));

				cancel_btn.setText(btnText2);
				cancel_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				confirm_btn.setText(btnText1);
				confirm_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if(listener!=null){
							listener.onClick(v);
						}
					}
				});
				break;
		}

		dialog.setContentView(view);
		// Here the width argument is 25dp converted to pixels, where the other dialogs pass the
		// plain number 40.
		AppUtil.setDialogWidth(context, dialog,  DensityUtil.dp2px(context,25));
		dialog.show();
	}
	
	/**
	 * Shows a web page in a full-screen dialog. listener is called on every dismiss of that
	 * dialog, and loadCount is handed to WebDialogClient, which counts further navigations from
	 * that value.
	 */
	public static void showWebDialog(final Context context,String url, final AppValuePop pop, int loadCount, OnClickListener listener) {
		DismissCallbackDialog dialog = new DismissCallbackDialog(context, R.style.MyDialogWeb, listener);
		dialog.setCancelable(true);
		View view = View.inflate(context, R.layout.msg_web, null);
		WebView webView = (WebView) view.findViewById(R.id.webView);
		// Colour 0 is fully transparent, so the page shows over the screen until WebDialogClient
		// turns it white after a later navigation.
		webView.setBackgroundColor(0);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(url);
		// WebDialogClient receives the dialog so that the page's close call and load errors can
		// dismiss it.
		webView.setWebViewClient(new WebDialogClient(webView, dialog, pop, context, loadCount));
		dialog.setContentView(view);
		AppUtil.setDialogFullScreen(context, dialog);
		dialog.show();
	}
	
	/**
	 * Not cancelable and keeps the default text size, so only the button closes it.
	 */
	public static void showMessageDialog(final Context context, String msg, String btnText, final OnClickListener listener) {
		showMessageDialogWithSize(context, msg, btnText, false, 0, listener);
	}
	
	/**
	 * Same as showMessageDialog, except the caller chooses whether back and outside touches may
	 * close it.
	 */
	public static void showMessageDialogCancelable(final Context context,String msg, String btnText, boolean cancelable, final OnClickListener listener) {
		showMessageDialogWithSize(context, msg, btnText, cancelable, 0, listener);
	}
	
	/**
	 * Receives the entered text with leading and trailing whitespace trimmed; it can be empty
	 * except when it comes from showOneLineInputDialog.
	 */
	public interface InputCallback {
		public void onInput(String name);
	}

	/**
	 * OK closes the dialog and then passes the trimmed input, possibly empty, to callback. Cancel,
	 * back or an outside touch close it without any callback.
	 */
	public static void showInputDialog(final Context context,
			String title, final InputCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCancelable(true);
		View view = View.inflate(context, R.layout.msg_input_mulline_dialog, null);
		
		TextView tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
		final EditText et_input = (EditText) view.findViewById(R.id.et_input);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		
		tv_msg_title.setText(title);
		
		bt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null){
    				String input = et_input.getText().toString().trim();
    				callback.onInput(input);
    			}
            }
        });
		dialog.setContentView(view);
		AppUtil.setDialogWidth(context, dialog, 40);
		dialog.show();
	}

    /**
     * Unlike the other input dialogs, OK refuses blank input: msg is shown as a toast instead and
     * the dialog stays open, so callback only ever gets non-empty text.
     */
    public static void showOneLineInputDialog(final Context context,
                                              String title, String tip, final InputCallback callback, final String msg) {
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCancelable(true);
        View view = View.inflate(context, R.layout.msg_input_oneline_dialog2, null);

        TextView tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
        final EditText et_input = (EditText) view.findViewById(R.id.et_input);
        Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
        Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);

        tv_msg_title.setText(title);
        bt_cancle.setTextColor(context.getResources().getColor(R.color.textNewGray));
        bt_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input made only of spaces counts as empty.
                if (et_input.getText().toString().trim().equals("")) {
                    DialogUtil.showToastWithDuration(context, msg);
                } else {
                    dialog.dismiss();
                    if (callback != null) {
                        String input = et_input.getText().toString().trim();
                        callback.onInput(input);

                    }
                }
            }
        });
        dialog.setContentView(view);
        AppUtil.setDialogWidth(context, dialog, 40);
        dialog.show();
    }
	
	/**
	 * Uses the same layout as showInputDialog and handles OK and Cancel the same way.
	 */
	public static void showMultiLineInputDialog(final String inputTip,final Context context,
			String title, final InputCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCancelable(true);
		View view = View.inflate(context, R.layout.msg_input_mulline_dialog, null);
		
		TextView tv_msg_title = (TextView) view.findViewById(R.id.tv_msg_title);
		final EditText et_input = (EditText) view.findViewById(R.id.et_input);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		
		tv_msg_title.setText(title);
		
		bt_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(callback != null){
    				String input = et_input.getText().toString().trim();
    				callback.onInput(input);
    			}
            }
        });
		dialog.setContentView(view);
		AppUtil.setDialogWidth(context, dialog, 40);
		dialog.show();
	}
}
