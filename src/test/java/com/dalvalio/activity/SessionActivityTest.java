/*
 * Drives SessionActivity against the local ChatServer over real HTTP. A test usually starts the
 * server and registers a peer through hello, then opens the activity, whose own connect pairs with
 * that peer. It then waits with idleUntil until the background requests' results reach the screen.
 * Server ids count from 1 on each new server, which lets the helpers name user 2 directly. Some
 * tests start no server, reach the error dialog and then check the input and the menus with no
 * partner. leave ends any live chat and stops the server, so nothing is still polling when the
 * next test starts.
 */
package com.dalvalio.activity;

import static com.dalvalio.TestServer.call;
import static com.dalvalio.TestServer.hello;
import static com.dalvalio.TestServer.idleUntil;
import static com.dalvalio.TestServer.send;
import static com.dalvalio.TestServer.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvalio.R;
import com.dalvalio.TestServer;

import chatserver.ChatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionActivityTest {
	/**
	 * Shown once a pairing succeeds. changePersonRemovesOldIdAndPairsAnew counts this line to tell
	 * a second pairing from the first.
	 */
	private static final String GREETING = "已和一位陌生朋友建立连接，打个招呼吧！";
	private ChatServer mServer;
	private SessionActivity mActivity;

	/**
	 * Each test waits for its connect to end; a live chat is left here, so that no polling goes on
	 * into the next test.
	 */
	@After
	public void leave() {
		// If one back press leaves the activity open, as in a live chat, the exit question is
		// confirmed. A screen that back finishes at once needs no confirm.
		if (mActivity != null && !mActivity.isFinishing()) {
			back();
			if (!mActivity.isFinishing())
				confirm("你确定要退出聊天吗？");
		}
		if (mServer != null)
			mServer.stop();
	}

	private SessionActivity open() {
		return mActivity = Robolectric.buildActivity(SessionActivity.class).setup().get();
	}

	/** Opens a session with no server, and waits until its connect has failed with the error dialog. */
	private SessionActivity openWithoutServer() throws InterruptedException {
		open();
		// ProgressDialog is an AlertDialog, so the wait ends once the latest alert is no longer
		// the connect progress. The assert then checks that it is the error dialog.
		idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("系统提示", title(ShadowAlertDialog.getLatestAlertDialog()));
		return mActivity;
	}

	private void back() {
		// Sends a full press, key down and then key up, as the hardware back key would.
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Starts the server with a peer waiting to be paired; the peer's id. */
	private long connect() throws IOException {
		mServer = TestServer.start("V1.0");
		// The peer registers first and waits unpaired, so the app's connect that comes next pairs
		// with it. On a fresh server the peer's id is 1.
		return hello();
	}

	/** The list's lines as the user sees them. */
	static List<String> lines(Activity activity) {
		ListView list = activity.findViewById(R.id.list);
		List<String> lines = new ArrayList<String>();
		// Each row is built anew by passing no recycled view. Only its R.id.text view is read, so
		// the create_at time is not part of a line.
		for (int i = 0; i < list.getCount(); i++)
			lines.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return lines;
	}

	private static String title(AlertDialog dialog) {
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}

	private static void confirm(String question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The question is checked first, so a missing or different dialog fails here. The neutral
		// button confirms, and idle then runs what the click queued.
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectPairsWithStranger() throws Exception {
		connect();
		SessionActivity activity = open();
		// The first line and the progress dialog are both there before any looper run, while the
		// connect is still pending.
		assertEquals("正在建立连接...", lines(activity).get(0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		idleUntil(() -> "连线成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(lines(activity).contains(GREETING));
		// A successful pairing also starts the vibrator, as Robolectric's shadow records.
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void sentMessageIsShownAndReachesPeer() throws Exception {
		long peer = connect();
		SessionActivity activity = open();
		idleUntil(() -> lines(activity).contains(GREETING));
		EditText input = activity.findViewById(R.id.message);
		input.setText("你好");
		activity.findViewById(R.id.send_msg).performClick();
		ListView list = activity.findViewById(R.id.list);
		// The own line is added at the end of the list at once, before the server has seen it, and
		// it carries a non-empty time.
		assertEquals("我:你好", lines(activity).get(list.getCount() - 1));
		assertFalse(((TextView) list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.create_at)).getText().toString().isEmpty());
		assertEquals("", input.getText().toString());
		String[] got = new String[1];
		// Polls the peer's queue until a value arrives. An answer with no value gives null and the
		// poll repeats. The one-element array lets the lambda hand the found text out.
		idleUntil(() -> (got[0] = tag(call("/get?id=" + peer + "&i=0", null), "value")) != null);
		assertEquals("你好", got[0]);
		// a message that can't be sent says so
		mServer.stop();
		// With the server stopped, the send's request fails and the activity adds a line starting
		// with 发送失败.
		input.setText("再见");
		activity.findViewById(R.id.send_msg).performClick();
		idleUntil(() -> lines(activity).stream().anyMatch(line -> line.startsWith("发送失败")));
	}

	/**
	 * Opens a session whose connect waits alone for a partner, as the server's user 2: user 1 is
	 * gone first, because the next test's peer is 1 and its connect first kills this test's id.
	 */
	private ActivityController<SessionActivity> openWaiting() throws Exception {
		mServer = TestServer.start("V1.0");
		// hello makes user 1 and /rm drops it at once, so the app's connect becomes user 2 with
		// nobody to pair with.
		call("/rm?id=" + hello(), null);
		ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class).setup();
		mActivity = controller.get();
		// /my answers success true only once id 2 exists, that is, once the app's connect has
		// registered.
		idleUntil(() -> "true".equals(tag(call("/my?id=2", null), "success")));
		return controller;
	}

	@Test
	public void droppedIdEndsTheWaitWithError() throws Exception {
		openWaiting();
		// Dropping id 2 on the server makes the app's wait for a partner end with the 系统提示 dialog.
		call("/rm?id=2", null);
		idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("系统提示", title(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void leavingWhileConnectingGivesUpTheId() throws Exception {
		ActivityController<SessionActivity> controller = openWaiting();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		back();
		// Back while connecting finishes the activity at once, with no question.
		assertTrue(mActivity.isFinishing());
		controller.destroy();
		// the server drops the id, so the wait ends, and the screen that has gone shows no error
		idleUntil(() -> !progress.isShowing());
		// An id the server no longer holds answers false, which shows that leaving gave the id up.
		assertEquals("false", tag(call("/my?id=2", null), "success"));
		// The latest dialog is still the saved progress dialog, so no error dialog appeared after
		// destroy.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	/** Waits, without running the main looper, until the server has paired the peer with the app. */
	private static void awaitPaired(long peer) throws InterruptedException {
		// friendsId stays 0 until the peer is paired; 500 tries of 20 ms give about 10 s. The main
		// looper is not run here, so the messages sent next are queued on the server before the
		// app handles the pairing.
		for (int i = 0; "0".equals(tag(call("/my?id=" + peer, null), "friendsId")); i++) {
			assertTrue("not paired", i < 500);
			Thread.sleep(20);
		}
	}

	@Test
	public void twoMessagesInOnePollAreBothShown() throws Exception {
		long peer = connect();
		SessionActivity activity = open();
		awaitPaired(peer);
		send(peer, "一");
		// The angle brackets check that the text survives the XML round trip and is shown as
		// typed.
		send(peer, "<二>");
		idleUntil(() -> lines(activity).contains("陌生人:<二>"));
		assertTrue(lines(activity).contains("陌生人:一"));
	}

	@Test
	public void peerLeavingStopsPolling() throws Exception {
		long peer = connect();
		SessionActivity activity = open();
		awaitPaired(peer);
		// Removing the peer makes the app's next poll find the partner gone.
		call("/rm?id=" + peer, null);
		idleUntil(() -> lines(activity).contains("对方不在线，请重新连接"));
		// the stranger is dead now: back leaves without asking
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void changePersonRemovesOldIdAndPairsAnew() throws Exception {
		long first = connect();
		SessionActivity activity = open();
		idleUntil(() -> lines(activity).contains(GREETING));
		// The first peer is already paired with the app, so this new user waits unpaired. The
		// app's next connect after changing pairs with it.
		long second = hello();
		activity.findViewById(R.id.change_person).performClick();
		confirm("你确定要换人吗？");
		// A second greeting means the new pairing has completed.
		idleUntil(() -> Collections.frequency(lines(activity), GREETING) == 2);
		// errorcode 2 for the first peer means its partner, the app's old id, has been removed
		// from the server.
		assertEquals("2", tag(call("/get?id=" + first + "&i=0", null), "errorcode"));
		// A friendsId other than 0 shows the second user is now paired.
		assertFalse("0".equals(tag(call("/my?id=" + second, null), "friendsId")));
	}

	@Test
	public void backInLiveChatAsksThenLeaves() throws Exception {
		connect();
		SessionActivity activity = open();
		idleUntil(() -> lines(activity).contains(GREETING));
		back();
		// In a live chat, back asks first instead of leaving.
		assertFalse(activity.isFinishing());
		confirm("你确定要退出聊天吗？");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void readmeShowsChatRules() throws Exception {
		// No server is needed, because the readme can be opened from the error state.
		SessionActivity activity = openWithoutServer();
		activity.findViewById(R.id.readme).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("聊天必读", title(dialog));
		assertEquals(activity.getString(R.string.readme_text),
				((TextView) dialog.findViewById(R.id.readme_text)).getText().toString());
	}

	@Test
	public void pickedPhraseReplacesInput() throws Exception {
		SessionActivity activity = openWithoutServer();
		EditText input = activity.findViewById(R.id.message);
		input.setText("abc");
		shadowOf(activity).clickMenuItem(BaseActivity.MENU_ID_SIMPLE_MSG);
		// Picks the second phrase, which replaces the earlier text abc rather than adding to it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(activity.getResources().getStringArray(R.array.simple_msg)[1], input.getText().toString());
	}

	@Test
	public void emptyOrUnconnectedMessageIsRefused() throws Exception {
		SessionActivity activity = openWithoutServer();
		// The count is taken after the connect has failed, so only the send could change it.
		int lines = lines(activity).size();
		activity.findViewById(R.id.send_msg).performClick();
		assertEquals("您不能发送空信息~", ShadowToast.getTextOfLatestToast());
		assertEquals(lines, lines(activity).size());
		// with no stranger, text is kept and not sent
		EditText input = activity.findViewById(R.id.message);
		input.setText("你好");
		// Non-empty text with no partner gets a different toast and stays in the input.
		activity.findViewById(R.id.send_msg).performClick();
		assertEquals("还没有连接到聊天对象", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", input.getText().toString());
	}
}
