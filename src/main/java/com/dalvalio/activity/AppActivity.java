/*
 * The start screen puts the installed version name into its title and opens a chat session when
 * the connect view is tapped. Its menu items are handled by BaseActivity.
 */
package com.dalvalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalvalio.R;
import com.dalvalio.common.VersionManager;

public class AppActivity extends BaseActivity implements OnClickListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		findViewById(R.id.connect).setOnClickListener(this);
		updateNormalInfoView();
	}

	private void updateNormalInfoView() {
		String versionName = VersionManager.getVersionName(this);
		setTitle(String.format("友聊%s", versionName));
	}

	@Override
	public void onClick(View v) {
		// Any click opens the session, because this screen registers as the listener for the
		// connect view only.
		startActivity(new Intent(this, SessionActivity.class));
	}
	
	/**
	 * The ids given here are the ones BaseActivity.onOptionsItemSelected dispatches on, so the
	 * version check and about dialog need no code in this class.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_CHECK_VERSION, 0, "检查更新");
		menu.add(0, MENU_ID_ABOUT, 0, "关于");
		return super.onCreateOptionsMenu(menu);
	}
}
