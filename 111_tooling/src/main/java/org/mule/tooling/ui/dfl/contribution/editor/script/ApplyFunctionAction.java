/*
 * Adds a menu action that applies one chosen function to a selected value in the graphical mapping
 * and rewrites the script to match. The constructor takes the label, the target node, the function
 * and an optional value, and uses the function's AsciiDoc documentation as the tooltip. The action
 * is enabled only while a value is present and the editor reports no errors. run records an
 * analytics event, applies the function inside a cross compound change, and then deselects,
 * formats and refreshes the graphical view.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.ui.embedded.editor.DFLTextViewerUndoManager;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.weave.v2.editor.FunctionDefinition;

public class ApplyFunctionAction extends Action {

    private TwoWayHandler twoWayHandler;
    /**
     * Holds the single argument passed to the function; while it is empty the action stays
     * disabled.
     */
    private Optional<Expression> mayBeSelectedValue = Optional.empty();
    private FunctionDefinition funcDef;
    private GraphicalTreeNode<?> selectedNode;

    public ApplyFunctionAction(TwoWayHandler twoWayHandler, String label, GraphicalTreeNode<?> selectedNode, FunctionDefinition funcDef, Optional<Expression> keyValuePair) {
        // The icon path is built from the current theme's image folder, so the icon follows the
        // active theme.
        super(label, ImagesHelper.getImageDescriptor(ThemeUtils.getCurrentTheme().getDflImgFolder() + "fx-16x16.png"));
        this.twoWayHandler = twoWayHandler;
        this.selectedNode = selectedNode;
        this.funcDef = funcDef;
        this.mayBeSelectedValue = keyValuePair;
        this.setToolTipText(funcDef.asciidocDoc());
    }

    @Override
    public boolean isEnabled() {
        // Both checks are needed: run calls get() on the value, and the edit should only be made
        // on a script without errors.
        if (mayBeSelectedValue.isPresent() && !twoWayHandler.getEditor().haveErrors()) {
            return true;
        }
        return false;
    }

    @Override
    public void run() {

        // Records a quick apply; "params" is fixed at "1" because run always passes a one-element
        // argument list.
        AnalyticsRecordsFactory.single(
                Events.DW_APPLY_FUNCTION,
                new String[]{"quick", "true", "function", funcDef.nameIdentifier().toString(), "params", "1"}
        ).track();

        // The cast assumes the viewer's undo manager is a DFLTextViewerUndoManager; any other type
        // throws ClassCastException.
        DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager) twoWayHandler.getEditor().getViewer().getUndoManager();
        // The begin and end calls bracket the assignment so its edits are grouped as one cross
        // compound change.
        textViewerUndoManager.beginCrossCompoundChange();
        twoWayHandler.assignFunctionDefinition(selectedNode, funcDef, Arrays.asList(mayBeSelectedValue.get()), Collections.emptyList());
        textViewerUndoManager.endCrossCompoundChange();
        // These steps run after the edit is closed: the selection is cleared, the new script is
        // formatted, and the graphical view is redrawn from it.
        twoWayHandler.deselect();
        twoWayHandler.applyFormatter();
        twoWayHandler.refreshGraphicalView();
    }

}
