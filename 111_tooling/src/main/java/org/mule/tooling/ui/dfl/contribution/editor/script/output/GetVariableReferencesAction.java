/*
 * Walks a script's syntax tree and records which parts of the event it reads: payload, attributes
 * or named variables. Each dot selector and variable reference is turned into a CodeReference, and
 * the first segment of that reference decides which selector is stored. Selectors are keyed by id,
 * so repeated references collapse into one entry. getReferencedElements returns the collected
 * selectors after the walk.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.mule.tooling.dfl.dFL.DotSelector;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.graphical.code2view.CodeToViewAction;
import org.mule.tooling.dfl.ui.graphical.code2view.MappingContext;
import org.mule.tooling.dfl.ui.graphical.references.CodeReference;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.metadata.sample.AttributesEventSelector;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.metadata.sample.PayloadEventSelector;
import org.mule.tooling.metadata.sample.VariableEventSelector;

public class GetVariableReferencesAction extends CodeToViewAction {

    /**
     * Keyed by selector id, so referencing payload three times still yields a single
     * PayloadEventSelector.
     */
    private Map<String, IMetadataEventSelector> referencedElements = new HashMap<>();

    public GetVariableReferencesAction(MappingContext context) {
        super(context);
    }


    @Override
    public Void caseDotSelector(DotSelector object) {
        CodeReference reference = CodeReference.of(this.getContext(), object);
        addReference(reference);
        // Records the reference and then calls the superclass case, so its own handling of the
        // node still runs.
        return super.caseDotSelector(object);
    }

    @Override
    public Void caseVariableReference(VariableReference object) {
        CodeReference reference = CodeReference.of(this.getContext(), object);
        addReference(reference);
        return super.caseVariableReference(object);
    }


    /**
     * Returns a new list that the caller may change. Its order comes from the HashMap and is not
     * defined.
     */
    public List<IMetadataEventSelector> getReferencedElements() {
        ArrayList<IMetadataEventSelector> result = new ArrayList<>();
        result.addAll(referencedElements.values());
        return result;
    }

    private void addReference(CodeReference reference) {
        LinkedList<ISegment> segments = reference.getSegments();
        if (segments.isEmpty()) {
            return;
        }
        ISegment firstSegment = segments.get(0);
        // For vars.userId the segments are "vars" and "userId", which gives
        // VariableEventSelector("userId"). A bare "vars" reference adds nothing, and any other
        // first name is ignored.
        switch (firstSegment.getQName().getLocalPart()) {
            case "payload":
                PayloadEventSelector payloadEventSelector = new PayloadEventSelector();
                referencedElements.put(payloadEventSelector.getId(), payloadEventSelector);
                break;
            case "attributes":
                AttributesEventSelector attributesEventSelector = new AttributesEventSelector();
                referencedElements.put(attributesEventSelector.getId(), attributesEventSelector);
                break;
            case "vars":
                if (segments.size() > 1) {
                    VariableEventSelector variableEventSelector = new VariableEventSelector(segments.get(1).getQName().getLocalPart());
                    referencedElements.put(variableEventSelector.getId(), variableEventSelector);

                }
                break;
        }
    }


}
