/*
 * Offers SWT input validators and the edit flow for a global element. The doEditElement method
 * opens the element's dialog and, on OK, renames references to the element when its name changed.
 * It then applies the dialog's properties with an UpdatePropertiesCommand and refreshes the XML
 * editor. With no configuration given it works on the active flow editor's model through that
 * editor's command stack; with a configuration it executes the command directly and rewrites the
 * project XML file. Renaming walks every flow lane's endpoints and rewrites their comma-separated
 * transformer reference lists through a PropertyTransformer.
 */
package org.mule.tooling.ui.modules.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;

/**
 * Highly UI dependent methods.
 */
public final class UiUtils {

    /**
     * This is just an utility class
     */
    private UiUtils() {
    }

    /**
     * Returns a listener that accepts an edit only when the typed character is a Java identifier
     * part other than '$' and the text, measured before the edit, is shorter than 100 characters.
     */
    public static VerifyListener getNameValidator(final Text txtName) {
        return new VerifyListener() {

            /**
             * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
             */
            public void verifyText(VerifyEvent e) {
                // For example, typing 'a' into "order" (5 characters) is accepted, while '-', '$'
                // or any character once the text holds 100 characters sets doit to false.
                e.doit = Character.isJavaIdentifierPart(e.character) && e.character != '$' && txtName.getText().length() < 100;
            }
        };
    }

    /**
     * References are checked with exactly the same rules as names.
     */
    public static VerifyListener getRefValidator(final Text txtRef) {
        // nothing more restrictive for now
        return getNameValidator(txtRef);
    }

    /**
     * Perform the edit of a global element. Using the model and the dialog, it processes the changes. Updates the
     * IMuleProject file and the MessageFlowEditor.
     * 
     * @param shell the current shell so that we can open properly the dialog
     * @param muleProject the current mule project edited
     * @param messageFlowNode the node being edited
     * @param muleConfiguration the configuration to edit, or null to use the one of the active flow editor
     */
    public static void doEditElement(Shell shell, IMuleProject muleProject, MessageFlowNode messageFlowNode,
            final MuleConfiguration muleConfiguration) {
        try {
            // Precondition: the node must be a GlobalElement, otherwise this cast throws.
            final GlobalElement globalElement = (GlobalElement) messageFlowNode;
            // The provider hands the dialog the caller's configuration, which may be null.
            GlobalElementDialog dialog = new GlobalElementDialog(shell, muleProject, globalElement, new IMuleConfigurationProvider() {

                @Override
                public MuleConfiguration getMuleConfiguration() {
                    return muleConfiguration;
                }
            });
            int result = dialog.open();
            // Any other dialog result leaves the model, the file and the editors unchanged.
            if (result == Window.OK) {
                IReadOnlyPropertyCollection previous = globalElement.getProperties();
                PropertyCollection updated = dialog.getUpdatedProperties().asPropertyCollection();
                String newName = extractName(updated.getProperties());
                // With no previous properties the old name is taken to equal the new one, so no
                // rename is attempted unless the new name is null.
                String oldName = previous != null ? extractName(PropertiesUtils.toWritablePropertyCollection(previous).getProperties()) : newName;
                EntityDecorator<GlobalElement> decorator = (EntityDecorator) new GlobalElementDecorator(globalElement);
                UpdatePropertiesCommand<GlobalElement> command = null;
                // A null configuration means the active flow editor owns the model, so the command
                // goes through its command stack; otherwise the command runs directly and the file
                // is written explicitly.
                if (muleConfiguration == null) {
                    MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
                    MuleConfigurationDecorator muleConfigurationDecorator = flowEditorFromActivePage.getModelRoot();
                    // References are renamed before the property update. The rename runs whenever
                    // the name differs or the new name is absent; e.g. "t1" renamed to "t2"
                    // rewrites endpoints referring to "t1".
                    if (newName == null || !newName.equals(oldName)) {
                        PropertyTransformer transformer = new RenameElement(oldName, newName);
                        updateFlows(muleProject, transformer, muleConfigurationDecorator);
                    }
                    command = new UpdatePropertiesCommand<GlobalElement>(muleProject, muleConfigurationDecorator, decorator, previous, updated);
                    flowEditorFromActivePage.getEditDomain().getCommandStack().execute(command);
                } else {
                    MuleConfigurationDecorator muleConfigurationDecorator = new MuleConfigurationDecorator(muleConfiguration);
                    if (newName == null || !newName.equals(oldName)) {
                        PropertyTransformer transformer = new RenameElement(oldName, newName);
                        updateFlows(muleProject, transformer, muleConfigurationDecorator);
                    }
                    command = new UpdatePropertiesCommand<GlobalElement>(muleProject, muleConfigurationDecorator, decorator, previous, updated);
                    command.execute();
                    // Without an editor owning this configuration, the changed model is written
                    // back to the project's XML file here.
                    MuleResourceUtils.updateXmlFileFromMuleConfig(muleProject, muleConfiguration);
                }
                // Runs on both paths so the XML view reflects the updated model.
                MessageFlowUtils.updateXMLEditorFromMuleConfiguration();
            }
        } catch (CoreException e) {
            // The failure is only logged; nothing here undoes steps that completed before the
            // exception.
            MuleCorePlugin.logError("Error while editing global element.", e);
        }
    }

    /**
     * Yields the value of the first property called "name", or null when there is none.
     */
    private static String extractName(List<? extends IReadOnlyProperty> properties) {
        IReadOnlyProperty property = findProperty(properties, "name");
        return property != null ? property.getValue() : null;
    }

    /**
     * Linear scan with an exact, case-sensitive name match; the first match wins and null means
     * not found.
     */
    private static IReadOnlyProperty findProperty(List<? extends IReadOnlyProperty> properties, String propertyName) {
        for (IReadOnlyProperty property : properties) {
            if (property.getName().equals(propertyName)) {
                return property;
            }
        }
        return null;
    }

    /**
     * Transform the property value
     */
    private interface PropertyTransformer {

        /**
         * Transform a value
         * 
         * @param in the value to transform
         * @return the transformed value
         */
        String transform(String in);

    }

    /**
     * Rename all occurrences of one name to another
     */
    private static class RenameElement implements PropertyTransformer {

        private final String oldName;
        private final String newName;

        /**
         * @param oldName the name to replace
         * @param newName the name to put instead
         */
        public RenameElement(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        /**
         * @see org.mule.tooling.ui.modules.core.utils.UiUtils.PropertyTransformer#transform(java.lang.String)
         */
        public String transform(String in) {
            // Passing null through lets callers transform an absent attribute without a separate
            // check.
            if (in == null) {
                return null;
            }
            // Tokens must match exactly, with no trimming. For example, old "t1" and new "t2" turn
            // "t1,x,t1" into "t2,x,t2", but " t1" is left alone. The split drops trailing empty
            // tokens, so "t1,," becomes "t2".
            String[] splitted = in.split(",");
            List<String> result = new ArrayList<String>();
            for (String transformerName : splitted) {
                result.add(transformerName.equals(oldName) ? newName : transformerName);
            }
            String newValue = StringUtils.join(result.toArray(), ',');
            return newValue;
        }

    }

    /**
     * Visits only the entries placed directly in each lane of each flow; a decorator without an
     * entity leaves everything as is.
     */
    private static void updateFlows(IMuleProject muleProject, PropertyTransformer transformer, MuleConfigurationDecorator muleConfigurationDecorator) {
        MuleConfiguration muleConfiguration = (MuleConfiguration) muleConfigurationDecorator.getEntity();
        if (muleConfiguration != null) {
            List<Container> flows = muleConfiguration.getFlows();
            for (Container flow : flows) {
                List<CompartmentLane> lanes = flow.getLanes();
                for (CompartmentLane lane : lanes) {
                    List<IMessageFlowEntity> entries = lane.getCompartmentLaneEntries();
                    updateEachFlowEntry(muleProject, entries, transformer, muleConfigurationDecorator);
                }
            }
        }
    }

    /**
     * Applies the transformer to the transformer references of every endpoint among the entries.
     */
    private static void updateEachFlowEntry(IMuleProject muleProject, List<? extends IMessageFlowEntity> entries, PropertyTransformer transformer,
            MuleConfigurationDecorator muleConfigurationDecorator) {
        for (IMessageFlowEntity value : entries) {
            if (value instanceof EndpointNode) {
                EndpointNode endpointNode = (EndpointNode) value;
                PropertyCollection oldProperties = endpointNode.getPropertiesForEdit(null);
                PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(oldProperties);
                String oldValue1 = propertyCollectionMap.getProperty("transformer-refs", null);
                String oldValue2 = propertyCollectionMap.getProperty("responseTransformer-refs", null);
                // Endpoints with neither reference attribute cannot be affected by a rename.
                if (oldValue1 == null && oldValue2 == null) {
                    // skip
                    continue;
                }
                String newValue1 = transformer.transform(oldValue1);
                String newValue2 = transformer.transform(oldValue2);
                // A new value is null only when its old value was null, so the null checks keep
                // equals from being called on null.
                boolean haveBeenChanged = ((oldValue1 != null && !newValue1.equals(oldValue1)) || (oldValue2 != null && !newValue2
                        .equals(oldValue2)));
                if (haveBeenChanged) {
                    EndpointDecorator decorator = new EndpointDecorator(endpointNode);
                    // create a copy of the properties, but update values
                    PropertyCollection newProperties = new PropertyCollection();
                    newProperties.setName(oldProperties.getName());
                    List<PropertyCollection> propertyCollections = newProperties.getPropertyCollections();
                    for (PropertyCollection propertyCollection : oldProperties.getPropertyCollections()) {
                        propertyCollections.add(propertyCollection);
                    }
                    List<Property> properties = newProperties.getProperties();
                    for (Property property : oldProperties.getProperties()) {
                        if (!(property.getName().equals("transformer-refs") || property.getName().equals(
                                "responseTransformer-refs"))) {
                            properties.add(property);
                        }
                    }
                    // An attribute absent before stays absent; only the ones that existed are
                    // re-added with the rewritten value.
                    if (newValue1 != null) {
                        properties.add(createProperty("transformer-refs", newValue1));
                    }
                    if (newValue2 != null) {
                        properties.add(createProperty("responseTransformer-refs", newValue2));
                    }
                    // The command executes immediately rather than through an editor's command
                    // stack, on both edit paths.
                    UpdatePropertiesCommand<EndpointNode> command = new UpdatePropertiesCommand<EndpointNode>(
                            muleProject, muleConfigurationDecorator, (EntityDecorator) decorator, endpointNode.getProperties(), newProperties);
                    command.execute();
                }
            }
        }
    }

    /**
     * Builds a detached name/value property for insertion into a collection.
     */
    private static Property createProperty(String name, String value) {
        Property property = new Property();
        property.setName(name);
        property.setValue(value);
        return property;
    }

}
