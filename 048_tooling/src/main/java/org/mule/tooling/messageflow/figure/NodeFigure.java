/*
 * Draws a flow node on the Draw2D canvas as a vertical stack: its canvas icon, an optional line
 * with the definition name when that differs from the node's own name, and a wrapping name label.
 * The constructor builds these children in a fixed order, and updateName and
 * updateDescriptionLabel later keep the text in step with the model. paint draws the severity
 * decorator and four corner overlay icons on top of the children, all anchored at the icon's
 * top-left corner. The deprecated flag is computed once, from the design context's current
 * project, when the figure is built. After deactivate, getImageFigure returns null and
 * updateImageFigure only logs a warning.
 */
package org.mule.tooling.messageflow.figure;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorPosition;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public abstract class NodeFigure extends EntityFigure<MessageFlowNode> {


    /**
     * Kept only so the finalizer can name the image it cleans up.
     */
    private final String imageId;
    private ImageFigure imageFigure;
    private Image decorated;
    private TextFlowLabel label;
    private Label descriptionLabel;
    private boolean isDeprecated;
    /**
     * Same node passed to the superclass; the label and image code reads it directly.
     */
    private MessageFlowNode node;
    private boolean active;

    public NodeFigure(MessageFlowNode node, String imageId) {
        super(node);
        this.node = node;
        this.imageId = imageId;
        // The default ToolbarLayout stacks children vertically; minor alignment 0 (center) centers
        // them horizontally, they are not stretched to the widest child, and they sit 2 px apart.
        ToolbarLayout layout = new ToolbarLayout();
        layout.setMinorAlignment(0);
        layout.setStretchMinorAxis(false);
        layout.setSpacing(2);
        this.setLayoutManager(layout);

        IMuleProject muleProject = MuleCorePlugin.getDesignContext().getMuleProject();
        // Fixed for the figure's lifetime, so a later change to deprecation status is not
        // reflected until the figure is rebuilt.
        this.isDeprecated = CoreUtils.isDeprecated(node, muleProject);

        imageFigure = new ImageFigure();

        // The image figure must be assigned and added before updateImageFigure, which sets the
        // image on it and only warns if it is null.
        this.add(imageFigure);
        this.updateImageFigure();

        // The label must exist before createDescriptionLabel, which copies its font.
        label = new ParagraphTextFlowLabel();

        createDescriptionLabel();
        // updateName may insert the description label at index 1, right after the icon; the name
        // label is appended only afterwards, so the final order is icon, description, name.
        updateName();
        this.add(label);
        this.setBorder(new MarginBorder(2));

        // getToolTip is overridden below and builds its own label, so the value stored here is not
        // what this class returns as its tooltip.
        setToolTip(new Label(node.getDescription()));

        applyStyle();
        this.active = true;
    }

    private void createDescriptionLabel() {
        descriptionLabel = new Label();
        Font font = label.getFont();
        descriptionLabel.setFont(font);
        descriptionLabel.setForegroundColor(ThemeUtils.getCurrentTheme().getDescriptionForegroundColor());
        updateDescriptionLabel();
    }

    /**
     * Shows the definition name only when it differs from the node name, for example definition
     * "Logger" with node "Log payload"; when they match, the line is removed if present. With no
     * definition nothing changes, and the definition name must be non-null.
     */
    private void updateDescriptionLabel() {
        NodeDefinition definition = node.getDefinition();
        if (definition != null) {
            String name = definition.getName();
            if (!name.equals(node.getName())) {
                add(descriptionLabel, 1);
                descriptionLabel.setText(name);
            } else if (descriptionLabel.getParent() == this) {
                this.remove(descriptionLabel);
            }
        }
    }


    @Override
    public IFigure getToolTip() {
        final String description = node.getDescription();
        // A null, empty or whitespace-only description gives no tooltip at all.
        return StringUtils.isNotBlank(description) ? new ParagraphTextFlowLabel(description) : null;
    }


    @Override
    public void updateImageFigure() {
        updateImageFigure(getEntity());
    }

    /**
     * Unlike updateDescriptionLabel, this requires the node to have a definition. A definition
     * without a canvas image falls back to a shared workbench image.
     */
    public void updateImageFigure(MessageFlowEntity entity) {
        super.updateImageFigure();
        Image image = node.getDefinition().getCanvasImage();

        if (image == null) {
            image = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_ELCL_SYNCED");
        }
        if (imageFigure == null) {
            MuleCorePlugin.logWarning("imageFigure was null (NodeFigure#updateImageFigure)");
        } else {
            imageFigure.setImage(image);
        }
    }

    /**
     * Disposes decorated if the figure is collected while it is still live; any failure is printed
     * and swallowed so finalization completes.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        try {
            if (decorated != null && !decorated.isDisposed()) {
                System.out.println("Solved potential leak. Cleaning up image -> " + imageId);
                decorated.dispose();
                decorated = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * A null overlay yields null, which paintDecorator treats as nothing to draw.
     */
    protected ImageDescriptor getImageDescriptor(OverlayIcon overlayIcon) {
        if (overlayIcon == null)
            return null;
        else
            return overlayIcon.getImageDescriptor();
    }

    @Override
    protected void severityChanged() {
        updateImageFigure();
    }

    /**
     * Appends the suffix only once, so "HTTP" on a deprecated node shows as "HTTP (Deprecated)"
     * even when called repeatedly. The description line is then refreshed because it compares the
     * definition name against the raw node name.
     */
    public void updateName() {

        String name = this.getEntity().getName();
        if (this.isDeprecated && !name.endsWith(" (Deprecated)")) {
            name += " (Deprecated)";
        }
        this.label.setText(name);
        updateDescriptionLabel();
    }


    public void updateDescription() {
        this.setToolTip(new ParagraphTextFlowLabel(this.getEntity().getDescription()));
    }


    @Override
    public boolean hasLabel() {
        return true;
    }

    /**
     * Sets the text as given, without the deprecated suffix that updateName adds.
     */
    @Override
    public void updateLabel(String value) {
        label.setText(value);
    }

    @Override
    public synchronized String getLabelText() {
        return label.getText();
    }

    @Override
    public Figure getLabel() {
        return label;
    }

    @Override
    public void setLabelText(String value) {
        label.setText(value);
    }

    /**
     * active becomes false only when a live decorated image was present; imageFigure is cleared in
     * every case.
     */
    public void deactivate() {
        if (decorated != null && !decorated.isDisposed()) {
            this.active = false;
            decorated.dispose();
            decorated = null;
        }
        imageFigure = null;
    }

    public boolean isActive() {
        return active;
    }

    public ImageFigure getImageFigure() {
        return imageFigure;
    }


    /**
     * Children are painted first by super.paint, so the decorators land on top; severity goes
     * first and each corner overlay is drawn over the previous ones at the same origin.
     */
    @Override
    public void paint(org.eclipse.draw2d.Graphics graphics) {
        super.paint(graphics);
        if (decorated != null) {
            decorated.dispose();
        }
        paintSeverity(graphics);
        paintBottomLeft(graphics);
        paintTopLeft(graphics);
        paintTopRight(graphics);
        paintBottomRight(graphics);
    }

    private void paintBottomRight(Graphics graphics) {
        final ImageDescriptor bottomRight = getImageDescriptor(getOverlay(FigureDecoratorPosition.BOTTOM_RIGHT));
        paintDecorator(graphics, bottomRight);
    }

    private void paintTopRight(Graphics graphics) {
        final ImageDescriptor topRight = getImageDescriptor(getOverlay(FigureDecoratorPosition.TOP_RIGHT));
        paintDecorator(graphics, topRight);
    }

    private void paintTopLeft(Graphics graphics) {
        final ImageDescriptor topLeft = getImageDescriptor(getOverlay(FigureDecoratorPosition.TOP_LEFT));
        paintDecorator(graphics, topLeft);
    }

    private void paintBottomLeft(Graphics graphics) {
        final ImageDescriptor bottomLeft = getImageDescriptor(getOverlay(FigureDecoratorPosition.BOTTOM_LEFT));
        paintDecorator(graphics, bottomLeft);
    }

    private void paintSeverity(Graphics graphics) {
        ImageDescriptor severityDecorator = getDecorationImageDescriptor();
        paintDecorator(graphics, severityDecorator);
    }

    /**
     * Error marking targets the icon rather than the whole node.
     */
    @Override
    protected Figure getFigureWithError() {
        return imageFigure;
    }

    /**
     * A fresh SWT image is created for every draw and disposed right after, so no image resource
     * outlives the paint call. Every decorator is drawn at the icon's top-left corner.
     */
    private void paintDecorator(Graphics graphics, ImageDescriptor decorator) {
        if (decorator != null) {
            Image decoratorImage = decorator.createImage();
            graphics.drawImage(decoratorImage, imageFigure.getBounds().x, imageFigure.getBounds().y);
            decoratorImage.dispose();
        }
    }

}
