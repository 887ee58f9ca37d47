/*
 * Holds one validation message with an optional start and end position. Results that have only a
 * message are placed at 0:0 to 0:0.
 */
package org.mule.alsp.validation;

/**
 * Result of a validation
 */
public class ValidationResult {

	private String message;
	private int startLine;
	private int startColumn;
	private int endLine;
	private int endColumn;
	
	public ValidationResult(String message) {
		this(message, 0, 0, 0, 0);
	}
	
	
	public ValidationResult(String message, int startLine, int startColumn, 
			int endLine, int endColumn) {
		super();
		this.message = message;
		// Negative positions are clamped, so -1 becomes 0, and all four coordinates are always 0
		// or greater.
		this.startLine = Math.max(0, startLine);
		this.startColumn = Math.max(0, startColumn);
		this.endLine = Math.max(0, endLine);
		this.endColumn = Math.max(0, endColumn);
	}

	public String getMessage() {
		return message;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getEndColumn() {
		return endColumn;
	}
	
}
