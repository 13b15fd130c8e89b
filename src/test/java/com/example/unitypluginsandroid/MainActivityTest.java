/*
 * Checks under Robolectric that the sample activity, once set up, shows its action bar and gives
 * the content view exactly one child, a FrameLayout from its layout.
 */
package com.example.unitypluginsandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void opensWithItsLayoutUnderAnActionBar() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(activity.getSupportActionBar().isShowing());
		// android.R.id.content is the frame that setContentView fills.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
	}
}
