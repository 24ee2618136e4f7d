/*
 * Integer codes for message kinds and for a message's sending state.
 */
package com.dalvalio;

public interface Constants {
	int MSG_TYPE_SYS_WARN = 0;
	int MSG_TYPE_SYS_NORMAL = 1;
	int MSG_TYPE_STRANGER = 2;
	int MSG_TYPE_SELF = 3;
	
	int MSG_TYPE_STATE_SENDING = 0;
	int MSG_TYPE_STATE_FINISH = 1;
}
