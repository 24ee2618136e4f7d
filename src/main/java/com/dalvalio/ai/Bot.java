/*
 * A scripted chat partner that answers every message with one fixed greeting. onListen replies to
 * the message's sender, and speak hands the reply first to the recipient and then to the
 * subscriber.
 */
package com.dalvalio.ai;

import com.dalvalio.Constants;
import com.dalvalio.R;

public class Bot implements Person {
	private SubcribleListener mListener;

	@Override
	public void speak(Person to) {
		Msg myMsg = new Msg();
		myMsg.setContent("我是机器人，你好啊");
		// Shown like a stranger's message, after the bot's name.
		myMsg.setType(Constants.MSG_TYPE_STRANGER);
		myMsg.setFrom(this);
		myMsg.setTo(to);
		// The recipient hears the reply before the subscriber is told of it.
		myMsg.getTo().onListen(myMsg);
		mListener.onMsgComing(myMsg);
	}

	@Override
	public void onListen(Msg msg) {
		speak(msg.getFrom());
	}

	@Override
	public void setSubcribleListener(SubcribleListener listener) {
		mListener = listener;
	}

	@Override
	public String getName() {
		return "机器人";
	}

	@Override
	public void kill() {
		mListener = null;		
	}

	@Override
	public int getPhoto() {
		return R.drawable.stranger_icon;
	}

	@Override
	public int getState() {
		return  0;
	}

	@Override
	public void setListener(Person listener) {
		
	}

	@Override
	public boolean isDead() {
		return false;
	}
}
