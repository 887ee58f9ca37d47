/*
 * Maps the two exchange patterns to string values and back. fromValue matches the exact string.
 */
package org.mule.tooling.model.messageflow;

public enum MessageExchangePattern {
	ONE_WAY("OneWay"), REQUEST_RESPONSE("RequestResponse");

	private final String value;

	private MessageExchangePattern(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static MessageExchangePattern fromValue(String v) {
		for (MessageExchangePattern c : MessageExchangePattern.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// An unknown or null string ends here and throws, with that string as the message.
		throw new IllegalArgumentException(v);
	}

}
