/*
 * The chat screen pairs the user with a stranger, or with a local Bot in test mode, and lists both
 * sides' messages. onCreate builds the Self person. startConnect shows a progress dialog and asks
 * the server logic to connect, which reports back through onFinish or onError. onFinish wraps the
 * ConnectResult in a Stranger and sets Self and Stranger as each other's listener, and every
 * message reaches the list through onMsgComing. Changing partner kills the current stranger first.
 * onDestroy kills it and asks the server to drop this user.
 */
package com.dalvalio.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvalio.Constants;
import com.dalvalio.R;
import com.dalvalio.adapter.MessageAdapter;
import com.dalvalio.ai.Bot;
import com.dalvalio.ai.Msg;
import com.dalvalio.ai.Person;
import com.dalvalio.ai.Self;
import com.dalvalio.ai.Stranger;
import com.dalvalio.ai.SubcribleListener;
import com.dalvalio.logic.IServerLogic;
import com.dalvalio.logic.impl.OnAsyncListener;
import com.dalvalio.logic.impl.ServerLogicImpl;
import com.dalvalio.model.ConnectResult;

public class SessionActivity extends BaseActivity implements
		SubcribleListener, OnAsyncListener, OnClickListener {
	/**
	 * This holds the ServerLogicImpl singleton. connect and killSelf both go through it.
	 */
	private IServerLogic mServerLogic;
	/**
	 * Each showProgress call replaces this field, so afterConnect and onError dismiss only the
	 * latest dialog.
	 */
	private ProgressDialog mProgressDialog;
	private MessageAdapter mAdapter = null;
	
	/**
	 * This is null before the first pairing and again while a new one is sought, which is why
	 * every use checks it.
	 */
	private Person mStranger = null;
	private Person mSelf = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		findViewById(R.id.change_person).setOnClickListener(this);
		findViewById(R.id.readme).setOnClickListener(this);
		
		mServerLogic = ServerLogicImpl.getInstance();
		mAdapter = new MessageAdapter(this);
		ListView lv = (ListView)findViewById(R.id.list);
		lv.setAdapter(mAdapter);
		// ALWAYS_SCROLL keeps the newest message in view as the adapter grows.
		lv.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
		mSelf = new Self(this);
		mSelf.setSubcribleListener(this);
		
		// A test session chats with a Bot instead of connecting to the server.
		if (getIntent().getBooleanExtra(EXTRA_KEY_TEST, false)) {
			mStranger = new Bot();
			mStranger.setSubcribleListener(this);
			// Self gets the Bot as its listener, the same way onFinish gives it a Stranger.
			mSelf.setListener(mStranger);
		} else
			startConnect();
	}

	private void startConnect() {
		Msg msg = new Msg("正在建立连接...", Constants.MSG_TYPE_SYS_NORMAL);
		mAdapter.addMessage(msg);
		// The old partner is killed and cleared before the request. Until onFinish sets the new
		// one, changeStranger and the back key therefore see no live partner.
		if (mStranger != null) {
			mStranger.kill();
			mStranger = null;
		}
		showProgress();
		mServerLogic.connect(this);
	}
	
	private void changeStranger() {
		// With no partner, or a dead one, the reconnect starts without asking for confirmation.
		if (mStranger == null || mStranger.isDead()) {
			startConnect();
		} else {
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("你确定要换人吗？")
			.setNegativeButton("取消", null)
			.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startConnect();
				}
			})
			.show();
		}
	}

	private void showProgress() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("系统提示");
		mProgressDialog.setMessage("正在为您寻找聊天对象，请稍候...");
		mProgressDialog.show();
	}
	
	private void afterConnect(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// The user gets a short vibration once a partner is found.
		vibrate();
	}

	@Override
	public void onMsgComing(Msg msg) {
		mAdapter.addMessage(msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_SIMPLE_MSG, 0, "常用语");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_SIMPLE_MSG:
			// The tapped phrase replaces the text in the message box; it is not sent.
			super.showSimpleMsgDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AlertDialog ad = ((AlertDialog)dialog);
					// The item is read from the dialog's own list, which holds the simple_msg
					// array entries, and which is an AlertDialog because showSimpleMsgDialog built
					// it with setItems.
					Object s = ad.getListView().getItemAtPosition(which);
					EditText et = (EditText) findViewById(R.id.message);
					et.setText(s.toString());
				}
			});
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_person:
			changeStranger();
			break;
		case R.id.readme:
			showReadmeDialog();
			break;
		}
	}
	
	@Override
	public void onFinish(ConnectResult result) {
		// A pairing that arrives after the screen has left only gives up the id.
		if (isFinishing()) {
			mServerLogic.killSelf(null);
			return;
		}
		afterConnect();
		Toast.makeText(this, "连线成功", Toast.LENGTH_LONG).show();
		
		Msg msg = new Msg("已和一位陌生朋友建立连接，打个招呼吧！", Constants.MSG_TYPE_SYS_NORMAL);
		mAdapter.addMessage(msg);
		
		// Each pairing gets a fresh Stranger built from the result. Self and Stranger are then set
		// as each other's listener.
		mStranger = new Stranger(result);
		mStranger.setSubcribleListener(this);
		
		mStranger.setListener(mSelf);
		mSelf.setListener(mStranger);
	}

	@Override
	public void onError(Exception e) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// A closing screen gets no dialog; the progress dialog is still dismissed above.
		if (!isFinishing())
			showErrorDialog(e.toString());
	}

	/**
	 * Leaving ends the chat: the stranger stops polling, and the server drops our id, which also
	 * ends a connect that still waits for a partner.
	 */
	@Override
	protected void onDestroy() {
		if (mStranger != null) {
			mStranger.kill();
		}
		mServerLogic.killSelf(null);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key. A back press with a live partner only opens the confirm
		// dialog, and every other case uses the default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mStranger != null && !mStranger.isDead()) {
				new AlertDialog.Builder(SessionActivity.this)
				.setTitle("提示")
				.setMessage("你确定要退出聊天吗？")
				.setNegativeButton("取消", null)
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both persons are killed before finish, and onDestroy then asks the
						// server to drop this user.
						mSelf.kill();
						if (mStranger != null) {
							mStranger.kill();
						}
						finish();
					}
				})
				.show();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void showErrorDialog(String content){
		String errorMsg = "处理失败，可能是因为网络原因\n" + content;
		// If the dialog cannot be shown, the same text falls back to a long toast.
		try{
			new AlertDialog.Builder(SessionActivity.this)
					.setTitle("系统提示").setIcon(R.drawable.error)
					.setMessage(errorMsg).setNegativeButton("确定", null).show();
		} catch(Exception e){
			Toast.makeText(SessionActivity.this, errorMsg, Toast.LENGTH_LONG).show();
		}
	}
	

	protected void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pattern waits 0 ms and then vibrates for 100 ms. A repeat index of -1 plays it once.
		long pattern[] = { 0, 100 };
		vibrator.vibrate(pattern, -1);
	}
}
