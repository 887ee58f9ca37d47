/*
 * The two endpoint directions, each tied to a display string; fromValue matches that exact,
 * case-sensitive string and throws IllegalArgumentException for anything else, including null.
 */
package org.mule.tooling.model.messageflow;

public enum EndpointDirection {

	INBOUND("Inbound"),
	OUTBOUND("Outbound");
	private final String value;

	private EndpointDirection(String text) {
		this.value = text;
	}

	public String value() {
		return value;
	}

	public static EndpointDirection fromValue(String v) {
		for (EndpointDirection c : EndpointDirection.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
