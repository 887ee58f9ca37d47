/*
 * Renders an error-handler container whose title shows the container name followed by any
 * non-empty "type" and "when" properties, each on its own line and shortened to 30 characters plus
 * "...". addProperty and countAttrs apply the same filter, so paint draws its dashed separator
 * exactly when the title has at least one property line. getLabel keeps the plain label limited to
 * the bare name.
 */
package org.mule.tooling.messageflow.figure;

import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;

public class OnErrorContainerFigure extends ContainerFigure {


    private static final String ATTR_WHEN = "when";
    private static final String ATTR_TYPE = "type";
    private static final int MAX_VALUE_LENGTH = 30;


    public OnErrorContainerFigure(Container container, boolean allowEdit) {
        super(container, allowEdit);
        this.allowsDirectEditing = allowEdit;

    }

    /**
     * Builds the title from the name plus matching properties in list order; for example name "On
     * Error Propagate" with type "HTTP:CONNECTIVITY" and an empty when gives two lines: the name,
     * then "type: HTTP:CONNECTIVITY".
     */
    @Override
    public void updateLabel() {
        super.updateLabel();
        Container containerNode = this.getEntity();
        StringBuilder title = new StringBuilder(containerNode.getName());
        containerNode.getProperties().getProperties().forEach(property -> {
            addProperty(property, title);
        });
        this.getTitleLabel().setText(title.toString());
    }


    /**
     * Resets the text to the bare name on every call, so this label never carries the property
     * lines shown in the title.
     */
    @Override
    public Label getLabel() {
        Label result = super.getLabel();
        result.setText(this.getEntity().getName());
        return result;
    }

    /**
     * Skips any property other than type or when, and null or empty values. A 40-character value
     * is cut to its first 30 characters plus "...", 33 in all.
     */
    private void addProperty(IReadOnlyProperty property, StringBuilder title) {
        String propertyName = property.getName();
        String propertyValue = property.getValue();
        if ((propertyName.equals(ATTR_TYPE) || propertyName.equals(ATTR_WHEN)) && propertyValue != null && !propertyValue.equals("")) {
            title.append(System.lineSeparator());
            title.append(propertyName);
            title.append(": ");
            if (propertyValue.length() > MAX_VALUE_LENGTH) {
                propertyValue = propertyValue.substring(0, MAX_VALUE_LENGTH) + "...";
            }
            title.append(propertyValue);
        }
    }

    @Override
    public void paint(Graphics graphics) {
        super.paint(graphics);
        int countAttrs = countAttrs(this.getEntity());
        if (countAttrs > 0) {
            drawSeparationLine(graphics);
        }
    }

    /**
     * The dash pattern needs LINE_CUSTOM to take effect. The line sits a fixed 15 px below the
     * title figure's top and runs from the title label's x across the full figure width.
     */
    private void drawSeparationLine(Graphics graphics) {
        graphics.setLineStyle(SWT.LINE_CUSTOM);
        // Dashes of 3 px with 2 px gaps.
        graphics.setLineDash(new int[]{3, 2});
        graphics.setForegroundColor(this.getStyleableBorderColor());
        int x = getTitleLabel().getLocation().x;
        int y = getTitleFigure().getLocation().y + 15;
        Point left = new Point(x, y);
        final int width = this.getBounds().width;
        Point right = new Point(x + width, y);
        graphics.drawLine(left, right);
    }

    /**
     * Uses the same condition as addProperty so the count matches the lines added to the title.
     */
    private int countAttrs(Container entity) {
        int i = 0;
        Container containerNode = this.getEntity();
        List<IReadOnlyProperty> properties = containerNode.getProperties().getProperties();
        for (IReadOnlyProperty property : properties) {
            String propertyName = property.getName();
            String propertyValue = property.getValue();
            if ((propertyName.equals(ATTR_TYPE) || propertyName.equals(ATTR_WHEN)) && propertyValue != null && !propertyValue.equals("")) {
                i++;
            }
        }
        return i;
    }
}
