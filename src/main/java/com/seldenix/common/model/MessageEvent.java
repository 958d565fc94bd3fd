/*
 * Wraps one message string, which the constructor sets and setMessage can replace.
 */
package com.seldenix.common.model;

public class MessageEvent {

	private String message;

	public MessageEvent(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
	
	public void setMessage(String msg) {
		this.message = msg;
	}
	
}
