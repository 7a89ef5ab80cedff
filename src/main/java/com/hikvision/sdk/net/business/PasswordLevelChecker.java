package com.hikvision.sdk.net.business;

/**
 * Rates a password 0..3: 0 = risky (shorter than 8 or containing the user name), otherwise the
 * number of character classes (digits, lower case, upper case, other), capped at 3.
 */
public class PasswordLevelChecker {
	private static final PasswordLevelChecker instance = new PasswordLevelChecker();

	private PasswordLevelChecker() {
	}

	public static PasswordLevelChecker getInstance() {
		return instance;
	}

	public int getPasswordLevel(String userName, String password) {
		// Null and anything under 8 chars rate 0 before the user-name check, so a short password
		// never reaches the class count.
		if (password == null || password.length() < 8) {
			return 0;
		}
		// The match ignores case: user "Admin" makes "xadmin123" rate 0. An empty name is skipped,
		// since every text contains "".
		if (userName != null && !userName.isEmpty()
				&& password.toLowerCase().contains(userName.toLowerCase())) {
			return 0;
		}
		boolean digit = false, lower = false, upper = false, other = false;
		for (char c : password.toCharArray()) {
			// Only ASCII digits and letters count in their own classes. Accented letters, spaces
			// and all other chars set "other".
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		int classes = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
		// All four classes still give 3, e.g. "Ab1!Ab1!".
		return Math.min(classes, 3);
	}
}
