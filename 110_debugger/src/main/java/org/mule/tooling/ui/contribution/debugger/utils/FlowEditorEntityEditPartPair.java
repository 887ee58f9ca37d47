/*
 * Pairs one flow entity edit part with a multi-page message flow editor so callers can pass or
 * return both as a single value.
 */
package org.mule.tooling.ui.contribution.debugger.utils;

import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;

public class FlowEditorEntityEditPartPair {

    private final EntityEditPart<?> editPart;
    private final MultiPageMessageFlowEditor editor;

    /**
     * Neither argument is checked for null, and the final fields mean the pair cannot be repointed
     * after construction.
     */
    public FlowEditorEntityEditPartPair(EntityEditPart<?> editPart, MultiPageMessageFlowEditor editor) {
        this.editPart = editPart;
        this.editor = editor;
    }

    public EntityEditPart<?> getEditPart() {
        return editPart;
    }

    public MultiPageMessageFlowEditor getEditor() {
        return editor;
    }
}
