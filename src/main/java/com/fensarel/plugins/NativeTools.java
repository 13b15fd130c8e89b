/*
 * Static helpers called from Unity that open Play Store pages, show dialogs and toasts, read app
 * and phone details and send SMS. Every method uses the activity and context fields set up in
 * PluginBase. Dialogs and toasts are posted with runOnUiThread, so they are built on the UI thread
 * whatever thread calls in. The rate dialog reports the user's choice back to Unity through
 * Tools.SendUnityMessage.
 */
package com.fensarel.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class NativeTools extends PluginBase {
	public static boolean LaunchGoogleStore(String packageName) {
		return LaunchGoogleStoreUrl("market://details?id=" + packageName);
	}
	
	public static boolean LaunchGoogleStoreUrl(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.setData(Uri.parse(url)); 
	    	// NEW_TASK is required because context is the application context from PluginBase, not
	    	// an activity.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    	context.startActivity(intent);
	    	return true;
		} catch(Exception e) {
			// Any failure, such as no app handling the URI, is reported as false instead of being
			// thrown to the caller.
			return false;
		}
    }
	
	public static void ShowOkDialog(
			final String title, 
			final String message, 
			final String ok){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setTitle(title);
		    	builder.setMessage(message);
		    	
		    	// This button only closes the dialog; nothing is sent back to Unity.
		    	builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {

		    		}
		    	});

		    	AlertDialog alertDialog = builder.create();
		    	alertDialog.show();
		    }
		});	
	}
	public static void ShowRateDialog(
			final String title, 
			final String message, 
			final String yes, 
			final String later,
			final String no){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    	builder.setTitle(title);
		    	builder.setMessage(message);
		    	
		    	// 확인 버튼 설정
		    	builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			// All three buttons send the same message name, so Unity tells them apart
		    			// by the Yes, No or Later argument.
		    			Tools.SendUnityMessage("OnRateDialogResult", "Yes");
		    		}
		    	});

		    	// 취소 버튼 설정
		    	builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			Tools.SendUnityMessage("OnRateDialogResult", "No");
		    		}
		    	});

		    	// 다음에 버튼 설정
		    	builder.setNeutralButton(later, new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			Tools.SendUnityMessage("OnRateDialogResult", "Later");
		    		}
		    	});

		    	// 창 띄우기
		    	AlertDialog alertDialog = builder.create();
		    	alertDialog.show();
		    }
		});
	}
	
	/**
	 * @param text Text to display
	 * @param gravity Text display location. ex) Gravity.CENTER
	 */
	public static void ShowToast(final String text, final boolean longLength, final int gravity){
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	// Any exception while building or showing the toast is dropped silently.
		    	try{
			    	Toast toast = Toast.makeText(context, text, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
			    	// Zero offsets place the toast exactly at the given gravity position.
			    	toast.setGravity(gravity, 0, 0);
			    	toast.show();
		    	} catch (Exception e) {
		    	}
		    }
		});
	}
	
	/**
	 * These forward to Tools with the shared application context.
	 */
	public static String GetPackageName() { return Tools.GetPackageName(context); }
	public static String GetVersionName() { return Tools.GetVersionName(context); }
	public static int GetVersionCode() { return Tools.GetVersionCode(context); }
	public static String GetProductName() { return Tools.GetProductName(context); }
	
	
	public static String GetPhoneNumber() {
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getLine1Number();
	}
	public static void SendSMS(String smsNumber, String smsText) {	

        // Both broadcasts use request code 0 but different actions, so they are separate
        // PendingIntents; the receivers below filter on these same action strings.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT_ACTION"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED_ACTION"), 0);

        // ---when the SMS has been sent---
		context.registerReceiver(new BroadcastReceiver(){

		@Override

		public void onReceive(Context context, Intent intent) {

		// The receiver unregisters itself when it first fires, so it handles only one sent report.
		context.unregisterReceiver(this);

		// getResultCode holds the sending outcome the system set on this broadcast.
		switch (getResultCode())

		{

		case Activity.RESULT_OK:

            break;

		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

		break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:

		break;

		case SmsManager.RESULT_ERROR_NULL_PDU:

		break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:

		break;

		}

		}

		}, new IntentFilter("SMS_SENT_ACTION"));

		// ---when the SMS has been delivered---
		context.registerReceiver(new BroadcastReceiver(){

		@Override

		public void onReceive(Context context, Intent intent) {

		// Like the sent receiver, this one handles only the first delivery report.
		context.unregisterReceiver(this);

		switch (getResultCode())

		{

		case Activity.RESULT_OK:

		break;

		case Activity.RESULT_CANCELED:

		break;

		}

		}

		}, new IntentFilter("SMS_DELIVERED_ACTION"));
	
		// The receivers are registered before sending, so they are already listening when a report
		// broadcast arrives.
		SmsManager smsManager = SmsManager.getDefault();
	    // A null service center address means the default SMS center is used.
	    smsManager.sendTextMessage(smsNumber, null , smsText, sentPI, deliveredPI);
	}
}
