/*
 * Gives folding regions to every object that has a container, so the root object gets none, and
 * never to ObjectElements.
 */
package org.mule.tooling.dfl.folding;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.ui.editor.folding.DefaultFoldingRegionProvider;
import org.mule.tooling.dfl.dFL.ObjectElements;

public class DflFoldingRegionProvider extends DefaultFoldingRegionProvider {

	@Override
	protected boolean isHandled(EObject eObject) {
		return eObject.eContainer() != null && !(eObject instanceof ObjectElements);
	}
}
