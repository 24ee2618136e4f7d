/*
 * Gives every server-answer bean a success flag. It starts false, so a bean whose answer never set
 * it reads as a failure.
 */
package com.dalvalio.model;

import java.io.Serializable;

/**
 * Base of the beans filled from the server's answers. They travel in a Bundle, so they are
 * Serializable. Each answer says whether the server did what was asked.
 */
public abstract class AbstractSvrBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean success;

	public boolean isSuccess()
	{
		return success;
	}

	public void setSuccess(boolean success)
	{
		this.success = success;
	}
}
