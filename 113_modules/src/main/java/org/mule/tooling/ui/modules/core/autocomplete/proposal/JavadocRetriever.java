/*
 * Supplies documentation text for an autocomplete proposal through one method.
 */
package org.mule.tooling.ui.modules.core.autocomplete.proposal;

public interface JavadocRetriever {

	String getJavadoc();
}
