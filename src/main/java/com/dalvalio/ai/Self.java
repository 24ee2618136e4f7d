/*
 * The local user as a chat party, wired to the activity's send button and message field. A click
 * sends the typed text to the partner set by setListener. Typing updates a state value that other
 * parties read through getState.
 */
package com.dalvalio.ai;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvalio.Constants;
import com.dalvalio.R;

import java.text.SimpleDateFormat;

public class Self implements Person,View.OnClickListener,TextWatcher{
	private Person mListenPerson;
	private SubcribleListener mListener;
	/**
	 * Formats the send time as year-month-day, then a 24-hour clock with seconds.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int mState = 0;
	private Activity mActivity;
	public Self(Activity activity){
		mActivity = activity;
		mActivity.findViewById(R.id.send_msg).setOnClickListener(this);
		EditText ev = (EditText)mActivity.findViewById(R.id.message);
		ev.addTextChangedListener(this);
	}
	
	@Override
	public String getName() {
		return "我";
	}

	@Override
	public void setSubcribleListener(SubcribleListener listener) {
		mListener = listener;
		
	}

	@Override
	public void speak(Person to) {
		EditText editText = (EditText)mActivity.findViewById(R.id.message);
		String content = editText.getText().toString();
		// Empty text is refused with a toast and nothing is sent; the field is cleared only once a
		// message will really go out.
		if(content.equals("")){
			Toast.makeText(mActivity, "您不能发送空信息~", Toast.LENGTH_LONG).show();
			return;
		}else if(to == null){
			// Until a stranger is connected, there is no one to send to, and the text stays.
			Toast.makeText(mActivity, "还没有连接到聊天对象", Toast.LENGTH_LONG).show();
			return;
		}else
			editText.setText("");
		Msg msg = new Msg();
		msg.setType(Constants.MSG_TYPE_SELF);
		msg.setContent(content);
		msg.setTo(to);
		msg.setFrom(this);
		msg.setCreateAt(df.format(System.currentTimeMillis()));
		msg.setState(Constants.MSG_TYPE_STATE_SENDING);
		// The subscriber shows the message first, then it goes to the recipient.
		mListener.onMsgComing(msg);
        msg.getTo().onListen(msg);
	}

	@Override
	public void onListen(Msg msg) {
		
	}

	@Override
	public void kill() {
		
	}

	@Override
	public int getPhoto() {
		return R.drawable.self_icon;
	}

	@Override
	public int getState() {
		return mState;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_msg:
			// The constructor registered this object on the send button, so its clicks arrive
			// here.
			speak(mListenPerson);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Android calls this after onTextChanged for each edit, so the state is 1 only during a
		// change and back to 0 once the change completes.
		mState = 0;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mState = 1;
	}

	@Override
	public void setListener(Person listener) {
		// This must be set before sending; until then speak only reports that no partner is
		// connected.
		mListenPerson = listener;	
	}

	@Override
	public boolean isDead() {
		return true;
	}
	
}
