/*
 * Converts the parsed script into graphical mappings. Run as a unit of work on the Xtext resource,
 * it walks the resource's first root object with CodeToViewAction, which fills a new
 * MappingContext, and then hands that context's mapping list to the callback.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.ui.graphical.code2view.CodeToViewAction;
import org.mule.tooling.dfl.ui.graphical.code2view.MappingContext;

public final class GraphicalUnitOfWork extends IUnitOfWork.Void<XtextResource> {

	private GraphicalUnitOfWorkCallback callbackHandler;

	public GraphicalUnitOfWork(final GraphicalUnitOfWorkCallback callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	@Override
	public void process(final XtextResource state) throws Exception {
		final MappingContext mappingContext = new MappingContext();
		// An empty resource skips the conversion, but the callback still runs, receiving the list
		// held by an untouched MappingContext.
		if (!state.getContents().isEmpty()) {
			CodeToViewAction converter = new CodeToViewAction(mappingContext);
			converter.doSwitch((EObject) state.getContents().get(0));
		}
		callbackHandler.processMappings(mappingContext.getMappingsList());
	}
}
