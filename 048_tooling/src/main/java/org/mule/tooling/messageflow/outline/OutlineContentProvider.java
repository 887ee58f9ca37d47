package org.mule.tooling.messageflow.outline;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;

/**
 * This provider keeps no state, so inputChanged and dispose have nothing to do.
 */
public final class OutlineContentProvider implements ITreeContentProvider {

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

    @Override
    public void dispose() {}

    /**
     * Based on the elementOrRoot, it answers a {@link IMessageProcessorNode}. If the elementOrRoot is a TreeMuleConfiguration, it returns the root instance. Otherwise it
     * assumes the element is an instance of {@link IMessageProcessorNode}
     * 
     * @param elementOrRoot
     *            It could be a {@link TreeMuleConfiguration} or a {@link IMessageProcessorNode}.
     * @return The proper instance of the {@link IMessageProcessorNode} associated to the elementOrRoot.
     */
    private IMessageProcessorNode<?> getMessageProcessorNodeFromElementOrRoot(Object elementOrRoot) {
        // A TreeMuleConfiguration is unwrapped to its root node; any other object must already be
        // a node, or the cast throws ClassCastException.
        if (elementOrRoot instanceof TreeMuleConfiguration) {
            TreeMuleConfiguration configNode = (TreeMuleConfiguration) elementOrRoot;
            elementOrRoot = configNode.getRoot();
        }
        return (IMessageProcessorNode<?>) elementOrRoot;
    }

    @Override
    public boolean hasChildren(Object elementOrRoot) {
        IMessageProcessorNode<?> orRoot = getMessageProcessorNodeFromElementOrRoot(elementOrRoot);
        return orRoot.hasChildren();
    }

    @Override
    public Object getParent(Object element) {
        IMessageProcessorNode<?> node = (IMessageProcessorNode<?>) element;
        return node.getParent();
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // A List input is shown as-is, each element becoming a top-level item.
        if (inputElement instanceof List) {
            return ((List<?>) inputElement).toArray();
        }
        TreeMuleConfiguration config = (TreeMuleConfiguration) inputElement;
        // The configuration itself is not an item; its root node is the single top-level element,
        // and getChildren expands from there.
        return new IMessageProcessorNode[] {config.getRoot()};
    }

    @Override
    public Object[] getChildren(Object parentElementOrRoot) {
        IMessageProcessorNode<?> message = getMessageProcessorNodeFromElementOrRoot(parentElementOrRoot);
        return message.getChildren().toArray();
    }
}
