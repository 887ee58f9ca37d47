/*
 * Handles the edit action of a child-element list. It fetches the node's input metadata, lets the
 * user shape it in the object builder dialog and turns the chosen items into property collections.
 * edit builds a test node from the first dialog host and then takes one of three paths: no
 * children yet, a changed type attribute, or a rebuild of existing children. Metadata is fetched
 * by queuing a GetInputMetadata operation, and dialog state passes through the shared
 * ObjectBuilderManager instance.
 */
package org.mule.tooling.ui.modules.core.metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.common.Result;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.DialogStack;
import org.mule.tooling.messageflow.dialog.ISimpleHost;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;
import org.mule.tooling.metadata.builder.IMetadataItem;
import org.mule.tooling.metadata.builder.ObjectBuilderDialog;
import org.mule.tooling.metadata.builder.ObjectBuilderManager;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.action.GetInputMetadata;
import org.mule.tooling.ui.modules.core.metadata.queue.DataSenseSerialProcessQueue;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildControllerAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IChildControllerActionHandler;

public class BuildMetadataActionHandler implements IChildControllerActionHandler {

	@Override
	public List<PropertyCollection> edit(List<PropertyCollection> children, PropertyCollection selected,
			AttributesPropertyPage page, ChildControllerAttributeHelper helper) {
		IMuleProject muleProject = page.getMuleProject();
		MuleConfiguration muleConfiguration = page.getContext().getMuleConfiguration();

		// The host at index 0 supplies the node being edited. nodeToBeTested is derived from that
		// node and host and is used for every metadata request below.
		ISimpleHost simpleHost = DialogStack.getAllHosts()[0];
		MessageFlowNode node = (MessageFlowNode) simpleHost.getNode();

		MessageFlowNode nodeToBeTested = MessageFlowUtils.generateNodeToTest(node, simpleHost);

		// With no children yet, the result is added to the node only when it is non-null,
		// non-empty and the node has properties. It is returned in every case, null or empty
		// included.
		if (children.isEmpty()) {
			List<PropertyCollection> propertyCollection = generatePropertyCollectionFromMetadata(muleProject,
					muleConfiguration, nodeToBeTested, helper, children);
			if (propertyCollection == null) {
			} else if (propertyCollection.isEmpty())  {
			} else if (node.getProperties() != null) {
				node.getPropertiesForEdit(null).getPropertyCollections().addAll(propertyCollection);
			}
			return propertyCollection;

		}


		String typeChooserAttributeName = MetadataHelpers.getTypeAttributeName(nodeToBeTested);
		if (typeChooserAttributeName != null) {
			String typeValueFromDialog = MetadataUtils.getTypeValue(nodeToBeTested, typeChooserAttributeName);
			String typeValueFromXml = MetadataUtils.getTypeValue(node, typeChooserAttributeName);

			// The type on the test node differs from the node's stored type, and the stored type
			// is not the default. In that case metadata is fetched again and the new type value is
			// copied onto the node.
			if (!typeValueFromDialog.equalsIgnoreCase(typeValueFromXml)
					&& !MetadataUtils.isDefaultValue(typeValueFromXml)) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "Changes on Connector configuration",
						"The operation type has been changed, so Metadata for the specified type and operation will be retrieved.");
				List<PropertyCollection> propertyCollection = generatePropertyCollectionFromMetadata(muleProject,
						muleConfiguration, nodeToBeTested, helper, children);

				if (propertyCollection != null) {
					node.getPropertiesForEdit(null).getPropertyCollections().addAll(propertyCollection);
				}
				IReadOnlyProperty newTypeProperty = PropertiesUtils.findPropertyByName(nodeToBeTested, typeChooserAttributeName);
				Property nodeTypeProperty = node.getPropertiesForEdit(null).getProperty(typeChooserAttributeName);
				nodeTypeProperty.setValue(newTypeProperty.getValue());
				return propertyCollection;
			}
		}

		// Gives the shared manager the existing children before the dialog opens.
		ObjectBuilderManager.INSTANCE.setPropertyCollections(children);

		List<PropertyCollection> propertyCollection = generatePropertyCollectionFromMetadata(muleProject,
				muleConfiguration, nodeToBeTested, helper, children);
		// The same list instance comes back when the dialog was cancelled or the payload is a
		// POJO; that case returns null and adds nothing to the node.
		if (children == propertyCollection) {
			return null;
		}
		if (propertyCollection != null && node.getProperties() != null) {
			node.getPropertiesForEdit(null).getPropertyCollections().addAll(propertyCollection);
		}
		return propertyCollection;
	}

	private String getId(ChildControllerAttributeHelper helper) {
		// Appends "s" to the helper id, e.g. "header" becomes "headers"; this is the id passed to
		// GetInputMetadata.
		return helper.getId() + "s";
	}

	private List<PropertyCollection> generatePropertyCollectionFromMetadata(IMuleProject muleProject,
			MuleConfiguration muleConfiguration, MessageFlowNode nodeToBeTested,
			ChildControllerAttributeHelper helper, List<PropertyCollection> children) {
		GetInputMetadata metadataAction = new GetInputMetadata(muleProject, muleConfiguration, nodeToBeTested, getId(helper), true);
		MetaData inputMetadata = retrieveMetadata(muleProject, muleConfiguration, nodeToBeTested, metadataAction);
		Shell shell = Display.getCurrent().getActiveShell();
		if (inputMetadata != null) {
			MetaDataModel payload = inputMetadata.getPayload();
			// A POJO payload stops the flow after an information dialog and hands back the
			// children list unchanged.
			if (payload != null && payload.getDataType() == DataType.POJO) {
				MessageDialog.open(MessageDialog.INFORMATION, shell, "Unsupported Metadata model",
						"POJOs are not supported in this Object builder version. They will be included in a future release.",
						SWT.NONE);
				return children;
			}
		}
		// Returns the builder result as is; it is null only when no metadata was retrieved.
		List<PropertyCollection> resultPropertyCollection = generatePropertyCollection(helper, inputMetadata, shell, children);
		if (resultPropertyCollection == null) {
		} else {
			return resultPropertyCollection;
		}
		return null;
	}

	private List<PropertyCollection> generatePropertyCollection(ChildControllerAttributeHelper helper,
			MetaData inputMetadata, Shell shell, List<PropertyCollection> children) {
		if (inputMetadata != null) {
			// Loads the metadata and clears earlier items in the shared manager before the dialog
			// is created.
			ObjectBuilderManager.INSTANCE.setMetadata(inputMetadata);
			ObjectBuilderManager.INSTANCE.clearItems();
			ObjectBuilderDialog objectBuilderDialog = new ObjectBuilderDialog(shell);
			int open = objectBuilderDialog.open();
			// Reset after every close; it is set back to true only on the non-map OK path below.
			ObjectBuilderManager.INSTANCE.setHasBuiltMetadata(false);
			// 0 is the OK return code of a JFace dialog; any other result returns the children
			// unchanged.
			if (open == 0) {
				List<PropertyCollection> propertyCollectionList = new ArrayList<>();
				List<IMetadataItem> metadataItems = ObjectBuilderManager.INSTANCE.retrieveCachedMetadataItems();

				if (metadataItems.size() > 0) {
					// Special case when 0th parameter is a list, we don't want
					// to add it
					if(metadataItems.get(0).getModel().getDataType() == DataType.LIST){
						metadataItems = Arrays.asList(metadataItems.get(0).getChildren());
					}

					IMetadataItem metadataItem = metadataItems.get(0);

					// A root MAP item is expanded: each item's cached children, the map entries,
					// become collections, and hasBuiltMetadata stays false.
					if (metadataItem.getParent() == null && metadataItem.getModel().getDataType() == DataType.MAP) {
						for (IMetadataItem iMetadataItem : metadataItems) {
							List<IMetadataItem> entryItems = iMetadataItem.getCachedChildren();
							createPropertyCollection(helper, propertyCollectionList, entryItems);
						}
						return propertyCollectionList;
					}

					createPropertyCollection(helper, propertyCollectionList, metadataItems);
					ObjectBuilderManager.INSTANCE.setHasBuiltMetadata(true);
					return propertyCollectionList;
				}
				// OK with no items yields an empty list, not null.
				return new ArrayList<PropertyCollection>();
			}
			return children;
		}
		return null;
	}

	protected void createPropertyCollection(AttributeHelper attributeHelper,
			List<PropertyCollection> propertyCollectionList, List<IMetadataItem> metadataItems) {
		// Callers must pass a ChildControllerAttributeHelper, since the cast fails on any other
		// AttributeHelper.
		ChildControllerAttributeHelper helper = (ChildControllerAttributeHelper) attributeHelper;
		for (IMetadataItem iMetadataItem : metadataItems) {
			
			PropertyCollection rootLevelCollection = helper.createNew((HashMap) iMetadataItem.asMap());
			ChildElementAttributeHelper nestedHelper = helper.getNestedHelper(null);
			if (nestedHelper != null) {
				List<IMetadataItem> cachedChildren = iMetadataItem.getCachedChildren();
				// Children are added only when the helper has a nested helper, and then only those
				// with a non-empty value or a non-empty ref value.
				if (!cachedChildren.isEmpty()) {
					for (IMetadataItem childMetadataItem : cachedChildren) {
						if ((childMetadataItem.getValue() != null && !((String) childMetadataItem.getValue()).isEmpty())
							|| !((String) childMetadataItem.getRefValue()).isEmpty()) {
							PropertyCollection createdChildProperties = helper.createChild((HashMap) childMetadataItem
									.asMap());
							rootLevelCollection.getPropertyCollections().add(createdChildProperties);
						}
					}
				}
			}

			// Each root collection is kept or dropped only after its children are attached,
			// because a MAP item is kept only when at least one child was added.
			if (canCreatePropertyCollection(iMetadataItem, rootLevelCollection)) {
				propertyCollectionList.add(rootLevelCollection);
			}
		}
	}

	private boolean canCreatePropertyCollection(IMetadataItem iMetadataItem, PropertyCollection rootLevelCollection) {
		// && binds tighter than ||, so an item is kept if it is a MAP with child collections, or
		// has a non-empty value, or has a non-empty ref value. E.g. a MAP whose entries were all
		// empty, and whose own value and ref are empty, is dropped.
		if (iMetadataItem.getModel().getDataType() == DataType.MAP && rootLevelCollection.getPropertyCollections().size() > 0
				|| iMetadataItem.getValue() != null && !((String) iMetadataItem.getValue()).isEmpty()
				|| !((String) iMetadataItem.getRefValue()).isEmpty()) {
			return true;
		}
		return false;
	}

	private MetaData retrieveMetadata(IMuleProject muleProject, MuleConfiguration muleConfiguration,
			MessageFlowNode nodeToBeTested, GetInputMetadata metadataAction) {
		MetaData inputMetadata = null;
		if (metadataAction.isEnabled()) {

			// The outcome is read from the operation right after it is queued; an interrupted
			// operation gives null.
			DataSenseSerialProcessQueue.getInstace().queue(metadataAction);

			if (metadataAction.isInterrupted()) {
				return null;
			}
			StudioInputOutputMetadataDescriptor metadataDescriptor = metadataAction.getMetadataDescriptor();
			// An unusable result returns null, with an error message only for operations shown in
			// the foreground.
			if (!MetadataHelpers.isResultUseable(metadataDescriptor)) {
				if (metadataAction.showsInForeground()) {
					MetadataUtils.showGetMetadataErrorMessage(metadataDescriptor, false);
				}
				return null;
			}

			Result<MetaData> resultInputMetaData = metadataDescriptor.getInputMetaData();
			inputMetadata = resultInputMetaData.get();
		}
		// Also null when the operation is not enabled, since nothing is queued.
		return inputMetadata;
	}
}
