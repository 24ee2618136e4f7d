/*
 * A plain mutable bean for one chat line. The two-argument constructor fills only content and
 * type; the sender, the recipient, the creation time and state are filled later through setters.
 * state has a setter but no getter, so toString is the only place it is read back.
 */
package com.dalvalio.ai;

/**
 * One line of the chat. The type is one of Constants.MSG_TYPE_*: 0 system warning, 1 system
 * notice, 2 from the stranger, 3 written on this device.
 */
public class Msg {
	private String content;
	private int type;
	private Person from;
	private Person to;
	private String createAt;
	private int state;

	public Msg() {
	}

	/**
	 * from, to and createAt stay null and state stays 0 until their setters are called.
	 */
	public Msg(String content, int type) {
		this.content = content;
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Person getFrom() {
		return from;
	}

	public void setFrom(Person from) {
		this.from = from;
	}

	public Person getTo() {
		return to;
	}

	public void setTo(Person to) {
		this.to = to;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public String toString() {
		// from and to are left out, so the Person objects never show up in this text.
		return "Msg[type=" + type + ", state=" + state + ", createAt=" + createAt + ", content=" + content + "]";
	}
}
