/*
 * When the debugger stops at a message processor, populateData finds the matching element in the
 * flow editor, scrolls to it and highlights it, using the error color if an exception was thrown.
 * It then fills the payload tree with the message's field definitions, a built "current operation"
 * node and the expression nodes already in the tree. If a top-level definition named "error" is
 * present, it is expanded and its detailedDescription child is selected. Two inner listeners on
 * the event bus react to resume, step, run-to-processor and disconnect: one restores the previous
 * highlight, the other strips the tree down to its expression nodes. dispose removes both
 * listeners from the bus.
 */
package org.mule.tooling.ui.contribution.debugger.controller;

import com.garletia.mule.debugger.dto.MessageProcessorInfo;
import com.garletia.mule.debugger.dto.MuleMessageInfo;
import com.garletia.mule.debugger.dto.ObjectFieldDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerDisconnectedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerNextStepHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerResumedHandler;
import org.mule.tooling.ui.contribution.debugger.controller.events.IDebuggerRunToProcessorHandler;
import org.mule.tooling.ui.contribution.debugger.decorator.DebuggerHighlighter;
import org.mule.tooling.ui.contribution.debugger.utils.FlowEditorEntityEditPartPair;
import org.mule.tooling.ui.contribution.debugger.utils.MuleDebuggerUtils;
import org.mule.tooling.ui.contribution.debugger.view.IObjectFieldDefinitionEditor;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.eventbus.EventBus;

public class MuleDebuggerMuleMessageController extends AbstractObjectFieldDefinitionController  {

    /**
     * Root expressions that mark the built current-operation definition. The error variant is
     * chosen when at least one processor field has the SYNTHETIC_OPERATION_ERROR_ROOT root.
     */
    public final static String CURRENT_OPERATION_MARKER = "SYNTHETIC_ROOT_ELEMENT";
    public static final String CURRENT_ERROR_OPERATION_MARKER = "SYNTHETIC_ERROR_ROOT_ELEMENT";

    /**
     * A single handler instance is registered for four event types, so dispose can unregister the
     * same object from each of them.
     */
    private MuleDebuggerMuleMessageController.RestoreLastHighlightedOnEventHandler restoreHighlightedListener = new MuleDebuggerMuleMessageController.RestoreLastHighlightedOnEventHandler();
    private MuleDebuggerMuleMessageController.ClearMuleMessagesListener clearMuleMessagesListener;

    public MuleDebuggerMuleMessageController(IObjectFieldDefinitionEditor editor, EventBus eventBus) {
        super(editor, eventBus);

        eventBus.registerListener(DebuggerEventTypes.RESUMED, restoreHighlightedListener);
        eventBus.registerListener(DebuggerEventTypes.RUN_TO_PROCESSOR, restoreHighlightedListener);
        eventBus.registerListener(DebuggerEventTypes.NEXT_STEP, restoreHighlightedListener);
        eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, restoreHighlightedListener);

        // The clearing listener only hears RESUMED and DISCONNECTED. After NEXT_STEP or
        // RUN_TO_PROCESSOR the tree keeps its content until the next populateData replaces the
        // input.
        clearMuleMessagesListener = new MuleDebuggerMuleMessageController.ClearMuleMessagesListener();
        eventBus.registerListener(DebuggerEventTypes.RESUMED, clearMuleMessagesListener);
        eventBus.registerListener(DebuggerEventTypes.DISCONNECTED, clearMuleMessagesListener);

    }

    @Override
    protected void populateData(MuleMessageInfo muleMessageInfo,
            ObjectFieldDefinition exceptionThrown) {
        MessageProcessorInfo messageProcessorInfo = muleMessageInfo.getMessageProcessorInfo();

        String path = messageProcessorInfo.getPath();
        String projectName = muleMessageInfo.getAppName();
        // The converted path locates the edit part and is also the key the highlighter is given.
        String studioPath = MessageFlowUtils.mulePathToStudioPath(path);

        // The pair is used without a null check; only the edit part inside it may be null. In that
        // case there is no reveal, highlight or icon change, but the tree is still filled below.
        FlowEditorEntityEditPartPair pair = MuleDebuggerUtils.findEditPartAndFlowEditor(projectName, studioPath, true);

        EntityEditPart<?> editPartFromPath = pair.getEditPart();

        // The definition is built before the branch because the label provider and the tree input
        // must share this exact instance; getImage matches rows against it with equals.
        ObjectFieldDefinition operationDefinition = createCurrentOperationDefinition(messageProcessorInfo, projectName);

        if (editPartFromPath != null) {

            pair.getEditor().getFlowEditor().getViewer().reveal(editPartFromPath);
            editPartFromPath.showCollapsed();
            // Normal stops use the theme's debugger highlight color; a non-null exceptionThrown
            // switches to the error highlight color.
            Color highlightColor = exceptionThrown == null ? ThemeUtils.getCurrentTheme().getDebuggerHighlightColor() : ThemeUtils.getCurrentTheme().getDebuggerErrorHighlightColor();
            DebuggerHighlighter.getInstance().highlight(studioPath, editPartFromPath.getFigure(), highlightColor);
            // The label provider is replaced only for MessageFlowNode entities; for any other
            // entity, the provider set earlier stays in place.
            if (editPartFromPath.getEntity() instanceof MessageFlowNode) {
                MessageFlowNode node = (MessageFlowNode)editPartFromPath.getEntity();
                Image iconImage = node.getDefinition().getIconImage();
                getPayloadTreeViewer().setLabelProvider(new DelegatingStyledCellLabelProvider(new
                               MuleDebuggerMuleMessageController.CurrentOperationTreeNodeLabelProvider(iconImage, operationDefinition)));
            }
        }

        // The expression nodes are read from the current input before setInput replaces it, so
        // expressions the user added survive the new message.
        TreeViewer treeViewer = getEditor().getPayloadTreeViewer();
        List<ObjectFieldDefinition> fieldDefinitions = muleMessageInfo.getDefinitions();
        // The list from getDefinitions is modified in place, so it must be mutable. Order in the
        // tree is message fields, then the operation node, then expressions.
        fieldDefinitions.add(operationDefinition);
        fieldDefinitions.addAll(getExpressionDefinitions(treeViewer));
        getPayloadTreeViewer().setInput(ObjectTreeNodeBuilder.createTreeNode(fieldDefinitions));
        // Only top-level definitions are searched, and only the first one named exactly "error" is
        // used.
        Optional<ObjectFieldDefinition> maybeErrorDefinition = fieldDefinitions.stream()
                                                                                .filter(def -> "error".equals(def.getName()))
                                                                                .findFirst();
        // The error node is expanded one level first, so its children exist when
        // focusErrorDescription selects one of them.
        maybeErrorDefinition.ifPresent(this::expandDefinition);
        maybeErrorDefinition.ifPresent(this::focusErrorDescription);
    }

    private List<ObjectFieldDefinition> getExpressionDefinitions(TreeViewer treeViewer) {
        return getExpressionNodes(treeViewer).stream()
                               .map(n -> (ObjectFieldDefinition)n.getValue())
                               .collect(Collectors.toList());
    }

    /**
     * Collects the top-level nodes whose value is an ExpressionFieldDefinition, in tree order,
     * without looking at children. It returns an empty list when the viewer has no input. The
     * input is assumed to be a TreeNode array, as this class sets it.
     */
    private List<TreeNode> getExpressionNodes(TreeViewer treeViewer) {
        List<TreeNode> list = new ArrayList<>();
        TreeNode rootNodes[] = (TreeNode[])treeViewer.getInput();
        if (rootNodes != null) {
            for (TreeNode node : rootNodes) {
                ObjectFieldDefinition def = (ObjectFieldDefinition)node.getValue();
                if (def instanceof ExpressionFieldDefinition) {
                    list.add(node);
                }
            }
            return list;
        }
        else {
            return list;
        }
    }

    private TreeViewer getPayloadTreeViewer() {
        return getEditor().getPayloadTreeViewer();
    }

    /**
     * Nothing is selected when the error has no inner elements or none is named
     * detailedDescription; only the first match is used.
     */
    private void focusErrorDescription(ObjectFieldDefinition def) {
        if (def.getInnerElements() == null) {
            return;
        }
        def.getInnerElements().stream().filter(element -> "detailedDescription".equals(element.getName()))
                .findFirst()
                .ifPresent(this::setSelection);
    }

    private void setSelection(ObjectFieldDefinition def) {
        // A fresh TreeNode wraps the definition, and the viewer matches it to its item through
        // TreeNode equality, which compares wrapped values. The true argument scrolls the
        // selection into view.
        getPayloadTreeViewer().setSelection(new StructuredSelection(ObjectTreeNodeBuilder.createTreeNode(def)), true);
    }

    private void expandDefinition(ObjectFieldDefinition def) {
        // Expands only one level below the node matched by its wrapped value, so grandchildren
        // stay collapsed.
        getPayloadTreeViewer().expandToLevel(ObjectTreeNodeBuilder.createTreeNode(def), 1);
    }

    @Override
    public void dispose() {
        // Undoes exactly the six registrations made in the constructor.
        getEventBus().unRegisterListener(DebuggerEventTypes.RESUMED, restoreHighlightedListener);
        getEventBus().unRegisterListener(DebuggerEventTypes.DISCONNECTED, restoreHighlightedListener);
        getEventBus().unRegisterListener(DebuggerEventTypes.RUN_TO_PROCESSOR, restoreHighlightedListener);
        getEventBus().unRegisterListener(DebuggerEventTypes.NEXT_STEP, restoreHighlightedListener);
        getEventBus().unRegisterListener(DebuggerEventTypes.RESUMED, clearMuleMessagesListener);
        getEventBus().unRegisterListener(DebuggerEventTypes.DISCONNECTED, clearMuleMessagesListener);
    }

    /**
     * Every callback only schedules the restore on the SWT UI thread with asyncExec, so the
     * highlight is not yet restored when the handler returns.
     */
    private final class RestoreLastHighlightedOnEventHandler implements IDebuggerResumedHandler, IDebuggerDisconnectedHandler, IDebuggerRunToProcessorHandler, IDebuggerNextStepHandler {
        @Override
        public void onDebuggerResume() {
            restoreLastHighlighted();
        }

        @Override
        public void onNextStep() {
            restoreLastHighlighted();
        }

        @Override
        public void onRunToProcessor() {
            restoreLastHighlighted();
        }

        @Override
        public void onDisconnected() {
            restoreLastHighlighted();
        }

        private void restoreLastHighlighted() {
            Display.getDefault().asyncExec(() -> DebuggerHighlighter.getInstance().restoreLastHighlighted());
        }
    }

    /**
     * Returns false when the path is null. Otherwise it returns true if the root expression equals
     * either marker constant or one of the two operation root literals. A null def throws.
     */
    public static boolean isSynthetic(ObjectFieldDefinition def) {
        // check for null
        return !(def.getPath() == null) && (CURRENT_OPERATION_MARKER
                .equals(def.getPath().getRootExpression())
                || CURRENT_ERROR_OPERATION_MARKER.equals(def.getPath().getRootExpression())
                || "SYNTHETIC_OPERATION_ROOT".equals(def.getPath().getRootExpression())
                || "SYNTHETIC_OPERATION_ERROR_ROOT".equals(def.getPath().getRootExpression()));
    }

    /**
     * Gives the processor's icon to the one row whose definition equals the current operation
     * definition; every other row falls back to the inherited image.
     */
    private static class CurrentOperationTreeNodeLabelProvider extends TreeNodeLabelProvider {
        final Image iconImage;
        final ObjectFieldDefinition currentOperationDefinition;

        public CurrentOperationTreeNodeLabelProvider(Image iconImage, ObjectFieldDefinition currentOperationDefinition) {
            this.iconImage = iconImage;
            this.currentOperationDefinition = currentOperationDefinition;
        }

        @Override
        public Image getImage(Object element) {
            // Assumes each element is a TreeNode holding an ObjectFieldDefinition, as this
            // controller builds them.
            TreeNode node = (TreeNode)element;
            ObjectFieldDefinition value = (ObjectFieldDefinition)node.getValue();
            if (value.equals(currentOperationDefinition)) {
                return iconImage;
            }
            return super.getImage(element);
        }

    }

    /**
     * Builds the synthetic node for the stopped processor. The identifier becomes the label with
     * hyphens turned into spaces and each word capitalized, so "set-payload" becomes "Set
     * Payload". A blank identifier gives "Current operation".
     */
    private ObjectFieldDefinition createCurrentOperationDefinition(MessageProcessorInfo messageProcessorInfo,
            String projectName) {

        // Fields whose names start with "doc:" are kept out of the children, although doc:name
        // still supplies the node's value below.
        List<ObjectFieldDefinition> innerElements = messageProcessorInfo.getFields().stream()
                                                                        .filter(def -> !def.getName().startsWith("doc:"))
                                                                        .collect(Collectors.toList());

        String name = StringUtils.isBlank(messageProcessorInfo.getIdentifier()) ? "Current operation"
                : WordUtils.capitalize(messageProcessorInfo.getIdentifier().replaceAll("-", " "));

        // Counts the fields whose root is the operation error marker. Unlike isSynthetic, this
        // assumes every field has a non-null path.
        long errors = messageProcessorInfo.getFields().stream()
                .filter(def -> "SYNTHETIC_OPERATION_ERROR_ROOT".equals(
                        def.getPath().getRootExpression()))
                .count();

        // The node's value is the first doc:name field's value, or "" when there is none.
        String value = messageProcessorInfo.getFields().stream()
                .filter(def -> def.getName().equals("doc:name"))
                .map(ObjectFieldDefinition::getValue)
                .findFirst().orElse("");

        String rootExpression;
        // With no errors, the value stays as it is. Otherwise the error marker is used and a note
        // is appended: doc:name "Logger" with 2 errors becomes "Logger (there are 2 fields with
        // expression errors)", and with 1 error it takes the singular sentence.
        if (errors == 0) {
            rootExpression = CURRENT_OPERATION_MARKER;
        } else {
            rootExpression = CURRENT_ERROR_OPERATION_MARKER;
            value = value + (errors == 1 ? " (there is a field with an expression error)"
                                         : (" (there are " + errors + " fields with expression errors)"));
        }
        return new CurrentOperationFieldDefinition(name, value, innerElements, rootExpression, messageProcessorInfo.getPath(), projectName);
    }

    /**
     * Removes message data from the tree but keeps user-entered expression nodes, which the next
     * populateData reads back and appends.
     */
    private class ClearMuleMessagesListener implements IDebuggerResumedHandler, IDebuggerDisconnectedHandler {

        private void clearMuleMessages() {
            // Reading the expression nodes and resetting the input happen in the same UI-thread
            // runnable, so the kept nodes match the tree at that moment.
            Display.getDefault().asyncExec(() -> {
                List<TreeNode> definitionsToKeep = getExpressionNodes(
                        MuleDebuggerMuleMessageController.this.getEditor().getPayloadTreeViewer());
                MuleDebuggerMuleMessageController.this.getEditor().getPayloadTreeViewer()
                        .setInput(definitionsToKeep.toArray(new TreeNode[] {}));
                MuleDebuggerMuleMessageController.this.getEditor().getPayloadTreeViewer().refresh();
            });
        }

        @Override
        public void onDisconnected() {
            clearMuleMessages();
        }

        @Override
        public void onDebuggerResume() {
            clearMuleMessages();
        }
    }


}
