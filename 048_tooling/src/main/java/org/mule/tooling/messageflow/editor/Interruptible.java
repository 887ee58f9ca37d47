package org.mule.tooling.messageflow.editor;

/**
 * Implemented by GEF tools and creation factories that should not be interrupted by a loss of focus.
 */
public interface Interruptible {
	boolean proceed();
}
