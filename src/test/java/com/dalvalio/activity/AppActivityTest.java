/*
 * Checks AppActivity under Robolectric: the title and the connect button, the about dialog, the
 * offline test session with the bot, and the version check. The version check runs against a
 * server started by that test, or against none at all. Each test builds a fresh activity in
 * launch. stopServer closes whatever server that test started, so the port is free for the next
 * test.
 */
package com.dalvalio.activity;

import static com.dalvalio.TestServer.idleUntil;
import static com.dalvalio.activity.SessionActivityTest.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvalio.R;
import com.dalvalio.TestServer;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private AppActivity mActivity;
	/**
	 * Stays null in tests that start no server, and stopServer then skips it.
	 */
	private ChatServer mServer;

	@Before
	public void launch() {
		mActivity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		if (mServer != null)
			mServer.stop();
	}

	/** Picks 检查更新 and waits until the progress dialog is gone. */
	private void checkVersion() throws InterruptedException {
		// The progress dialog must be showing right after the click. The wait then runs the main
		// looper until the background check's answer has closed the dialog.
		shadowOf(mActivity).clickMenuItem(BaseActivity.MENU_ID_CHECK_VERSION);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idleUntil(() -> !progress.isShowing());
	}

	@Test
	public void newerVersionOffersDownloadPage() throws Exception {
		// The server answers V2.0 while the app is V1.0, as its title shows, so the check finds a
		// newer version.
		mServer = TestServer.start("V2.0");
		checkVersion();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本V2.0", shadowOf(dialog).getTitle().toString());
		// a phone whose only browser is not the stock one
		shadowOf(mActivity.getApplication()).checkActivities(true);
		// With checkActivities(true), startActivity fails for an intent that nothing resolves. The
		// http ACTION_VIEW intent can be started only because this browser is registered with a
		// matching filter.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(browser, filter);
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs whatever the button click queued on the main looper before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.chatapp.example/download", intent.getDataString());
	}

	@Test
	public void sameVersionIsCurrent() throws Exception {
		// The server reports the same V1.0 as the app, so the toast says no update is needed.
		mServer = TestServer.start("V1.0");
		checkVersion();
		assertEquals("当前已经是最新版本，无需更新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckWithoutServerFails() throws Exception {
		// No server is listening on the port, so the request fails. Only the prefix of the failure
		// toast is checked.
		checkVersion();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("版本检查失败"));
	}

	@Test
	public void launchShowsVersionAndConnectOpensSession() {
		assertEquals("友聊V1.0", mActivity.getTitle().toString());
		mActivity.findViewById(R.id.connect).performClick();
		// This only checks that SessionActivity was asked to start; the session itself is not
		// launched here.
		assertEquals(SessionActivity.class.getName(),
				shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void testSessionChatsWithBot() {
		shadowOf(mActivity).clickMenuItem(BaseActivity.MENU_ID_TEST);
		Intent intent = shadowOf(mActivity).getNextStartedActivity();
		// Building the session from the recorded intent keeps whatever the test menu put in it.
		SessionActivity session = Robolectric.buildActivity(SessionActivity.class, intent).setup().get();
		EditText input = session.findViewById(R.id.message);
		input.setText("你好");
		session.findViewById(R.id.send_msg).performClick();
		// Both lines are there without any looper run, so the bot's reply is produced during the
		// click itself.
		assertEquals(Arrays.asList("我:你好", "机器人:我是机器人，你好啊"), lines(session));
		// The first send cleared the input, so this click sends empty text, which is refused and
		// adds no line.
		session.findViewById(R.id.send_msg).performClick();
		assertEquals("您不能发送空信息~", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lines(session).size());
	}

	@Test
	public void aboutShowsVersionAndLink() {
		shadowOf(mActivity).clickMenuItem(BaseActivity.MENU_ID_ABOUT);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于友聊", shadowOf(dialog).getTitle().toString());
		assertEquals("版本:V1.0", ((TextView) dialog.findViewById(R.id.version_text)).getText().toString());
		// Only part of the dialog text is checked: it must contain the site link.
		assertTrue(((TextView) dialog.findViewById(R.id.text)).getText().toString().contains("http://www.chatapp.example"));
	}
}
