/*
 * Unchecked wrapper that the safe adapters in Value throw around any caught Throwable.
 */
package org.mule.tooling.utils.value;

public class ValueException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ValueException(Throwable e) {
		super(e);
	}
}
