package com.dalvalio.ai;

/**
 * Implemented by the UI to display each message. Senders call it before the recipient receives the
 * message.
 */
public interface SubcribleListener {
	/**
	 * 消息进入时回调的方法
	 * @param msg
	 */
	public void onMsgComing(Msg msg);
}
