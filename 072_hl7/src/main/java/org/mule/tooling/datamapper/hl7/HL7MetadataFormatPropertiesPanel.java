/*
 * Wizard panel that lets the user pick an HL7 version, then a message type, then a trigger event,
 * each from a read-only combo whose choices depend on the one above. Choosing a version fills the
 * message type combo and empties the trigger events, and choosing a message type fills the trigger
 * events. The selected trigger event is kept in a field. Its schema file drives both metadata
 * generation and the schema path written into the XML reader or writer properties. The panel
 * counts as complete only once all three combos have a selection.
 */
package org.mule.tooling.datamapper.hl7;

import com.tordarel.gui.model.GraphMetadata;
import com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties;
import com.garletia.mule.datamapper.ui.graph.impl.Encoding;
import com.garletia.mule.datamapper.ui.graph.impl.XMLFormatInputProperties;
import com.garletia.mule.datamapper.ui.graph.impl.XMLFormatOutputProperties;
import com.garletia.mule.datamapper.ui.utils.WidgetUtils;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFactoryAccessor;
import com.garletia.mule.datamapper.ui.wizard.IMetadataFormatPropertiesPanel;
import com.garletia.mule.datamapper.ui.wizard.IOpositeMetadataFormatPropertiesPanelAccessor;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FilenameUtils;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.metadata.utils.XmlSchemaUtils;
import org.mule.tooling.utils.SilentRunner;

public class HL7MetadataFormatPropertiesPanel extends Composite implements IMetadataFormatPropertiesPanel {

    /**
     * The three combos are in dependency order: version, then message type, then trigger event.
     */
    private ComboViewer versions;
    private ComboViewer messageType;
    private ComboViewer triggerEvent;
    /**
     * Holds the single wrapper created by setModifyListener; a later call replaces it, and
     * removeModifyListener removes whichever wrapper is stored.
     */
    private ISelectionChangedListener changeListener;
    private HL7VersionProvider hl7VersionProvider;
    private IMetadataFactoryAccessor metadataFactoryAccessor;
    /**
     * Updated by the trigger event combo's listener, and null while that combo has no selection.
     */
    private HL7TriggerEvent selectedEvent;

    public HL7MetadataFormatPropertiesPanel(Composite parent, int style, IMetadataFactoryAccessor metadataFactoryAccessor) {
        super(parent, style);
        this.metadataFactoryAccessor = metadataFactoryAccessor;
        setLayout(new GridLayout(2, false));
        // The provider rescans the schema folder when createControl asks for the versions.
        hl7VersionProvider = new HL7VersionProvider();
        createControl(this);
    }

    protected void createControl(Composite parent) {

        List<HL7Version> versionsList = hl7VersionProvider.getVersions();
        // Versions are sorted by label with plain string comparison before they are shown.
        Collections.sort(versionsList, new Comparator<HL7Version>() {
            @Override
            public int compare(HL7Version o1, HL7Version o2) {
                return o1.getLabel().compareTo(o2.getLabel());
            }
        });
        Combo versionsCombo = new WidgetUtils().createComponentWithLabel(Combo.class, parent, "Version", null, SWT.READ_ONLY);
        versions = new ComboViewer(versionsCombo);
        versions.setContentProvider(new ArrayContentProvider());
        // Only the version combo gets input here; the other two are filled by the cascade
        // listeners below.
        versions.setInput(versionsList);
        Combo messageTypeCombo = new WidgetUtils().createComponentWithLabel(Combo.class, parent, "Message Type", null, SWT.READ_ONLY);
        messageType = new ComboViewer(messageTypeCombo);
        messageType.setContentProvider(new ArrayContentProvider());

        Combo triggerEventCombo = new WidgetUtils().createComponentWithLabel(Combo.class, parent, "Trigger Event", null, SWT.READ_ONLY);
        triggerEvent = new ComboViewer(triggerEventCombo);
        // Tracks the chosen trigger event so that generateMetadata and the set*Properties methods
        // can read its schema.
        triggerEvent.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection structuredSelection = (IStructuredSelection) event.getSelection();
                if (structuredSelection.isEmpty()) {
                    selectedEvent = null;
                } else
                    selectedEvent = (HL7TriggerEvent) structuredSelection.getFirstElement();
            }
        });

        triggerEvent.setContentProvider(new ArrayContentProvider());
        versions.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                // Reads the version viewer's current selection; an empty selection clears both
                // lower combos.
                IStructuredSelection versionSelection = (IStructuredSelection) versions.getSelection();
                if (!versionSelection.isEmpty()) {
                    HL7Version firstElement = (HL7Version) versionSelection.getFirstElement();
                    List<HL7MessageType> types = firstElement.getTypes();
                    // Sorts the version's own list in place by name, so the HL7Version keeps this
                    // order afterwards.
                    Collections.sort(types, new Comparator<HL7MessageType>() {
                        @Override
                        public int compare(HL7MessageType o1, HL7MessageType o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    messageType.setInput(types);
                    // A new version invalidates any trigger event chosen under the previous
                    // message type.
                    triggerEvent.setInput(null);
                } else {
                    messageType.setInput(null);
                    triggerEvent.setInput(null);
                }

            }
        });
        messageType.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection versionSelection = (IStructuredSelection) messageType.getSelection();
                if (!versionSelection.isEmpty()) {
                    HL7MessageType firstElement = (HL7MessageType) versionSelection.getFirstElement();
                    List<HL7TriggerEvent> events = firstElement.getEvents();
                    // Also sorted in place, on the message type's own list.
                    Collections.sort(events, new Comparator<HL7TriggerEvent>() {
                        @Override
                        public int compare(HL7TriggerEvent o1, HL7TriggerEvent o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    });
                    triggerEvent.setInput(events);
                } else {
                    triggerEvent.setInput(null);
                }
            }
        });
    }

    @Override
    public List<GraphMetadata> generateMetadata(final IProgressMonitor progressMonitor) {
        // Precondition: a trigger event must be selected, as isComplete checks. This local shadows
        // the field of the same name.
        final HL7TriggerEvent selectedEvent = getSelectedTriggerEvent();
        final File schemaFile = selectedEvent.getSchema();
        final String schemaPath = schemaFile.getAbsolutePath();
        // The root element carries the same name as the schema file
        final String rootElementName = FilenameUtils.getBaseName(schemaPath);

        // For a schema file named ADT_A01.xsd the root name is ADT_A01. Parsing runs through
        // SilentRunner.run, with an empty list handed over as the fallback value.
        return SilentRunner.run(new Callable<List<GraphMetadata>>() {
            @Override
            public List<GraphMetadata> call() throws Exception {
                // Only the selected schema file is compiled, given as a single URL.
                final SchemaTypeSystem schema = XmlSchemaUtils.getSchemaTypeSystem(new URL[]{schemaFile.toURI().toURL()});
                final SchemaGlobalElement[] globalElements = schema.globalElements();
                for (SchemaGlobalElement schemaGlobalElement : globalElements) {
                    // Matches on the local name only and ignores the namespace. The first global
                    // element with the file's base name becomes the root, and all global elements
                    // are passed along with it.
                    if (schemaGlobalElement.getName().getLocalPart().equals(rootElementName)) {
                        return metadataFactoryAccessor.getMetadataFactory().createXMLMetadata(globalElements, schemaGlobalElement, progressMonitor, null);
                    }
                }
                // Returned when no global element's local name equals the schema file's base name.
                return null;
            }
        }, Collections.<GraphMetadata>emptyList());
    }

    private HL7TriggerEvent getSelectedTriggerEvent() {
        return selectedEvent;
    }

    @Override
    public boolean isComplete() {
        // Complete only when version, message type and trigger event all have a selection; any
        // empty one blocks completion.
        if (versions.getSelection().isEmpty() || messageType.getSelection().isEmpty() || triggerEvent.getSelection().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void setModifyListener(final ModifyListener listener) {
        // Each selection change in any of the three combos reaches the listener as a modify event
        // with a null argument.
        changeListener = new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                listener.modifyText(null);
            }
        };
        versions.addSelectionChangedListener(changeListener);
        messageType.addSelectionChangedListener(changeListener);
        triggerEvent.addSelectionChangedListener(changeListener);
    }

    @Override
    public void removeModifyListener(ModifyListener listener) {
        // The argument is not consulted; the stored wrapper is removed from all three viewers.
        versions.removeSelectionChangedListener(changeListener);
        messageType.removeSelectionChangedListener(changeListener);
        triggerEvent.removeSelectionChangedListener(changeListener);
    }

    @Override
    public void setReaderProperties(IMappingFormatProperties info) {
        // The properties must be XML input properties, or the cast fails. The schema path of the
        // selected trigger event is stored with the default encoding.
        final XMLFormatInputProperties readerInfo = (XMLFormatInputProperties) info;
        final String absolutePath = getSelectedTriggerEvent().getSchema().getAbsolutePath();
        readerInfo.setXmlSchema(absolutePath);
        readerInfo.setEncoding(Encoding.getDefault());
    }

    @Override
    public void setWriterProperties(IMappingFormatProperties info) {
        // Works the same as setReaderProperties, but for XML output properties.
        final XMLFormatOutputProperties writerInfo = (XMLFormatOutputProperties) info;
        final String absolutePath = getSelectedTriggerEvent().getSchema().getAbsolutePath();
        writerInfo.setXmlSchema(absolutePath);
        writerInfo.setEncoding(Encoding.getDefault());
    }

    @Override
    public String getMetadataName() {
        return "HL7";
    }

    @Override
    public void setOpositeEditorAccessor(IOpositeMetadataFormatPropertiesPanelAccessor opositeMetadataFormatPropertiesPanelAccessor) {

    }

    @Override
    public String getSampleAbsoluteFilePath() {
        // No sample file is used; the metadata comes only from the bundled schema.
        return null;
    }

    @Override
    public void beforeGenerateMetadata() {

    }
}
