package org.mule.tooling.ui.modules.core.help;

import org.eclipse.help.IHelpResource;

/**
 * A help topic: the href of its page (plug-in id then path) and the label shown for it.
 */
public class HelpResource implements IHelpResource {

	private final String href;
	private final String label;

	public HelpResource(String href, String label) {
		this.href = href;
		this.label = label;
	}

	@Override
	public String getHref() {
		return href;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
