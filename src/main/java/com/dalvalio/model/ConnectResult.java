/*
 * Plain bean extending AbstractSvrBean that holds two long identifiers and an int state, each
 * stored and returned unchanged through its getter and setter.
 */
package com.dalvalio.model;

public class ConnectResult extends AbstractSvrBean
{
	private static final long serialVersionUID = -3023655150609101762L;

	private long myId;
	private long anotherId;
	/**
	 * No range is checked here, so any int, including negatives, is stored as given.
	 */
	private int state;

	public long getMyId()
	{
		return myId;
	}

	public void setMyId(long myId)
	{
		this.myId = myId;
	}

	public long getAnotherId()
	{
		return anotherId;
	}

	public void setAnotherId(long anotherId)
	{
		this.anotherId = anotherId;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}
}
