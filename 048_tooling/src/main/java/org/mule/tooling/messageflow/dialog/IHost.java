/*
 * Extends ISimpleHost with pages that are String names paired with MessageFlowNodeComposite
 * controls, plus blank SWT Composite creation and a String message setter.
 */
package org.mule.tooling.messageflow.dialog;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.messageflow.module.MessageFlowNodeComposite;

public interface IHost extends ISimpleHost{

	void retainFrom(Set<String> notExiting);

	Collection<String> getNotExitingPages(Set<String> newPages);

	Composite createBlankControl();

	void addPage(String pageName, MessageFlowNodeComposite control);

	/**
	 * Takes the same kind of String page name as addPage and returns a MessageFlowNodeComposite.
	 */
	MessageFlowNodeComposite getPage(String pageName);

	void setMessage(String string);
}
