/*
 * Base draw2d figure for one message flow entity, holding the entity, a validation severity, an
 * overlay decorator and a list of error messages. Subclasses react to severity changes through
 * severityChanged and provide visitor dispatch and label behaviour. The decorator is built from
 * the entity by updateImageFigure and has to exist before any overlay is read. A mouse motion
 * listener installed at construction handles every mouse event. It shows the joined error messages
 * as a tooltip only while the pointer is near the top-right corner of the figure returned by
 * getFigureWithError.
 */
package org.mule.tooling.messageflow.figure;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IMarker;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorFactoryManager;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorPosition;
import org.mule.tooling.messageflow.figuredecorator.IFigureDecorator;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public abstract class EntityFigure<T extends MessageFlowEntity> extends Figure {

    /**
     * Radius around the top-right corner inside which the error tooltip is shown.
     */
    protected static final int MAX_DISTANCE_ERROR_TOOLTIP = 20;//pixels
    private static final String DELIMITER = "\n";
    /**
     * Compared against the IMarker severity constants, and starts at 0 until setSeverity is
     * called.
     */
    protected int severity;
    private T entity;
    /**
     * Stays null until updateImageFigure or setFigureDecorator runs, so getOverlay and
     * getOverlayList fail before then.
     */
    private IFigureDecorator figureDecorator;
    /**
     * Read on every mouse event by the tooltip listener, so it has to stay non-null.
     */
    private List<MessageFlowEntityError> errors;

    public EntityFigure(T entity) {
        this.entity = entity;
        // The listener is attached before errors is assigned, which works because no mouse event
        // can arrive while the constructor is still running.
        addMouseMotionListener(getErrorTooltipMouseMotionListener());
        this.errors = new ArrayList<>();
    }

    public T getEntity() {
        return this.entity;
    }

    public void setSeverity(int severity) {
        // Setting the same value again is ignored, so severityChanged runs only on a real change.
        if (this.severity != severity) {
            this.severity = severity;
            severityChanged();
        }
    }

    public int getSeverity() {
        return this.severity;
    }

    protected void applyStyle() {
        ThemeUtils.applyStylingTo(this);
    }

    protected abstract void severityChanged();

    /**
     * Rebuilds the decorator from the current entity state, and severity changes in subclasses
     * call it to refresh overlays.
     */
    public void updateImageFigure() {
        this.figureDecorator = FigureDecoratorFactoryManager.getDefault().createDecorator(getEntity());
    }

    public void updateChildren(List<?> childrenFigure) {
        for (Object child : childrenFigure) {
            // An EntityFigure child only gets its own decorator rebuilt, and the walk does not go
            // into its children; plain figures are searched recursively for entity figures further
            // down.
            if (child instanceof EntityFigure) {
                ((EntityFigure<?>) child).updateImageFigure();
            } else if (child instanceof IFigure) {
                updateChildren(((IFigure) child).getChildren());
            }
        }
    }

    /**
     * Delegates to the decorator, which must already have been created.
     */
    protected OverlayIcon getOverlay(FigureDecoratorPosition pos) {
        return getFigureDecorator().getOverlay(pos);
    }

    protected List<OverlayIcon> getOverlayList(FigureDecoratorPosition pos) {
        return getFigureDecorator().getOverlayList(pos);
    }

    protected IFigureDecorator getFigureDecorator() {
        return figureDecorator;
    }

    protected void setFigureDecorator(IFigureDecorator figureDecorator) {
        this.figureDecorator = figureDecorator;
    }

    /**
     * Maps error severity to the error overlay and warning severity to the warning overlay, and
     * returns null for any other value, such as info.
     */
    protected ImageDescriptor getDecorationImageDescriptor() {
        if (getSeverity() == IMarker.SEVERITY_ERROR) {
            return StudioImages.OVR_COMPONENT_ERROR;
        } else if (getSeverity() == IMarker.SEVERITY_WARNING) {
            return StudioImages.OVR_COMPONENT_WARNING;
        } else {
            return null;
        }
    }

    public abstract boolean hasLabel();

    public void updateLabel(String value) {
    }

    protected String getDefaultTitleColorString() {
        return null;
    }

    /**
     * Starts from the color registered under the subclass's default key. For a node whose
     * definition gives a non-empty title color string, the result is replaced by the color
     * registered under the definition id.
     */
    protected Color getTitleColor() {
        FigureColorRegistry colorRegistry = FigureColorRegistry.getDefault();
        Color titleColor = colorRegistry.get(getDefaultTitleColorString());
        if (getEntity() instanceof MessageFlowNode) {
            NodeDefinition definition = ((MessageFlowNode) getEntity()).getDefinition();
            if (definition != null) {
                String titleColorRGB = definition.getTitleColor();
                if (!StringUtils.isEmpty(titleColorRGB)) {
                    String id = definition.getId();
                    titleColor = colorRegistry.get(id);
                    // The first lookup for an id parses the RGB string and registers it, so later
                    // figures of the same definition reuse the stored color.
                    if (titleColor == null) {
                        RGB parsedRGB = UiUtils.parseRGBString(titleColorRGB);
                        // If the string does not parse, nothing is registered and the null from
                        // the id lookup is returned instead of the default color.
                        if (parsedRGB != null) {
                            colorRegistry.register(id, parsedRGB);
                            titleColor = colorRegistry.get(id);
                        }
                    }
                }
            }
        }
        return titleColor;
    }

    public Figure getLabel() {
        return null;
    }

    public String getLabelText() {
        return null;
    }

    public void setLabelText(String text) {
    }

    public abstract void accept(EntityFigureVisitor figureVisitor);

    /**
     * The list is stored as given, and the next mouse event builds the tooltip from it.
     */
    public void setErrors(List<MessageFlowEntityError> errors) {
        this.errors = errors;
    }

    private Label getErrorLabel() {
        // With no errors the label is null, which clears the tooltip.
        if (this.errors.isEmpty()) {
            return null;
        }
        // Each error message becomes one line, so two errors give a two-line tooltip.
        String errorMessage = this.errors.stream().map(e -> e.getMessage()).collect(Collectors.joining(DELIMITER));
        return new Label(errorMessage);
    }

    private MouseMotionListener getErrorTooltipMouseMotionListener() {
        return new MouseMotionListener() {
            @Override
            public void mouseMoved(MouseEvent me) {
                setErrorTooltipConditionally(me);
            }

            @Override
            public void mouseHover(MouseEvent me) {
                setErrorTooltipConditionally(me);
            }

            @Override
            public void mouseExited(MouseEvent me) {
                setErrorTooltipConditionally(me);
            }

            @Override
            public void mouseEntered(MouseEvent me) {
                setErrorTooltipConditionally(me);
            }

            @Override
            public void mouseDragged(MouseEvent me) {
                setErrorTooltipConditionally(me);
            }
        };
    }

    /**
     * Runs on every mouse event, so the tooltip is set or cleared as the pointer moves toward or
     * away from the corner.
     */
    private void setErrorTooltipConditionally(MouseEvent me) {
        Figure figure = getFigureWithError();

        //check if mouse position it's in top right corner
        Point errorPoint = figure.getBounds().getTopRight();
        // Example: with the top-right corner at (100,10) and the mouse at (90,20), the distance is
        // about 14.1, which is under 20, so the error label is set; at (70,10) the distance is 30
        // and the tooltip is cleared.
        if (MAX_DISTANCE_ERROR_TOOLTIP > errorPoint.getDistance(new Point(me.x, me.y))) {
            figure.setToolTip(getErrorLabel());
        } else {
            figure.setToolTip(null);
        }
    }

    /**
     * Subclasses can return an inner figure so that the corner test and the tooltip apply to that
     * figure instead.
     */
    protected Figure getFigureWithError() {
        return this;
    }
}
