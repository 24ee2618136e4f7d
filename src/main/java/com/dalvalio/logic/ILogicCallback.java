/*
 * Receives either a typed result or the exception that ended an operation.
 */
package com.dalvalio.logic;

public interface ILogicCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception error);

}
