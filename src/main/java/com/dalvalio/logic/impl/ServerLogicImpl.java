/*
 * Talks to the chat server over HTTP and parses its XML replies into ConnectResult and
 * ServerMessage objects. connect first releases any id held from an earlier pairing through
 * killSelf. findStranger then fetches a new id on a worker thread and polls every five seconds
 * until the server names a partner, handing the outcome back through a Handler. The static mSelfId
 * holds the current id: the worker thread writes it, killSelf reads it, and 0 means none is held.
 * getMessage returns only after its request completes, while sendMsg, killSelf and getVersion
 * report through callbacks passed to their requests.
 */
package com.dalvalio.logic.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dushengjun.tools.framework.BaseSimpleHttpRequest;
import com.dushengjun.tools.framework.IHttpRequest;
import com.dushengjun.tools.framework.StringHttpRequest;
import com.dushengjun.tools.framework.XmlHandler;
import com.dushengjun.tools.framework.XmlHttpRequest;
import com.dalvalio.Logger;
import com.dalvalio.logic.ILogicCallback;
import com.dalvalio.logic.IServerLogic;
import com.dalvalio.model.ConnectResult;
import com.dalvalio.model.ServerMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class ServerLogicImpl extends AbstractWebLogic implements IServerLogic {

    private static IServerLogic instance = null;

    /**
     * Server id of the current pairing, shared by every instance because it is static. 0 means
     * none is held, which is why connect only calls killSelf when it is positive.
     */
    private static long mSelfId = 0;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static IServerLogic getInstance() {
        if (instance == null) {
            instance = new ServerLogicImpl();
        }

        return instance;
    }

    /**
     * When an id is held, the old one is released first and mSelfId is cleared in either callback.
     * The new search therefore always starts from 0 and runs whether or not the release succeeded.
     * With no id held, the search starts at once.
     */
    @Override
    public void connect(final OnAsyncListener listener) {
        // kill self if already have
        if (mSelfId > 0) {
            killSelf(new OnAsyncListener() {

                @Override
                public void onError(Exception e) {
                    mSelfId = 0;
                    findStranger(listener);
                }

                @Override
                public void onFinish(ConnectResult cr) {
                    mSelfId = 0;
                    findStranger(listener);
                }
            });
        } else {
            findStranger(listener);
        }
    }

    private void findStranger(final OnAsyncListener listener) {
        // new Handler() binds to the Looper of the thread running findStranger, so that thread
        // needs one, and the listener is called there rather than on the worker thread. Each
        // message carries either "result" or "error"; a null result sends the error to onError.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                ConnectResult cr = (ConnectResult) msg.getData().getSerializable("result");
                Exception e = (Exception) msg.getData().getSerializable("error");
                if (cr != null) {
                    listener.onFinish(cr);
                } else {
                    listener.onError(e);
                }
            }

        };

        new Thread() {

            @Override
            public void run() {

                // Maps each XML element name to a ConnectResult field and its type, such as
                // friendsId to anotherId as a long, for toSingle below.
                XmlHandler xmlHandler = new XmlHandler();
                xmlHandler.put("success", "success:boolean");
                xmlHandler.put("description", "description:String");
                xmlHandler.put("errorcode", "errorCode:String");
                xmlHandler.put("id", "myId:long");
                xmlHandler.put("friendsId", "anotherId:long");

                IHttpRequest<XmlHandler> request = new XmlHttpRequest(
                        xmlHandler);
                try {
                    XmlHandler result = request.get(API_URL.concat(URI_CONNECT),
                            null, getDefaultHeader());
                    ConnectResult cr = result
                            .toSingle(ConnectResult.class);

                    // Stored before the loop so that killSelf can release this id even while the
                    // wait is still polling.
                    mSelfId = cr.getMyId();
                    // this connect's own id, which a later connect does not change
                    long myId = mSelfId;

                    // The first reply may name no partner yet. With id 42 and friendsId 0, the
                    // thread sleeps five seconds, asks URI_IS_READY with ?id=42, and repeats until
                    // friendsId is non-zero. A null reply simply polls again.
                    while ((cr == null) || (cr.getAnotherId() == 0)) {
                        // a failure for the id, such as after killSelf, ends the wait
                        if (cr != null && !cr.isSuccess()) {
                            throw new IOException("连接失败");
                        }
                        // Thread.sleep can throw InterruptedException, which the catch-all below
                        // also turns into an error message.
                        Thread.sleep(5 * 1000);
                        cr = waitUntilReady(myId);
                    }

                    // Only a ConnectResult with a non-zero partner id gets here, so onFinish
                    // always receives a paired result.
                    Message msg = new Message();

                    Bundle bundle = new Bundle();

                    bundle.putSerializable("result", cr);

                    msg.setData(bundle);

                    handler.sendMessage(msg);
                } catch (Exception e) {

                    // Any failure from the request, the parsing or the loop is sent under "error",
                    // so handleMessage routes it to onError; it is also logged.
                    Message msg = new Message();

                    Bundle bundle = new Bundle();

                    bundle.putSerializable("error", e);

                    msg.setData(bundle);

                    handler.sendMessage(msg);

                    Logger.e(e);
                }

            }

        }.start();
    }

    /**
     * Asks whether the given id has been paired, using the same field map as the first request.
     * The loop in findStranger treats an anotherId of 0 as still waiting.
     */
    private ConnectResult waitUntilReady(long myId) throws ClientProtocolException, IOException {
        XmlHandler xmlHandler = new XmlHandler();
        xmlHandler.put("success", "success:boolean");
        xmlHandler.put("description", "description:String");
        xmlHandler.put("errorcode", "errorCode:String");
        xmlHandler.put("id", "myId:long");
        xmlHandler.put("friendsId", "anotherId:long");

        IHttpRequest<XmlHandler> request = new XmlHttpRequest(xmlHandler);

        XmlHandler result = request.get(API_URL.concat(URI_IS_READY
                + "?id=" + myId), null, getDefaultHeader());

        ConnectResult cr = result.toSingle(ConnectResult.class);

        return cr;
    }

    /**
     * Builds a new list on each call with a fixed desktop-browser User-Agent, which every request
     * in this class sends.
     */
    private List<Header> getDefaultHeader() {
        List<Header> list = new ArrayList<Header>();
        list.add(new BasicHeader("User-Agent",
                "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2.3) Gecko/20100401 Firefox/3.6.3"));
        return list;
    }

    /**
     * Fetches messages for myId on the calling thread and reports each one through a separate
     * onSuccess call, so one request can lead to zero, one or many callbacks.
     */
    @Override
    public void getMessage(long myId, int myState, ILogicCallback<ServerMessage> logicCallback) {
        try {
            XmlHandler xmlHandler = new XmlHandler();
            xmlHandler.put("success", "success:boolean");
            xmlHandler.put("id", "myId:long");
            xmlHandler.put("friendsId", "anotherId:long");
            xmlHandler.put("value", "content:String");
            xmlHandler.put("value.time", "createAt:String");
            xmlHandler.put("errorcode", "errorCode:int");

            IHttpRequest<XmlHandler> request = new XmlHttpRequest(xmlHandler);

            Log.i("ServiceLogicImpl", "myId" + myId);

            // myState is sent as the i parameter, so id 42 with state 1 gives the query
            // ?id=42&i=1.
            XmlHandler result = request.get(API_URL.concat(URI_GET)
                    .concat("?id=" + myId + "&i=" + myState), null, getDefaultHeader());
            ServerMessage ret = result.toSingle(ServerMessage.class);
            if (ret.isSuccess()) {
                // On success, each entry of the values list becomes its own ServerMessage; a null
                // list produces no callback at all.
                List<ServerMessage> msgList = result.toList(ServerMessage.class, "values", null);
                if (msgList != null) {
                    for (ServerMessage e : msgList) {
                        logicCallback.onSuccess(e);
                    }
                }
            } else {
                // On failure, the parsed reply itself, with its errorCode, goes to onSuccess
                // rather than onFailure, so callers must check isSuccess on what they receive.
                logicCallback.onSuccess(ret);
            }
        } catch (ClientProtocolException e) {
            logicCallback.onFailure(e);
            Log.e("ServiceLogicImpl", "error", e);
        } catch (IOException e) {
            logicCallback.onFailure(e);
            Log.e("ServiceLogicImpl", "error", e);
        }
    }

    /**
     * Posts the message text with its sender id as form fields and passes the server's reply on as
     * a ConnectResult; transport errors go to onFailure.
     */
    @Override
    public void sendMsg(ServerMessage msg, final ILogicCallback<ConnectResult> logicCallback) {
        XmlHandler xmlHandler = new XmlHandler();
        xmlHandler.put("success", "success:boolean");
        xmlHandler.put("description", "description:String");
        xmlHandler.put("errorcode", "errorCode:String");

        BaseSimpleHttpRequest.HttpCallback<XmlHandler> httpCallback = new BaseSimpleHttpRequest.HttpCallback<XmlHandler>() {

            @Override
            public void onComplete(HttpResponse result, XmlHandler handler) {
                // Only success, description and errorcode are mapped, so the ConnectResult passed
                // on carries no ids.
                ConnectResult cr = handler
                        .toSingle(ConnectResult.class);
                logicCallback.onSuccess(cr);
            }

            @Override
            public void onException(Exception e) {
                logicCallback.onFailure(e);
            }
        };

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", msg.getFrom()));
        params.add(new BasicNameValuePair("value", msg.getContent()));

        IHttpRequest<XmlHandler> request = new XmlHttpRequest(xmlHandler);
        request.post(API_URL.concat(URI_SEND), params, getDefaultHeader(),
                httpCallback);
    }

    /**
     * Asks the server to drop the id held in mSelfId at the moment of the call. The listener, if
     * any, gets onFinish(null) whether the request completed or failed, so callers learn only that
     * it ended. mSelfId is not changed here; connect clears it.
     */
    @Override
    public void killSelf(final OnAsyncListener listener) {
        StringHttpRequest request = new StringHttpRequest();
        request.get(API_URL.concat(URI_KILL + "?id=" + mSelfId), null,
                getDefaultHeader(), new BaseSimpleHttpRequest.HttpCallback<String>() {

                    @Override
                    public void onComplete(HttpResponse httpResponse, String result) {
                        if (listener != null) {
                            listener.onFinish(null);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (listener != null) {
                            listener.onFinish(null);
                        }
                    }

                });
    }
    
    /**
     * Reads the server version as plain text and hands the response body to onSuccess unchanged. A
     * null callback is allowed and simply receives nothing.
     */
    @Override
    public void getVersion(final ILogicCallback<String> logicCallback) {

        StringHttpRequest request = new StringHttpRequest();

        BaseSimpleHttpRequest.HttpCallback<String> callback = new BaseSimpleHttpRequest.HttpCallback<String>() {

            @Override
            public void onComplete(HttpResponse httpResponse, String version) {
                if (logicCallback != null) {
                    logicCallback.onSuccess(version);
                }

            }

            @Override
            public void onException(Exception e) {
                if (logicCallback != null) {
                    logicCallback.onFailure(e);
                }
            }

        };
        request.get(API_URL.concat(URI_VERSION), null, getDefaultHeader(), callback);
    }

}
