/*
 * Supplies the label and icon for each connections-tree item. Message flow node items get the icon
 * of their node type's global definition, looked up under the manager's Mule project, and every
 * other connectable gets one shared image from the plugin's connector registry. Text comes from
 * the item's retrieveDocName. The listener methods are empty and isLabelProperty returns false, so
 * no property change forces a label update.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.connectivitytesting.Activator;
import org.mule.tooling.connectivitytesting.views.model.ConnectableItemType;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.connectivitytesting.views.model.IConnectableItem;
import org.mule.tooling.connectivitytesting.views.model.MessageFlowNodeItem;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.module.NodeDefinition;

public class ConnectivityTreeViewLabelProvider implements ILabelProvider {

    @Override
    public void addListener(ILabelProviderListener listener) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
	return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {

    }

    @Override
    public Image getImage(Object obj) {
	if (obj instanceof IConnectableItem) {
	    final IConnectableItem connectableItem = (IConnectableItem) obj;
	    if (connectableItem.getType().equals(ConnectableItemType.MESSAGE_FLOW_NODE)) {
		// The lookup runs under the project the manager is bound to, which ConnectivityTestingView
		// sets whenever a different flow editor becomes current.
		return StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Image>() {
		    @Override
		    public Image call() throws Exception {
			MessageFlowNodeItem messageFlowNodeItem = (MessageFlowNodeItem) connectableItem;
			IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
			// The node's type string is the key used to fetch its global definition from the
			// module manager, and that definition supplies the icon.
			String type = messageFlowNodeItem.getMessageFlowNode().getType();
						NodeDefinition nodeDefinition = moduleManager.getGlobalDefinition(type);
			Image image = nodeDefinition.getIconImage();
			return image;
		    }
		}, ConnectivityTestingManager.getManager().getMuleProject(),null);
	    } else {
		// Every connectable that is not a flow node, a configuration item for example, shares the
		// image registered under the key "Mule Configuration Default".
		return Activator.getConnectorsImageRegistry().get("Mule Configuration Default");
	    }
	}
	// Objects that are not connectables get no icon.
	return null;
    }

    @Override
    public String getText(Object obj) {
	if (obj instanceof IConnectableItem) {
	    return ((IConnectableItem) obj).retrieveDocName();
	}
	// Other objects use their toString text, and null gets an empty label.
	if (obj != null)
	    return obj.toString();
	else
	    return "";
    }


}
