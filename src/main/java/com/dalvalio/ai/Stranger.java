package com.dalvalio.ai;

import android.os.Handler;

import com.dalvalio.Constants;
import com.dalvalio.Logger;
import com.dalvalio.R;
import com.dalvalio.logic.ILogicCallback;
import com.dalvalio.logic.IServerLogic;
import com.dalvalio.logic.impl.ServerLogicImpl;
import com.dalvalio.model.ConnectResult;
import com.dalvalio.model.ServerMessage;

/**
 * The remote peer, reached through the server. A background thread polls for messages every
 * mTimePeriod ms (6000, so six seconds).
 */
public class Stranger implements Person {
	private ConnectResult mConnectResult;
	private Person mListenPerson;
	private SubcribleListener mListener;
	private long mTimePeriod = 6000;
	private IServerLogic mServerLogic = null;
	Thread mListenThread;
	private Msg mMsg = null;
	
	private boolean isDead = true;

	public Stranger(ConnectResult result) {
		super();
		mServerLogic = ServerLogicImpl.getInstance();
		mConnectResult = result;
		isDead = false;
		// polls the server for new messages until this stranger is killed
		mListenThread = new Thread() {
			public void run() {
				while (!isDead) {
					Logger.i("get message...");
					// After kill, polling ends here.
					if (mServerLogic == null || mListenPerson == null || mConnectResult == null)
						return;
					// Sends our id and the local user's typing state along with each poll.
					mServerLogic.getMessage(mConnectResult.getMyId(),mListenPerson.getState(), new ILogicCallback<ServerMessage>() {
						@Override
						public void onFailure(Exception e) {
							Msg msg = new Msg();
							msg.setType(Constants.MSG_TYPE_SYS_WARN);
							msg.setContent(e.toString());
							msg.setTo(mListenPerson);
							msg.setFrom(Stranger.this);
							// The field initializer has created mHandler before this thread
							// starts. The handler runs speak on the thread that built this
							// Stranger, with the Msg that travels in its Message.
							mHandler.obtainMessage(0, msg).sendToTarget();
						}

						@Override
						public void onSuccess(ServerMessage result) {
							Msg msg = new Msg();
							if (!result.isSuccess()) {
								String ErrorMsg;
								// Codes 2 to 4 all mean the peer went offline.
								switch (result.getErrorCode()) {
								case 1:
									ErrorMsg = "服务器数据库异常";
									break;
								case 2:
									ErrorMsg = "对方不在线，请重新连接";
									break;
								case 3:
									ErrorMsg = "对方不在线，请重新连接";
									break;
								case 4:
									ErrorMsg = "对方不在线，请重新连接";
									break;
								default:
									ErrorMsg = "错误代码:" + result.getErrorCode();
									break;
								}							
								msg.setContent(ErrorMsg);
								msg.setType(Constants.MSG_TYPE_SYS_WARN);
							} else {
								msg.setType(Constants.MSG_TYPE_STRANGER);
								msg.setContent(result.getContent());
								msg.setCreateAt(result.getCreateAt());
								msg.setFrom(Stranger.this);
								msg.setTo(mListenPerson);
								result.getInputState();
							}
							Logger.i(msg.toString());
							mHandler.obtainMessage(0, msg).sendToTarget();
							// Killed only after the error has been queued, so it is still shown.
							// Killing ends the polling loop.
							if (!result.isSuccess())
								kill();
						}
					});
					try {
						sleep(mTimePeriod);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void speak(Person to) {
		// Passes on the message that the handler was given, then clears it.
		mListener.onMsgComing(mMsg);
		to.onListen(mMsg);
		mMsg = null;
	}

	@Override
	public void onListen(Msg msg) {
		if(!isDead()){
			ServerMessage svrMsg = new ServerMessage();
			svrMsg.setContent(msg.getContent());
			// The server expects the sender id as a string.
			svrMsg.setFrom(String.valueOf(mConnectResult.getMyId()));
			mServerLogic.sendMsg(svrMsg, new ILogicCallback<ConnectResult>() {
				// A message that the server did not take is reported as a system warning.
				@Override
				public void onFailure(Exception e) {
					mListener.onMsgComing(new Msg("发送失败:" + e.toString(), Constants.MSG_TYPE_SYS_WARN));
				}

				@Override
				public void onSuccess(ConnectResult result) {
					if (!result.isSuccess())
						mListener.onMsgComing(new Msg("发送失败", Constants.MSG_TYPE_SYS_WARN));
				}
			});
		}
	}

	@Override
	public void setSubcribleListener(SubcribleListener listener) {
		mListener = listener;
	}

	@Override
	public String getName() {
		return "陌生人";
	}

	@Override
	public void kill() {
		// Both flags stop the polling loop at its next check, and the interrupt wakes its sleep.
		isDead = true;
		mServerLogic = null;
		if(mListenThread != null)
			mListenThread.interrupt();
	}

	@Override
	public int getPhoto() {
		return R.drawable.stranger_icon;
	}

	@Override
	public int getState() {
		return 0;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			mMsg = (Msg) msg.obj;
			speak(mListenPerson);
		}
	};

	@Override
	public void setListener(Person listener) {
		mListenPerson = listener;
		// Polling starts only now, so that its first check finds the listener set.
		mListenThread.start();
	}

	@Override
	public boolean isDead() {
		return isDead;
	}
}
