package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob IM SDK (not served): a small IM service in the app's own process. It keeps the
 * accounts and their passwords in memory, refuses an existing name with error code -1015, checks the password
 * at login and reports through the callbacks, on the calling thread. Text messages are kept per conversation.
 */
public class EMChatManager {
	public static final int USER_ALREADY_EXISTS = -1015;
	public static final int INVALID_PASSWORD_USERNAME = -1005;

	private static final EMChatManager instance = new EMChatManager();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (accounts.containsKey(username)) {
			throw new EaseMobException(USER_ALREADY_EXISTS, "user already exists");
		}
		accounts.put(username, password);
	}

	public void login(String username, String password, EMCallBack callback) {
		boolean valid;
		synchronized (this) {
			valid = password != null && password.equals(accounts.get(username));
			if (valid) {
				currentUser = username;
			}
		}
		if (valid) {
			callback.onSuccess();
		} else {
			callback.onError(INVALID_PASSWORD_USERNAME, "invalid user or password");
		}
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public void logout(EMCallBack callback) {
		logout();
		callback.onSuccess();
	}

	/**
	 * The logged-in account, or null.
	 */
	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Sends a text from the logged-in account to username.
	 */
	public synchronized void sendTextMessage(String username, String text) {
		messages.add(new EMMessage(currentUser, username, text));
	}

	/**
	 * The messages between the logged-in account and username, oldest first.
	 */
	public synchronized List<EMMessage> getConversation(String username) {
		List<EMMessage> conversation = new ArrayList<EMMessage>();
		for (EMMessage message : messages) {
			if ((same(currentUser, message.getFrom()) && username.equals(message.getTo()))
					|| (username.equals(message.getFrom()) && same(currentUser, message.getTo()))) {
				conversation.add(message);
			}
		}
		return conversation;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
