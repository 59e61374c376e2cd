package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's message (the SDK is not served): a text from one account to another.
 */
public class EMMessage {
	private final String from;
	private final String to;
	private final String text;

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
