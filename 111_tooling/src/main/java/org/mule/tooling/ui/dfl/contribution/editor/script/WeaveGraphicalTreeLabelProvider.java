/*
 * Draws the rows of a metadata tree itself, putting a warning icon before the label when a node
 * has a problem and colouring text by whether the row is a root header, a mapped connector item or
 * unmapped. JFace calls measure and then paint; paint hands off to doPaint, which calls non-public
 * StyledCellLabelProvider and ColumnViewer methods through Method handles looked up once in the
 * static block. The width that measure adds is kept in deltaOfLastMeasure, and doPaint uses it to
 * size the focus rectangle. Three indicators look only at the node whose id is "payload", and only
 * when a mapping model is set; the warning icon and the tooltip lines both come from them.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.flatfile.FlatfileTypeLoader;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.graphical.model.ITreeGraphicalMapping;
import org.mule.tooling.dfl.ui.graphical.providers.IConnectorProvider;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.metadata.annotations.ElementAnnotation;
import org.mule.tooling.metadata.annotations.PathAnnotation;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.mule.json.schemas.FlatFileSchemaUtils;
import org.mule.tooling.mule.json.schemas.FlatFileSchemaUtils.FlatFileIdent;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.utils.ProjectHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class WeaveGraphicalTreeLabelProvider extends GraphicalTreeLabelProvider {

    /**
     * Gap in pixels between the custom image and the text. measure adds it to the row width and
     * doPaint adds it to the text offset, so the two stay in step.
     */
    private static final int PADDING_IMAGE = 2;

    /**
     * Shared workbench image, fetched when the class is initialised. getCustomImage returns it
     * whenever any indicator applies.
     */
    private static final Image WARNING_IMAGE = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_WARN_TSK);

    /**
     * Handles to non-public JFace methods, looked up once for all instances. They may be used only
     * when methodsLoaded is true.
     */
    private static Method viewerCellMethod;
    private static Method useColorsMethod;
    private static Method sharedTextLayoutMethod;
    private static Method columnViewerOwnerMethod;
    private static Method drawFocusMethod;

    /**
     * Supplies the current mappings and their connector items. While it is null, getDataStyle
     * always returns the unmapped styler.
     */
    private IConnectorProvider connectorProvider;

    /**
     * The stylers are static and hold no state, so every instance shares them. The mapped and
     * header stylers read the theme colour each time a style is applied.
     */
    private static final StyledString.Styler dataTypeStyler = new DataTypeStyler();
    private static final StyledString.Styler headerFieldStyler = new HeaderFieldStyler();
    private static final StyledString.Styler mappedFieldStyler = new MappedFieldStyler();
    private static final StyledString.Styler unmappedFieldStyler = new UnmappedFieldStyler();
    /**
     * Becomes true only after all five lookups succeed; doPaint draws nothing while it is false.
     */
    private static boolean methodsLoaded;

    /**
     * Null when the default constructor is used. Every indicator then reports not applicable, so
     * no warning icon or indicator tooltip appears.
     */
    private IMappingModel messageTransformer;
    /**
     * Tested in list order; the lines of the tooltip follow this order.
     */
    private List<Indicator> indicators = new ArrayList<Indicator>();

    /**
     * Width that super.measure added during the most recent measure call. For example, if
     * event.width goes from 100 to 160, this is 60.
     */
    private int deltaOfLastMeasure;

    static {
        try {
            // setAccessible is needed because these methods are not public. If any lookup throws,
            // the catch logs the error and leaves methodsLoaded false.
            viewerCellMethod = StyledCellLabelProvider.class.getDeclaredMethod("getViewerCell", Event.class, Object.class);
            viewerCellMethod.setAccessible(true);

            useColorsMethod = StyledCellLabelProvider.class.getDeclaredMethod("useColors", Event.class);
            useColorsMethod.setAccessible(true);

            sharedTextLayoutMethod = StyledCellLabelProvider.class.getDeclaredMethod("getSharedTextLayout", Display.class);
            sharedTextLayoutMethod.setAccessible(true);

            columnViewerOwnerMethod = ColumnViewer.class.getDeclaredMethod("getColumnViewerOwner", int.class);
            columnViewerOwnerMethod.setAccessible(true);

            drawFocusMethod = StyledCellLabelProvider.class.getDeclaredMethod("drawFocus", Event.class);
            drawFocusMethod.setAccessible(true);
            methodsLoaded = true;
        } catch (NoSuchMethodException | SecurityException e) {
            methodsLoaded = false;
            MuleCorePlugin.logError("Failed to init static in WeaveGraphicalTreeLabelProvider", e);
        }

    }

    /**
     * Default constructor, without a mapping model.
     * 
     */
    public WeaveGraphicalTreeLabelProvider() {
        this(null);
    }

    /**
     * Constructor using a mapping model, which is required to get the data (or useful information) to evaluate the
     * problems to show.
     * 
     * @param messageTransformer
     */
    public WeaveGraphicalTreeLabelProvider(IMappingModel messageTransformer) {
        // All three indicators are registered here, whichever constructor is used.
        this.messageTransformer = messageTransformer;
        indicators.add(new SchemaPathIndicator());
        indicators.add(new ValidateSchemaPathIndicator());
        indicators.add(new IdentIndicator());
    }

    public void setConnectorProvider(IConnectorProvider provider) {
        this.connectorProvider = provider;
    }

    public Color getForeground(Object element) {
        return WeaveUIConstants.ALUMINUM_5;
    }

    /**
     * Returns the warning image as soon as one indicator applies, and otherwise the superclass
     * image. measure and doPaint both call it, so the indicators are evaluated again on each
     * measure and paint.
     */
    public Image getCustomImage(Object element) {
        GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) element;
        for (Indicator indicator : indicators) {
            if (indicator.isApplicable(node, messageTransformer)) {
                return WARNING_IMAGE;
            }
        }
        return super.getImage(element);
    }

    @Override
    public String getToolTipText(Object element) {
        // Each applicable indicator adds one line, and the final newline is removed. If two apply,
        // the result is "Missing schema path\nSchema file not found on file system or classpath".
        // When none apply, an empty superclass tooltip becomes null.
        GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) element;
        StringBuilder sb = new StringBuilder();
        for (Indicator indicator : indicators) {
            if (indicator.isApplicable(node, messageTransformer)) {
                sb.append(indicator.getToolTipText(node)).append("\n");
            }
        }
        String result = sb.toString();
        if (!result.isEmpty()) {
            return result.substring(0, result.length() - 1);
        }
        String toolTipText = super.getToolTipText(element);
        return StringUtils.isNotEmpty(toolTipText) ? toolTipText : null;
    }

    protected StyledString.Styler getSuffixStyle(GraphicalTreeNode<?> element) {
        // The cast assumes the tree holds WeaveGraphicalTreeNode instances; any other node type
        // throws ClassCastException.
        WeaveGraphicalTreeNode<?> node = (WeaveGraphicalTreeNode<?>) element;
        return node.getLiveDataSytle();
    }

    protected StyledString.Styler getDataStyle(ViewerCell cell) {
        // Root headers are checked first and win over mapped. Otherwise a row counts as mapped
        // only if its TreeItem is the same object (==) as the connector item of some mapping.
        if (connectorProvider != null) {
            TreeItem item = (TreeItem) cell.getItem();
            GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) item.getData();

            String id = node.getId();
            if (isHeaderFile(id)) {
                return headerFieldStyler;
            }
            for (ITreeGraphicalMapping mapping : connectorProvider.getMappings()) {
                TreeItem connectorItem = connectorProvider.getConnectorItem(mapping);
                if (connectorItem == (TreeItem) cell.getItem()) {
                    return mappedFieldStyler;
                }
            }
        }
        return unmappedFieldStyler;
    }

    protected StyledString.Styler getDataTypeStyle(ViewerCell cell) {
        // Type text is italic by default; root headers use the header styler instead.
        StyledString.Styler result = dataTypeStyler;
        TreeItem item = (TreeItem) cell.getItem();
        GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) item.getData();

        String id = node.getId();
        if (isHeaderFile(id)) {
            result = headerFieldStyler;
        }
        return result;
    }

    protected void paint(Event event, Object element) {
        GraphicalTreeNode<?> node = (GraphicalTreeNode<?>) element;
        // Nodes whose model MetadataUtils reports as unknown are not drawn at all. A null element
        // is still passed on to doPaint.
        if (node != null) {
            Object model = node.getModel();
            if (!MetadataUtils.isUnknown(model)) {
                doPaint(event, element);
            }
        } else {
            doPaint(event, element);
        }
    }

    /**
     * Draws the cell in this order: colours, then the custom image centred in the image bounds,
     * then the shared text layout aligned to the column's style and clipped to the text bounds,
     * then the focus rectangle. Any exception is only printed, so the cell can be left partly
     * drawn.
     */
    protected void doPaint(Event event, Object element) {
        try {
            if (!methodsLoaded) {
                return;
            }

            if (!isOwnerDrawEnabled()) {
                return;
            }

            final ViewerCell cell = (ViewerCell) viewerCellMethod.invoke(this, event, element);
            // The old GC colours are put back only when this flag is set, which matches the only
            // case in which they are changed.
            boolean applyColors = (boolean) useColorsMethod.invoke(this, event);

            GC gc = event.gc;
            Color oldForeground = gc.getForeground();
            Color oldBackground = gc.getBackground();

            if (applyColors) {
                Color foreground = cell.getForeground();
                if (foreground != null) {
                    gc.setForeground(foreground);
                }

                Color background = cell.getBackground();
                if (background != null) {
                    gc.setBackground(background);
                }
            }

            Image image = getCustomImage(element);
            if (image != null) {
                Rectangle imageBounds = cell.getImageBounds();
                if (imageBounds != null) {
                    Rectangle bounds = image.getBounds();
                    // Centres the image in its slot. With a slot 20 wide and an image 16 wide, x
                    // is imageBounds.x + 2; an image wider than the slot starts at the left edge
                    // because of max(0, ...).
                    int x = imageBounds.x + Math.max(0, (imageBounds.width - bounds.width) / 2);
                    int y = imageBounds.y + Math.max(0, (imageBounds.height - bounds.height) / 2);
                    gc.drawImage(image, x, y);
                }
            }

            Rectangle textBounds = cell.getTextBounds();
            if (textBounds != null) {
                // The layout is drawn as returned; this method does not set its text or styles.
                TextLayout textLayout = (TextLayout) sharedTextLayoutMethod.invoke(this, event.display);

                Rectangle layoutBounds = textLayout.getBounds();
                // The style of the column's owner widget decides the alignment: SWT.RIGHT is
                // checked before SWT.CENTER, and left alignment is the default.
                Widget widget = (Widget) columnViewerOwnerMethod.invoke(getViewer(), cell.getColumnIndex());
                int style = widget.getStyle();
                int x = textBounds.x;
                if ((style & SWT.RIGHT) != 0) {
                    // For example, with textBounds.x 10, width 100 and a layout 40 wide, right
                    // alignment gives x = 70 and centre alignment gives x = 40.
                    x = textBounds.x + textBounds.width - textLayout.getBounds().width;
                } else if ((style & SWT.CENTER) != 0) {
                    x = textBounds.x + (textBounds.width - textLayout.getBounds().width) / 2;
                }
                // Centres the text vertically and never lets it start above textBounds.y.
                int y = textBounds.y + Math.max(0, (textBounds.height - layoutBounds.height) / 2);

                // Clipping to the text bounds keeps long text out of the next column; the saved
                // clip is restored right after drawing.
                Rectangle saveClipping = gc.getClipping();
                gc.setClipping(textBounds);
                // Shifts the text right by the image width plus PADDING_IMAGE, matching the extra
                // width measure added, so the text does not overlap the icon.
                if (image != null) {
                    Rectangle bounds = image.getBounds();
                    textLayout.draw(gc, x + bounds.width + PADDING_IMAGE, y);
                } else {
                    textLayout.draw(gc, x, y);
                }
                gc.setClipping(saveClipping);
            }

            boolean drawFocus = (boolean) drawFocusMethod.invoke(this, event);
            if (drawFocus) {
                Rectangle focusBounds = cell.getViewerRow().getBounds();
                // The row bounds are widened by the width super.measure added in the last measure
                // call.
                gc.drawFocus(focusBounds.x, focusBounds.y, focusBounds.width + deltaOfLastMeasure, focusBounds.height);
            }

            if (applyColors) {
                gc.setForeground(oldForeground);
                gc.setBackground(oldBackground);
            }

        } catch (Exception e) {
            // Reflective call failures land here as well, and nothing is rethrown to the caller.
            e.printStackTrace();
        }
    }

    @Override
    protected void measure(Event event, Object element) {
        // Records the width before super.measure runs, so the difference it adds can be stored for
        // doPaint.
        int initialValue = event.width;
        super.measure(event, element);
        deltaOfLastMeasure = event.width - initialValue;

        // Makes room for the image that doPaint will draw. A 16-pixel image adds 18 pixels with
        // the padding of 2.
        Image customImage = getCustomImage(element);
        if (customImage != null) {
            event.width = event.width + customImage.getBounds().width + PADDING_IMAGE;
        }
    }

    private boolean isHeaderFile(String id) {
        // The match is exact and case-sensitive, and a null id returns false.
        if ("payload".equals(id) || "vars".equals(id) || "attributes".equals(id)) {
            return true;
        }
        return false;
    }

    /**
     * Mapped rows use the current theme's foreground colour.
     */
    private static final class MappedFieldStyler extends StyledString.Styler {

        @Override
        public void applyStyles(TextStyle textStyle) {
            textStyle.foreground = ThemeUtils.getCurrentTheme().getForegroundColor();
        }
    }

    /**
     * Unmapped rows use the same fixed colour that getForeground returns.
     */
    private static final class UnmappedFieldStyler extends StyledString.Styler {

        @Override
        public void applyStyles(TextStyle textStyle) {
            textStyle.foreground = WeaveUIConstants.ALUMINUM_5;
        }
    }

    /**
     * Type text uses its own colour with the italic form of the default JFace font.
     */
    private static final class DataTypeStyler extends StyledString.Styler {
        @Override
        public void applyStyles(TextStyle textStyle) {
            textStyle.foreground = WeaveUIConstants.ALUMINUM_DATA_TYPE;
            textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
        }
    }

    /**
     * Root headers use the theme foreground colour, as mapped rows do.
     */
    private static final class HeaderFieldStyler extends StyledString.Styler {
        @Override
        public void applyStyles(TextStyle textStyle) {
            textStyle.foreground = ThemeUtils.getCurrentTheme().getForegroundColor();
        }
    }

    /**
     * Applies to a defined payload whose format is fixed-width, copybook or flat file and which
     * has no PathAnnotation. The model is cast to MetadataType, so a payload model of any other
     * type would throw.
     */
    private static class SchemaPathIndicator implements Indicator {

        @Override
        public String getToolTipText(GraphicalTreeNode<?> node) {
            return "Missing schema path";
        }

        @Override
        public boolean isApplicable(GraphicalTreeNode<?> node, IMappingModel messageTransformer) {
            if (node != null) {
                Object model = node.getModel();
                if (model != null && !isUndefined(model) && messageTransformer != null) {
                    if ("payload".equals(node.getId())) {
                        // Only the payload is applicable for this indicator
                        MetadataType metadataType = (MetadataType) model;
                        MetadataFormat metadataFormat = metadataType.getMetadataFormat();
                        boolean isFixedWidth = FlatfileTypeLoader.FIXED_WIDTH.equals(metadataFormat);
                        boolean isCopybook = FlatfileTypeLoader.COPYBOOK.equals(metadataFormat);
                        boolean isFlatFile = FlatfileTypeLoader.FLAT_FILE.equals(metadataFormat);
                        boolean isSchemaPathPresent = metadataType.getAnnotation(PathAnnotation.class).isPresent();
                        // The non-short-circuit | works here because all three flags are already
                        // computed.
                        if (isFixedWidth | isCopybook | isFlatFile) {
                            if (isSchemaPathPresent) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                        return false;
                    }
                }
            }
            return false;
        }

        private boolean isUndefined(Object model) {
            if (model instanceof MetadataType && MetadataFactory.isUndefined((MetadataType) model)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Applies when a fixed-width, copybook or flat-file payload has a PathAnnotation but
     * ProjectHelper cannot find that path in the design context's current project. The file check
     * runs on every call.
     */
    private static class ValidateSchemaPathIndicator implements Indicator {

        @Override
        public String getToolTipText(GraphicalTreeNode<?> node) {
            return "Schema file not found on file system or classpath";
        }

        @Override
        public boolean isApplicable(GraphicalTreeNode<?> node, IMappingModel messageTransformer) {
            if (node != null) {
                Object model = node.getModel();
                if (model != null && !isUndefined(model) && messageTransformer != null) {
                    if ("payload".equals(node.getId())) {
                        // Only the payload is applicable for this indicator
                        MetadataType metadataType = (MetadataType) model;
                        MetadataFormat metadataFormat = metadataType.getMetadataFormat();
                        boolean isFixedWidth = FlatfileTypeLoader.FIXED_WIDTH.equals(metadataFormat);
                        boolean isCopybook = FlatfileTypeLoader.COPYBOOK.equals(metadataFormat);
                        boolean isFlatFile = FlatfileTypeLoader.FLAT_FILE.equals(metadataFormat);
                        // The project is fetched before the format is checked, so it is looked up
                        // even for payloads whose format is not one of the three.
                        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
                        if (isFixedWidth | isCopybook | isFlatFile) {
                            if (metadataType.getAnnotation(PathAnnotation.class).isPresent()
                                    && !ProjectHelper.getFile(muleProject, metadataType.getAnnotation(PathAnnotation.class).get().getPath()).exists()) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                        return false;
                    }
                }
            }
            return false;
        }

        private boolean isUndefined(Object model) {
            if (model instanceof MetadataType && MetadataFactory.isUndefined((MetadataType) model)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Applies only to flat-file or copybook payloads, not fixed-width ones, when a structure
     * component is found but the type has no ElementAnnotation.
     */
    private static class IdentIndicator implements Indicator {

        @Override
        public String getToolTipText(GraphicalTreeNode<?> node) {
            if (node != null) {
                Object model = node.getModel();
                MetadataType metadataType = (MetadataType) model;

                // The text is built from the component's name: a component named X gives "Missing
                // X ident". With no component it falls back to a generic message.
                Optional<FlatFileIdent> maybeSchemaConstruct = FlatFileSchemaUtils.getStructureComponent(metadataType);
                return maybeSchemaConstruct.map(v -> "Missing " + v.getName() + " ident").orElse("Missing schema construct");
            }
            // A null node gives this text, although isApplicable never returns true for a null
            // node.
            return "Missing reader configuration";
        }

        @Override
        public boolean isApplicable(GraphicalTreeNode<?> node, IMappingModel messageTransformer) {
            if (node != null) {
                Object model = node.getModel();
                // Undefined types are skipped so that no warning appears before real metadata is
                // known.
                if (model != null && !isUndefined(model) && messageTransformer != null) {
                    if ("payload".equals(node.getId())) {
                        // Only the payload is applicable for this indicator
                        MetadataType metadataType = (MetadataType) model;
                        MetadataFormat metadataFormat = metadataType.getMetadataFormat();
                        boolean isFlatFile = FlatfileTypeLoader.FLAT_FILE.equals(metadataFormat);
                        boolean isCopyBook = FlatfileTypeLoader.COPYBOOK.equals(metadataFormat);
                        Optional<FlatFileIdent> maybeSchemaConstruct = FlatFileSchemaUtils.getStructureComponent(metadataType);
                        if ((isFlatFile || isCopyBook) && maybeSchemaConstruct.isPresent()) {
                            if (!metadataType.getAnnotation(ElementAnnotation.class).isPresent()) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                        return false;
                    }
                }
            }
            return false;
        }

        private boolean isUndefined(Object model) {
            if (model instanceof MetadataType && MetadataFactory.isUndefined((MetadataType) model)) {
                return true;
            }
            return false;
        }
    }

    /**
     * The label provider calls getToolTipText only after isApplicable has returned true for the
     * same node. Implementations must accept a null node and a null mapping model.
     */
    private interface Indicator {

        String getToolTipText(GraphicalTreeNode<?> node);

        boolean isApplicable(GraphicalTreeNode<?> node, IMappingModel messageTransformer);
    }

}
