/*
 * Base screen shared by the app's activities. It maps options-menu ids to actions and shows the
 * about, readme and phrase dialogs. It also runs the version check. checkVersion shows a progress
 * dialog that the user cannot cancel, then asks the ServerLogicImpl singleton for the server's
 * version through a callback. Either outcome dismisses that dialog. A newer version opens a dialog
 * whose button leads to the download page, and any other result shows a toast. Subclasses add the
 * menu items themselves; this class only reacts to their ids.
 */
package com.dalvalio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalio.R;
import com.dalvalio.common.Utils;
import com.dalvalio.common.VersionManager;
import com.dalvalio.logic.ILogicCallback;
import com.dalvalio.logic.impl.ServerLogicImpl;

public class BaseActivity extends Activity {
	/**
	 * Menu ids are shared with subclasses. onOptionsItemSelected here dispatches three of them,
	 * and SessionActivity handles MENU_ID_SIMPLE_MSG itself.
	 */
	protected static final int MENU_ID_ABOUT = 2;
	protected static final int MENU_ID_TEST = 3;
	protected static final int MENU_ID_CHECK_VERSION = 4;
	protected static final int MENU_ID_SIMPLE_MSG = 5;
	protected static final String EXTRA_KEY_CONNECTRESULT = "extra_key_connectresult";
	/**
	 * Boolean intent extra. SessionActivity reads it to chat with a local Bot instead of
	 * connecting to the server.
	 */
	protected static final String EXTRA_KEY_TEST = "extra_key_test";
	
	public static final int RESULT_CHANGE_PERSON = 10;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_ABOUT:
			showAbout();
			break;
		case MENU_ID_TEST:
			test();
			break;
		case MENU_ID_CHECK_VERSION:
			checkVersion();
			break;
		}
		// The superclass result is returned even for ids handled above, so the default menu
		// handling still runs after them.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The phrases come from the simple_msg array resource, and the caller's listener receives the
	 * index of the tapped item.
	 */
	protected void showSimpleMsgDialog(DialogInterface.OnClickListener onItemClick){
		new AlertDialog.Builder(this)
		.setTitle("常用语")
		.setItems(R.array.simple_msg, 
				onItemClick)
		.setNegativeButton("返回", null)
		.show();
	}
	
	private void openDownloadPage(){
		Intent intent = new Intent(); 
		intent.setAction(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse("http://www.chatapp.example/download")); 
		// An explicit class name sends the link to this one browser activity. Where that browser is
		// missing, the system chooses a handler instead.
		intent.setClassName("com.android.browser","com.android.browser.BrowserActivity"); 
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			startActivity(intent);
		}
	}
	
	private void showVersionDialog(String newVersion){
		new AlertDialog.Builder(this)
		.setTitle("发现新版本" + newVersion)
		.setMessage("友聊发现新版本，点击下载后开始下载最新版本程序")
		.setNegativeButton("以后再说", null)
		.setNeutralButton("马上更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openDownloadPage();
			}
		})
		.create().show();
	}
	
	protected void checkVersion() {
		// Because the dialog cannot be cancelled, the user waits until onFailure or onSuccess
		// dismisses it.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("正在检查版本，请稍候...");
		pd.show();
		
		ServerLogicImpl.getInstance().getVersion(new ILogicCallback<String>() {
			@Override
			public void onFailure(Exception e) {
				pd.dismiss();
				// The exception text is appended to the toast so the cause of the failure is
				// visible to the user.
				Toast.makeText(BaseActivity.this, "版本检查失败"+e.toString(), 
						Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onSuccess(String newVersion) {
				pd.dismiss();
				// Only a result of exactly 1 offers the download. Every other value reports that
				// the app is already current. The leading V of both names is no ordinal, so it is
				// left out of the comparison.
				if (Utils.compareVersion(newVersion.replaceFirst("^V", ""),
						VersionManager.getVersionName(BaseActivity.this).replaceFirst("^V", "")) == 1){
					showVersionDialog(newVersion);
				} else {
					Toast.makeText(BaseActivity.this, "当前已经是最新版本，无需更新", 
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}

	protected void showReadmeDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The view is inflated with no parent because the dialog provides the container through
		// setView.
		View view = inflater.inflate(R.layout.readme, null);
		
		new AlertDialog.Builder(this)
		.setTitle("聊天必读")
		.setView(view)
		.setNegativeButton("确定", null)
		.show();
	}
	
	protected void showAbout() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.about, null);
		
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(Html.fromHtml("<b>友聊出品</b>"
				+ "<br/><a href=\"http://www.chatapp.example\">http://www.chatapp.example</a>"));
		// Without LinkMovementMethod the anchor from Html.fromHtml is drawn but does not react to
		// taps.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		TextView versionText = (TextView) view.findViewById(R.id.version_text);
		String versionName = VersionManager.getVersionName(this);
		// The version name is inserted into the format, the same way AppActivity builds its title.
		versionText.setText(String.format("版本:%s", versionName));
		
		new AlertDialog.Builder(this)
		.setTitle("关于友聊")
		.setView(view)
		.setNegativeButton("返回", null)
		.show();
	}
	
	/**
	 * This is private and called only from the MENU_ID_TEST case above. It starts a session whose
	 * partner is a Bot.
	 */
	private void test() {
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra(EXTRA_KEY_TEST, true);
		
		startActivity(intent);
	}
}
