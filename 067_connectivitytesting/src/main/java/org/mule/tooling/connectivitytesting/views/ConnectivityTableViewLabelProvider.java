/*
 * Gives each connector row its text and icon. Text comes from retrieveDocName, and other objects
 * fall back to toString. The icon comes from the global node definition for a message-flow node's
 * type, looked up by a callable run with the manager's Mule project. Created images are cached in
 * the plugin's connector image registry, keyed by that type.
 */
package org.mule.tooling.connectivitytesting.views;

import java.util.concurrent.Callable;

import org.eclipse.jface.resource.ImageDescriptor;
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
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.module.NodeDefinition;

public class ConnectivityTableViewLabelProvider implements ILabelProvider {


	public void addListener(ILabelProviderListener arg0) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object arg0, String arg1) {
		// Returning false means no property change on an element forces it to be relabelled.
		return false;
	}

	public void removeListener(ILabelProviderListener arg0) {
	}

	public Image getImage(final Object obj) {
		if (obj instanceof IConnectableItem) {
			IMuleProject muleProject = ConnectivityTestingManager.getManager().getMuleProject();
			// Without a current Mule project the lookup is skipped and the row shows no icon.
			if (muleProject != null) {
				// The lookup runs through StudioDesignContextRunner with the manager's project, so
				// the module manager resolves the type against that project.
				Image image = (Image) StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Image>() {
					@Override
					public Image call() throws Exception {
						IConnectableItem connectableItem = (IConnectableItem) obj;
						// Only message-flow nodes get an icon; any other connectable type falls
						// through and gets null.
						if (connectableItem.getType().equals(ConnectableItemType.MESSAGE_FLOW_NODE)) {
							MessageFlowNodeItem messageFlowNodeItem = (MessageFlowNodeItem) connectableItem;
							IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
							String type = messageFlowNodeItem.getMessageFlowNode().getType();
							NodeDefinition nodeDefinition = moduleManager.getGlobalDefinition(type);
							ImageDescriptor icon = nodeDefinition.getIcon();
							Image image = Activator.getConnectorsImageRegistry().get(type);
							// On a miss the icon is created once and stored under its type. For
							// two rows of the same type, the first call creates and stores the
							// image and the second gets it back from the registry, which keeps
							// ownership of the image because dispose here does nothing.
							if(image == null){
								Image createdImage = icon.createImage();
								Activator.getConnectorsImageRegistry().put(type, createdImage);
								return createdImage;
							}
							return image;
						}
						return null;
					}
				}, muleProject, null);
				return image;
			}
		}
		return null;
	}

	public String getText(Object obj) {
		if (obj instanceof IConnectableItem) {
			return ((IConnectableItem) obj).retrieveDocName();
		} else {
			// Objects that are not connectables show their toString text, and null shows an empty
			// string.
			if (obj != null) {
				return obj.toString();
			} else {
				return "";
			}
		}
	}

}
