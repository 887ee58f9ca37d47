/*
 * At early startup on builds that are not nightly, removes this plug-in's preference page node,
 * nested under the message flow page, from the workbench preference manager. Nightly builds keep
 * the page.
 */
package org.mule.tooling.templatesrepo;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.IStartup;

public class LibraryStartup implements IStartup {

	@Override
	public void earlyStartup() {
		if (!Activator.getDefault().isNightly()) {
			PreferenceManager preferenceManager = Activator.getDefault().getWorkbench().getPreferenceManager();
			preferenceManager.remove("org.mule.tooling.ui.messageflowpage/org.mule.tooling.templatesrepo.preferences");
		}
	}
}
