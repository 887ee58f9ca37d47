/*
 * Lets the user pick one of the project's custom metadata types as the output payload of a message
 * flow component, and stores that choice in the project's types manager. createControl builds a
 * caption, a combo of custom metadata keys and a toolbar with a create action, then bindUI fills
 * them. loadFrom preselects the key already stored in the component's operation enricher and then
 * registers the selection listener. Each selection change rewrites the output enricher, persists
 * it and fires a metadata-changed event; when the key id differs from currentKey, it also pushes
 * the type's mime type and reader properties into the outputMimeType editor.
 */
package org.mule.tooling.ui.modules.core.metadata.multilevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.client.metadata.enricher.MetadataEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataOperationEnricher;
import org.mule.tooling.client.metadata.enricher.MetadataTypeRef;
import org.mule.tooling.client.metadata.enricher.OutputMessageEnricher;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.ComponentMetadataDefinitionChangedEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.model.messageflow.ComponentId;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizard;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionWizardDialog;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.CustomEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.MimeTypeFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.widgets.content.CollectionConentProvider;

public class OutputMetadataChooser extends CustomEditor {

    private static final MetadataKey EMPTY_SELECTION = new MetadataKey(null, "", "", new HashSet<>());
    private ComboViewer typeSelector;
    private ToolBar toolbar;
    /**
     * Last key whose mime type and reader properties were pushed to the mime type editor;
     * updateSelection resets it to null so the next selection pushes them again.
     */
    private MetadataKey currentKey;

    public OutputMetadataChooser(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup, Composite groupComposite) {
        super(parentPage, helper, attributeGroup, groupComposite);
    }



    /**
     * Does nothing: the combo is driven by loadFrom and updateSelection, not by a string value.
     */
    @Override
    public void refreshEditor(String newValue, boolean shouldNotifyObservers) {
    }


    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        final ComponentId componentId = getComponentId(node);
        final ITypesManager typesManager = getTypesManager();
        final Optional<MetadataEnricher> enricher = typesManager.getEnricher(componentId);
        if (enricher.isPresent()) {
            final MetadataEnricher metadataEnricher = enricher.get();
            // Only an existing operation enricher whose output payload is not null preselects a
            // key; otherwise the combo keeps no selection.
            metadataEnricher.getOperationEnricher().ifPresent(operationEnricher -> {
                final MetadataTypeRef payload = operationEnricher.getOutput().getPayload();
                if (!payload.isNull()) {
                    updateSelection(payload.getKey());
                }
            });
        }
        typeSelector.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // The output type is written on every change, before the mime type step and even
                // when no mime type editor exists.
                onOutputTypeChanged(getParentPage().getMessageFlowNode());
                getMimeTypeEditor().ifPresent(mimeTypeEditor -> {
                    final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                    final MetadataKey firstElement = (MetadataKey) selection.getFirstElement();
                    // Ids are compared rather than objects, so reselecting the key already pushed
                    // does not overwrite mime type settings changed by the user.
                    if (currentKey == null || !firstElement.getId().equals(currentKey.getId())) {
                        currentKey = firstElement;
                        Optional<MetadataType> mayBeMetadata = Optional.ofNullable(getTypesManager().getCustomMetadataType(firstElement));
                        mayBeMetadata.ifPresent(metadataType -> {
                            // Only the first valid mime type is used; a type with none leaves the
                            // mime type editor unchanged.
                            final Iterator<String> mimetypes = metadataType.getMetadataFormat().getValidMimeTypes().iterator();
                            if (mimetypes.hasNext()) {
                                final String mimeType = mimetypes.next();
                                mimeTypeEditor.setValue(mimeType);
                                final Optional<MetadataFormatPropertiesAnnotation> propertiesAnnotation = metadataType.getAnnotation(MetadataFormatPropertiesAnnotation.class);
                                // Format properties are copied first, so the flat-file entries put
                                // below replace any same-named keys.
                                final Map<String, String> readerProperties = new HashMap<>();
                                propertiesAnnotation.ifPresent(formatProperties -> readerProperties.putAll(formatProperties.getValue()));
                                // For flat-file types, the schema path and element annotations,
                                // when present, become the schemaPath and segmentIdent reader
                                // properties.
                                if (mimeType.equalsIgnoreCase("application/flatfile")) {
                                    metadataType.getAnnotation(PathAnnotation.class).ifPresent(schemaPath -> readerProperties.put("schemaPath", schemaPath.getPath()));
                                    metadataType.getAnnotation(ElementAnnotation.class).ifPresent(element -> readerProperties.put("segmentIdent", element.getElement()));
                                }
                                mimeTypeEditor.setProperties(readerProperties);
                            }
                        });
                    }
                });
            }
        });
    }

    public ComponentId getComponentId(IMessageFlowNode node) {
        return ComponentId.getOrCreate(node);
    }


    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // Nothing is saved here; the output type is stored through metadata enrichers
    }


    /**
     * Builds the output enricher from the combo's current selection and stores it for the node's
     * component.
     */
    public void onOutputTypeChanged(IMessageFlowNode node) {
        final IStructuredSelection selection = (IStructuredSelection) typeSelector.getSelection();
        final ComponentId componentId = getComponentId(node);
        final Optional<MetadataEnricher> enricher = getTypesManager().getEnricher(componentId);
        // An empty selection clears the payload on an existing operation enricher with an empty
        // MetadataTypeRef; nothing is persisted and no event fires in that case.
        if (selection == null || selection.isEmpty()) {
            if (enricher.isPresent()) {
                enricher.get().getOperationEnricher().ifPresent(operationEnricher -> operationEnricher.getOutput().setPayload(MetadataTypeRef.builder().build()));
            }
            return;
        }
        // Reuses the component's enricher or creates one, then replaces the whole output with a
        // new OutputMessageEnricher carrying only the payload key, so other settings of the
        // previous output are not kept.
        final MetadataEnricher metadataEnricher = enricher.orElseGet(() -> new MetadataEnricher(componentId));
        final OutputMessageEnricher output = new OutputMessageEnricher();
        final MetadataTypeRef outputPayload = MetadataTypeRef.builder().withKey(((MetadataKey) selection.getFirstElement()).getId()).build();
        output.setPayload(outputPayload);
        final Optional<MetadataOperationEnricher> operationEnricher = metadataEnricher.getOperationEnricher();
        if (operationEnricher.isPresent()) {
            operationEnricher.get().setOutput(output);
        } else {
            final MetadataOperationEnricher metadataOperationEnricher = new MetadataOperationEnricher();
            metadataOperationEnricher.setOutput(output);
            metadataEnricher.setOperationEnricher(metadataOperationEnricher);
        }
        // The enricher is handed to the types manager and persisted before the event fires, so the
        // event follows the saved state.
        getTypesManager().enrich(metadataEnricher);
        getTypesManager().persist();
        MuleCorePlugin.getEventBus().fireEvent(new ComponentMetadataDefinitionChangedEvent(getMuleProject(), ComponentMetadataDefinitionChangedEvent.CompenentMetadataType.OUTPUT));
    }

    /**
     * Lays out three columns: caption, a combo that takes the spare width, and the toolbar.
     * typeSelector and toolbar must exist before bindUI runs, since it attaches to both.
     */
    @Override
    protected Control createControl(AttributesPropertyPage parentPage) {
        Composite composite = new Composite(getGroupComposite(), SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

        Label caption = new Label(composite, SWT.NONE);
        caption.setText(getHelper().getCaption() + ":");

        typeSelector = new ComboViewer(composite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(typeSelector.getControl());

        toolbar = new ToolBar(composite, SWT.NONE);

        bindUI();

        return composite;
    }


    /**
     * Adds the create action to the toolbar, labels each key by its display name and loads the
     * project's custom metadata keys as the combo input.
     */
    public void bindUI() {
        final ToolBarManager toolBarManager = new ToolBarManager(toolbar);
        final Action newMetadata = new CreateNewMetadata();
        toolBarManager.add(newMetadata);
        toolBarManager.update(true);
        typeSelector.setContentProvider(new CollectionConentProvider());
        typeSelector.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                MetadataKey metadataKey = (MetadataKey) element;
                return metadataKey.getDisplayName();
            }
        });
        final Set<MetadataKey> customMetadataKeys = getTypesManager().getCustomMetadataKeys();
        final ArrayList<MetadataKey> keysToShow = new ArrayList<>(customMetadataKeys);
        keysToShow.add(0, EMPTY_SELECTION);
        typeSelector.setInput(customMetadataKeys);
    }

    /**
     * Resolved on each call through the parent page's project, so no manager is held by this
     * editor.
     */
    private ITypesManager getTypesManager() {
        return getParentPage().getMuleProject().getProjectComponent(MetadataTypesManager.class).getTypesManager();
    }

    IMuleProject getMuleProject() {
        return getParentPage().getMuleProject();
    }

    /**
     * Toolbar action that opens the metadata definition wizard on the active shell; on OK the new
     * key is reloaded and selected, which, once loadFrom has registered the listener, stores it as
     * the output type.
     */
    private class CreateNewMetadata extends Action {

        private CreateNewMetadata() {
            super("Create New", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
        }

        @Override
        public void run() {
            final MetadataDefinitionWizard wizard = new MetadataDefinitionWizard(getMuleProject());
            final Shell activeShell = Display.getCurrent().getActiveShell();
            final WizardDialog dialog = new MetadataDefinitionWizardDialog(activeShell, wizard);
            if (dialog.open() == Window.OK) {
                final String key = wizard.getResult().getKey();
                updateSelection(key);
            }
        }
    }

    /**
     * Reloads the combo from the types manager and selects the first key whose id equals key; when
     * no id matches, this method selects nothing.
     */
    public void updateSelection(String key) {
        // Clearing currentKey makes the listener push mime type settings again, even when the
        // selected id is the one shown before.
        currentKey = null;
        final Set<MetadataKey> customMetadataKeys = getTypesManager().getCustomMetadataKeys();
        typeSelector.setInput(customMetadataKeys);
        for (MetadataKey metadataKey : customMetadataKeys) {
            if (metadataKey.getId().equals(key)) {
                typeSelector.setSelection(new StructuredSelection(metadataKey));
                break;
            }
        }
    }


    /**
     * Looks up the page editor registered as outputMimeType; empty when it is missing or is not a
     * MimeTypeFieldEditor, and then selection changes skip the mime type update.
     */
    public Optional<MimeTypeFieldEditor> getMimeTypeEditor() {
        final IFieldEditor fieldEditor = getParentPage().getEditor("outputMimeType");
        return Optional.ofNullable(fieldEditor).flatMap(editor -> {
            if (editor instanceof MimeTypeFieldEditor) {
                return Optional.ofNullable((MimeTypeFieldEditor) editor);
            }
            return Optional.empty();
        });
    }


}
