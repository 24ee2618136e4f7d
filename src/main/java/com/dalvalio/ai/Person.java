/*
 * The contract for a chat party: sending, receiving, its name and icon, and its links to a partner
 * and a subscriber.
 */
package com.dalvalio.ai;

public interface Person {
	void speak(Person listener);
	void onListen(Msg msg);
	void setSubcribleListener(SubcribleListener listener);
	String getName();
	void kill();
	int getPhoto();
	int getState();
	void setListener(Person listener);
	boolean isDead();
}
