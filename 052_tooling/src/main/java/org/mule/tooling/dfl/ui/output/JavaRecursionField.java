package org.mule.tooling.dfl.ui.output;

/**
 * Recursion key of a Java type: two fields are the same visit when they name the same class.
 */
public class JavaRecursionField implements SafeRecursionField {

	private final String className;

	public JavaRecursionField(String className) {
		this.className = className;
	}

	@Override
	public int hashCode() {
		return className == null ? 0 : className.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JavaRecursionField && java.util.Objects.equals(className, ((JavaRecursionField) obj).className);
	}
}
