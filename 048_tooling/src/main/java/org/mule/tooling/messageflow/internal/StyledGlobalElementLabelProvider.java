/*
 * Supplies the image, text and gray styling for each cell of a table of global elements in the
 * message flow editor. update asks getColumnImage and getColumnTextAndStyles about the row's
 * entity and column, then hands the configured cell to the superclass. Column 0 shows the
 * definition icon, or the workbench error icon when a Mule error marker on the editor's input file
 * has a path equal to the element's name path. Column 1 shows the name and column 2 the
 * description. Unknown globals get a palette icon and their raw content.
 */
package org.mule.tooling.messageflow.internal;

import java.text.MessageFormat;
import java.util.Optional;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.generator.errors.messageflow.MuleErrorFactory;
import org.mule.tooling.core.sax.SAXUtils;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.messageflow.path.MulePathsCache;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.utils.Pair;

public class StyledGlobalElementLabelProvider extends StyledCellLabelProvider {
    private static final String CONFIGURATION_LABEL = "Configuration";
    private static final String ENDPOINT_LABEL = "Endpoint";
    private static final String CATEGORY_GLOBAL_ENDPOINTS = "org.mule.tooling.globalCategory.globalEndpoints";
    /**
     * Source of the Mule configuration's paths cache, the project and the input XML file that
     * hasError consults.
     */
    private MessageFlowEditor messageFlowEditor;

    public StyledGlobalElementLabelProvider(MessageFlowEditor messageFlowEditor) {
        this.messageFlowEditor = messageFlowEditor;
    }

    @Override
    public void update(ViewerCell cell) {
        Object element = cell.getElement();
        int columnIndex = cell.getColumnIndex();
        // The image, text and style ranges are all set on the cell before super.update is called.
        cell.setImage(getColumnImage(element, columnIndex));
        Pair<String, StyleRange[]> columnTextAndStyles = getColumnTextAndStyles(element, columnIndex);
        cell.setText(columnTextAndStyles.getLeft());
        cell.setStyleRanges(columnTextAndStyles.getRight());
        super.update(cell);
    }

    private Image getColumnImage(Object element, int columnIndex) {
        // Every row element is cast to MessageFlowEntity; only column 0 gets an image, and every
        // other column gets null.
        MessageFlowEntity entity = (MessageFlowEntity)element;
        if (columnIndex == 0) {
            if (entity instanceof GlobalElement) {
                GlobalElement global = (GlobalElement) entity;
                if (hasError(global)){
                    return PlatformUI.getWorkbench().getSharedImages().getImage( ISharedImages.IMG_OBJS_ERROR_TSK );
                }
                return global.getDefinition().getIconImage();
            } else {
                return ImagesManager.getInstance().getPaletteUnknown();
            }
        }
        return null;
    }

    /**
     * Re-reads the error markers from the input file on every call. It compares each marker's
     * error path with a path built from the element's name property. A match counts only when the
     * paths cache also resolves that path to an entity in the editor's project.
     */
    private boolean hasError(GlobalElement global) {
        MulePathsCache pathsCache = messageFlowEditor.getMuleConfiguration().getPathsCache();
        IMarker[] problems = getMuleMarkersFromCurrentInput();
        MulePath globalPath = MulePath.fromPath(CoreUtils.getNameProperty(global));
        for (IMarker marker : problems) {
            Optional<MessageFlowEntityError> maybeError = MuleErrorFactory.createMessageFlowErrorIfMarkerMatches(marker);
            if (maybeError.isPresent()) {
                MessageFlowEntityError error = maybeError.get();
                MulePath path = MulePath.fromPath(error.getPath());
                // The cache lookup does not depend on the marker, so it gives the same answer on
                // every pass of the loop.
                if (pathsCache.getEntity(globalPath, messageFlowEditor.getMuleProject()) != null && globalPath.equals(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Pair<String, StyleRange[]> getColumnTextAndStyles(Object element, int columnIndex) {
        MessageFlowEntity entity = (MessageFlowEntity) element;
        switch (columnIndex) {
            case -1: {
                if (entity instanceof GlobalElement) {
                    GlobalElement global = (GlobalElement) entity;
                    return Pair.of(global.getName(), new StyleRange[]{});
                } else if (entity instanceof GlobalUnknown) {
                    GlobalUnknown unknown = (GlobalUnknown) entity;
                    Document subdoc;
                    try {
                        // The unknown global's stored content is parsed as XML, and its root
                        // element name becomes the text; a parse failure returns null.
                        subdoc = SAXUtils.parseXML(unknown.getContent());
                        return Pair.of(subdoc.getRootElement().getName(), new StyleRange[]{});
                    } catch (DocumentException e) {
                        return null;
                    }
                }
            } break;

            case 0: {
                if (entity instanceof GlobalElement) {
                    GlobalElement global = (GlobalElement) entity;
                    GlobalDefinition definition = (GlobalDefinition) global.getDefinition();
                    String definitionName = definition.getName();
                    // Only definitions in the global endpoints category are labelled Endpoint;
                    // every other category is shown as Configuration.
                    String typeDescription = definition.getCategoryId().equals(CATEGORY_GLOBAL_ENDPOINTS) ? ENDPOINT_LABEL : CONFIGURATION_LABEL;
                    String label = MessageFormat.format("{0} ({1})", definitionName, typeDescription);
                    // The gray range starts right after the definition name and runs to the end of
                    // the label. For a definition named "Foo" with label "Foo (Endpoint)", it
                    // starts at offset 3 and covers 11 characters, " (Endpoint)".
                    // Display.getCurrent is only non-null on the UI thread.
                    StyleRange styleRange = new StyleRange(definitionName.length(), label.length() - definitionName.length(), Display.getCurrent().getSystemColor(SWT.COLOR_GRAY), null);
                    return Pair.of(label, new StyleRange[]{styleRange});
                } else {
                    return Pair.of("Unknown", new StyleRange[]{});
                }
            }

            case 1: {
                if (entity instanceof GlobalElement) {
                    GlobalElement global = (GlobalElement) entity;
                    PropertyCollectionMap map = new PropertyCollectionMap(global.getProperties());
                    // The "name" property wins; the element's own name is the fallback, and "<no
                    // name>" is shown when both are null.
                    String idNameProperty = map.getProperty("name", null);
                    if (idNameProperty == null) {
                        if (global.getName() != null) {
                            idNameProperty = global.getName();
                        }
                    }
                    return Pair.of(idNameProperty != null ? idNameProperty : "<no name>", new StyleRange[]{});

                } else if (entity instanceof GlobalUnknown) {
                    GlobalUnknown unknown = (GlobalUnknown) entity;
                    // Unknown globals show their raw content here and again in column 2.
                    return Pair.of(unknown.getContent(), new StyleRange[]{});
                }
            } break;

            case 2: {
                if (entity instanceof GlobalElement) {
                    GlobalElement global = (GlobalElement) entity;
                    return Pair.of(global.getDescription(), new StyleRange[]{});
                } else if (entity instanceof GlobalUnknown) {
                    GlobalUnknown unknown = (GlobalUnknown) entity;
                    return Pair.of(unknown.getContent(), new StyleRange[]{});
                }
            } break;
        }
        // Reached for any column other than -1 to 2, or when a column's type checks match neither
        // entity type.
        return null;
    }

    private IMarker[] getMuleMarkersFromCurrentInput(){
        try {
            IFile inputXmlConfigFile = messageFlowEditor.getInputXmlConfigFile();
            int depth = IResource.DEPTH_ZERO;
            // With DEPTH_ZERO and includeSubtypes true, only markers on the file itself are
            // returned, of the Mule error type or its subtypes.
            return inputXmlConfigFile.findMarkers("org.mule.tooling.core.muleError", true, depth);
        } catch (CoreException ex) {
            // On failure the error is logged and an empty array is returned, so hasError reports
            // no error.
            MuleCorePlugin.logError("Unexpected error getting error markers of type org.mule.tooling.core.muleError", ex);
        }
        return new IMarker[0];
    }

}
