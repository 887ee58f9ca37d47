/*
 * Gives the help table of contents one contribution, a new DFLExamplesTocContribution, for any
 * locale; the locale argument is not used.
 */
package org.mule.tooling.dfl.ui.help;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.help.AbstractTocProvider;
import org.eclipse.help.ITocContribution;

public class DFLTocProvider extends AbstractTocProvider {

	@Override
	public ITocContribution[] getTocContributions(String locale) {
		List<ITocContribution> contribution = new ArrayList<ITocContribution>();
		contribution.add(new DFLExamplesTocContribution());
		return contribution.toArray(new ITocContribution[] {});
	}

}
