/*
 * Declares the chat server operations (pairing, leaving, fetching and sending messages, and
 * reading the server version), each reporting through a listener or callback.
 */
package com.dalvalio.logic;

import com.dalvalio.logic.impl.OnAsyncListener;
import com.dalvalio.model.ConnectResult;
import com.dalvalio.model.ServerMessage;

public interface IServerLogic {

    void connect(OnAsyncListener listener);

    void killSelf(OnAsyncListener listener);

    void getMessage(long myId, int myState, ILogicCallback<ServerMessage> logicCallback);

    void sendMsg(ServerMessage msg, ILogicCallback<ConnectResult> logicCallback);

    void getVersion(ILogicCallback<String> logicCallback);

}
