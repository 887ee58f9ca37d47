/*
 * Unchecked exception for a node type with no known definition; it keeps the type string for
 * getType() and also puts it in the message.
 */
package org.mule.tooling.core.module;

public class DefinitionNotFoundException extends RuntimeException {

	private static final long serialVersionUID = -8124452507344795888L;

	private String type;

	public DefinitionNotFoundException(String type) {
		super("Unknown node definition: " + type);
		this.type = type;
	}

	public String getType() {
		return type;
	}
	
}
