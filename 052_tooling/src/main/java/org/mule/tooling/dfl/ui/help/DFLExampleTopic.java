/*
 * Represents one entry in the help tree, built from a path. An entry with children expands into
 * the elements that HelpUtils builds from that path. A leaf entry links to the path's HTML page.
 */
package org.mule.tooling.dfl.ui.help;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.help.ITopic;
import org.eclipse.help.IUAElement;

public class DFLExampleTopic implements ITopic {

	private String path;
	private boolean hasChildren;

	public DFLExampleTopic() {
	}

	public DFLExampleTopic(String path, boolean hasChildren) {
		this.path = path;
		this.hasChildren = hasChildren;
	}

	@Override
	public boolean isEnabled(IEvaluationContext context) {
		return true;
	}

	@Override
	public IUAElement[] getChildren() {
		return hasChildren ? HelpUtils.generateIUAElement(path) : new IUAElement[0];
	}

	@Override
	public String getHref() {
		return hasChildren ? null : path.replaceAll(".asciidoc", ".html");
	}

	@Override
	public String getLabel() {
		String label = path.substring(path.lastIndexOf("/") + 1);
		// A leaf drops its extension, so "docs/intro.asciidoc" is labelled "intro". An entry with
		// children keeps its whole last segment. A leaf's name must contain a dot.
		return label.substring(0, hasChildren ? label.length() : label.lastIndexOf("."));
	}

	@Override
	public ITopic[] getSubtopics() {
		return null;
	}

}
