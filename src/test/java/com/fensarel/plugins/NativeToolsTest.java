/*
 * Exercises the plugin's static native tools under Robolectric: app info, store links, dialogs,
 * toasts, the phone number and SMS. None of these calls takes a context, so the setup step must
 * give PluginBase an activity first. Results are read back from Robolectric shadows: started
 * activities, the latest dialog and toast, telephony, the SMS manager, and log entries under the
 * "Unity" tag, where messages to Unity are written.
 */
package com.fensarel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.Toast;

import com.example.unitypluginsandroid.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeToolsTest {
	/**
	 * Each test gets a new activity from Robolectric.setupActivity, so no dialog or toast state
	 * carries over between tests.
	 */
	@Before
	public void setActivity() {
		PluginBase.SetActivity(Robolectric.setupActivity(MainActivity.class));
	}

	/**
	 * The looper is idled first so that a dialog shown through the main thread has appeared before
	 * getLatestDialog returns the most recent one.
	 */
	private static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void appInfoComesFromTheManifest() {
		// The expected values match the sample app's manifest and label.
		assertEquals("com.example.unitypluginsandroid", NativeTools.GetPackageName());
		assertEquals("1.0", NativeTools.GetVersionName());
		assertEquals(1, NativeTools.GetVersionCode());
		assertEquals("UnityPluginsAndroid", NativeTools.GetProductName());
	}

	@Test
	public void storeLinkStartsViewAsNewTaskOrReturnsFalse() {
		assertTrue(NativeTools.LaunchGoogleStore("com.example.game"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.example.game", started.getDataString());
		// The new-task bit is checked by masking, so other flags on the intent do not matter.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// With no app to handle the URI, starting fails.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// checkActivities(true) makes the shadow application refuse intents that no activity
		// resolves, so the URL variant is expected to report false.
		assertFalse(NativeTools.LaunchGoogleStoreUrl("market://details?id=com.example.game"));
	}

	@Test
	public void okDialogShowsAndItsButtonClosesIt() {
		NativeTools.ShowOkDialog("Title", "Message", "OK");
		AlertDialog dialog = latestDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("OK", ok.getText());
		ok.performClick();
		// The click's dismissal goes through the main looper, so the looper is idled before
		// isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateDialogSendsEachChoiceToUnity() {
		// The three arrays are parallel, with index i pairing a button, its label and the result
		// Unity gets. ShowRateDialog takes the labels in the order yes, later, never, so "Sure",
		// "Not now", "Never" put Sure on positive (Yes), Never on negative (No) and Not now on
		// neutral (Later).
		int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
		String[] labels = {"Sure", "Never", "Not now"};
		String[] results = {"Yes", "No", "Later"};
		for (int i = 0; i < buttons.length; i++) {
			NativeTools.ShowRateDialog("Rate", "Like it?", "Sure", "Not now", "Never");
			Button button = latestDialog().getButton(buttons[i]);
			assertEquals(labels[i], button.getText());
			button.performClick();
			// Idling lets the click handler run before the log is read.
			shadowOf(Looper.getMainLooper()).idle();
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
			// The "Unity" log keeps growing across passes within one test, so after the i-th click
			// there are i + 1 entries and the newest is at index i. For example, the second pass
			// expects 2 entries, the last ending in OnRateDialogResult(No).
			assertEquals(i + 1, logs.size());
			assertEquals(Tools.UNITY_GAME_OBJECT + ".OnRateDialogResult(" + results[i] + ")", logs.get(i).msg);
		}
	}

	@Test
	public void toastShowsTextWithLengthAndGravity() {
		// true is expected to give LENGTH_LONG and false LENGTH_SHORT, while the gravity passes
		// through unchanged.
		NativeTools.ShowToast("Long", true, Gravity.TOP);
		assertEquals("Long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());

		NativeTools.ShowToast("Short", false, Gravity.CENTER);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
	}

	@Test
	public void phoneNumberIsTheLineOneNumber() {
		TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// The shadow telephony manager's line-one number is what GetPhoneNumber must return.
		shadowOf(telephony).setLine1Number("5551234");
		assertEquals("5551234", NativeTools.GetPhoneNumber());
	}

	@Test
	public void smsGoesToSmsManagerWithSentAndDeliveredIntents() {
		NativeTools.SendSMS("5551234", "Hello");
		// The shadow records the last text's parameters. Its sent and delivery PendingIntents are
		// told apart by the actions of the intents they wrap.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5551234", sms.getDestinationAddress());
		assertEquals("Hello", sms.getText());
		assertEquals("SMS_SENT_ACTION", shadowOf(sms.getSentIntent()).getSavedIntent().getAction());
		assertEquals("SMS_DELIVERED_ACTION", shadowOf(sms.getDeliveryIntent()).getSavedIntent().getAction());
	}
}
