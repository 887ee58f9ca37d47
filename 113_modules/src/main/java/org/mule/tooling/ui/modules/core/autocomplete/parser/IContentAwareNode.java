/*
 * Node whose value is exposed as a text string.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public interface IContentAwareNode extends IASTNode
{

	public void setContent(String content);

	public String getContent();

}
