/*
 * Receives a finished asynchronous step's ConnectResult or the exception that ended it.
 */
package com.dalvalio.logic.impl;

import com.dalvalio.model.ConnectResult;

public interface OnAsyncListener {

    public void onFinish(ConnectResult cr);

    public void onError(Exception e);

}
