/*
 * Pairs a node figure, the request, with a grayscale copy of that node's canvas icon, the
 * response, placed by RequestResponseLayout at a configurable distance. Label, severity, error and
 * image updates are all forwarded to the request figure, so it stays the visible carrier of state.
 * The gray image is looked up in FigureImageRegistry under "gray-" plus the definition id, letting
 * figures of the same definition share it.
 */
package org.mule.tooling.messageflow.figure;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.icons.ImageUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.module.NodeDefinition;

public class RequestResponseFigure extends EntityFigure<MessageFlowEntity> {

    private NodeFigure requestFigure;
    private ImageFigure responseFigure;
    private RequestResponseLayout layout = new RequestResponseLayout();

    public RequestResponseFigure(MessageFlowEntity entity, NodeFigure nodeFigure) {
        super(entity);
        setLayoutManager(layout);
        this.requestFigure = nodeFigure;
        add(requestFigure);

        NodeDefinition node = nodeFigure.getEntity().getDefinition();
        Image image = node.getCanvasImage();
        // Unlike NodeFigure, this needs a non-null canvas image. Display.getCurrent returns null
        // off the UI thread, so the image must be built on that thread.
        Supplier<Image> imageProvider = () -> new Image(Display.getCurrent(), ImageUtils.convertToGray(image.getImageData()));
        Image grayImage = FigureImageRegistry.getDefault().getImage("gray-" + node.getId(), imageProvider);
        responseFigure = new ImageFigure(grayImage);

        responseFigure.setBorder(new MarginBorder(2));

        add(responseFigure);

        applyStyle();
    }

    public NodeFigure getRequestFigure() {
        return requestFigure;
    }

    public IFigure getResponseFigure() {
        return responseFigure;
    }

    /**
     * Takes effect on the next layout pass.
     */
    public void setRequestResponseDistance(int distance) {
        layout.setRequestResponseDistance(distance);
    }

    @Override
    public void setSeverity(int severity) {
        super.setSeverity(severity);
        // Mirrors severity onto the request figure so its own decorators show it.
        requestFigure.setSeverity(severity);
    }

    /**
     * Left empty: the request figure reacts to its own severity change.
     */
    @Override
    protected void severityChanged() {

    }

    @Override
    public boolean hasLabel() {
        return true;
    }

    @Override
    public void updateLabel(String value) {
        requestFigure.setLabelText(value);
    }

    @Override
    public synchronized Figure getLabel() {
        return requestFigure.getLabel();
    }

    @Override
    public String getLabelText() {
        return requestFigure.getLabelText();
    }

    @Override
    public void updateImageFigure() {
        super.updateImageFigure();
        requestFigure.updateImageFigure();
    }

    @Override
    public void accept(EntityFigureVisitor visitor) {
        visitor.visitRequestResponse(this);
    }

    @Override
    public void setErrors(List<MessageFlowEntityError> errors) {
        // Errors go only to the request figure, not to this figure's superclass.
        requestFigure.setErrors(errors);
    }

}
