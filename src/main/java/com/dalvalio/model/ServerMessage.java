/*
 * A Serializable bean for one server message. To the inherited success flag it adds an error code,
 * text, time, sender id and input state. Every field except inputState can be filled through a
 * setter.
 */
package com.dalvalio.model;

/**
 * A message to or from the server. The XmlHandler mappings in ServerLogicImpl fill success,
 * errorCode, content and createAt from the answer of /get; from is the sender id sent to /send.
 */
public class ServerMessage extends AbstractSvrBean
{
	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String content;
	private String createAt;
	private String from;
	/**
	 * Only a getter exists, so nothing shown here changes this from its default 0.
	 */
	private int inputState;

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int errorCode)
	{
		this.errorCode = errorCode;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getCreateAt()
	{
		return createAt;
	}

	public void setCreateAt(String createAt)
	{
		this.createAt = createAt;
	}

	public String getFrom()
	{
		return from;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public int getInputState()
	{
		return inputState;
	}
}
