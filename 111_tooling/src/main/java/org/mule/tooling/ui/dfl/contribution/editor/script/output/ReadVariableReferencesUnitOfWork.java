/*
 * Xtext unit of work that collects the variable selectors referenced by a parsed script; it runs
 * inside a document readOnly call, and the caller reads getReferencedElements after that call
 * returns. Only the first root object of the resource is visited.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.ui.graphical.code2view.MappingContext;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;

public class ReadVariableReferencesUnitOfWork extends IUnitOfWork.Void<XtextResource> {
    /**
     * Starts as an empty list, so an empty resource reports no references, which the validator
     * counts as all samples defined.
     */
    private List<IMetadataEventSelector> referencedElements = Collections.emptyList();

    @Override
    public void process(XtextResource state) throws Exception {
        MappingContext mappingContext = new MappingContext();
        if (!state.getContents().isEmpty()) {
            GetVariableReferencesAction converter = new GetVariableReferencesAction(mappingContext);
            // Only the first root object is walked; any further roots are ignored.
            converter.doSwitch((EObject) state.getContents().get(0));
            referencedElements = converter.getReferencedElements();
        }
    }

    public List<IMetadataEventSelector> getReferencedElements() {
        return referencedElements;
    }
}
