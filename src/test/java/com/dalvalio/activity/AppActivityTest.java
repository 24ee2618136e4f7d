package com.dalvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.dalvalio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private AppActivity mActivity;

	@Before
	public void launch() {
		mActivity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void launchShowsVersionAndConnectOpensSession() {
		assertEquals("友聊V1.0", mActivity.getTitle().toString());
		mActivity.findViewById(R.id.connect).performClick();
		assertEquals(SessionActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionAndLink() {
		shadowOf(mActivity).clickMenuItem(BaseActivity.MENU_ID_ABOUT);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于友聊", shadowOf(dialog).getTitle().toString());
		assertEquals("版本:V1.0", ((TextView) dialog.findViewById(R.id.version_text)).getText().toString());
		assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().contains("http://www.chatapp.example"));
	}
}
