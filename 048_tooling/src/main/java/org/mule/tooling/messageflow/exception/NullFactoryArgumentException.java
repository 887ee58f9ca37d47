/*
 * Unchecked exception for a null factory argument; the given argument name goes unchanged to
 * NullArgumentException, which builds the message.
 */
package org.mule.tooling.messageflow.exception;

import org.apache.commons.lang.NullArgumentException;

public class NullFactoryArgumentException extends NullArgumentException {


	private static final long serialVersionUID = 3632571918065012669L;

	public NullFactoryArgumentException(String name) {
		super(name);
	}


}
