package com.dalvalio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvalio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {

	private static SessionActivity open() {
		return Robolectric.buildActivity(SessionActivity.class).setup().get();
	}

	/** Runs the main looper until done holds, for what the background threads hand to it. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String title(AlertDialog dialog) {
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void connectWithoutServerShowsError() throws Exception {
		open();
		idleUntil(() -> "系统提示".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
	}

	@Test
	public void readmeShowsChatRules() {
		SessionActivity activity = open();
		activity.findViewById(R.id.readme).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("聊天必读", title(dialog));
		assertEquals(activity.getString(R.string.readme_text),
				((TextView) dialog.findViewById(R.id.readme_text)).getText().toString());
	}

	@Test
	public void pickedPhraseReplacesInput() {
		SessionActivity activity = open();
		EditText input = activity.findViewById(R.id.message);
		input.setText("abc");
		shadowOf(activity).clickMenuItem(BaseActivity.MENU_ID_SIMPLE_MSG);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(activity.getResources().getStringArray(R.array.simple_msg)[1], input.getText().toString());
	}

	@Test
	public void emptyMessageIsRefused() {
		SessionActivity activity = open();
		ListView list = activity.findViewById(R.id.list);
		int lines = list.getCount();
		activity.findViewById(R.id.send_msg).performClick();
		assertEquals("您不能发送空信息~", ShadowToast.getTextOfLatestToast());
		assertEquals(lines, list.getCount());
	}
}
