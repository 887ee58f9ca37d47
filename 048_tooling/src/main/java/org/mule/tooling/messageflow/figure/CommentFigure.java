/*
 * Draws a single comment node as a vertical, centered stack: the comment canvas image, a "Comment"
 * caption, and a wrapping text label holding the entity's display name. The label methods all read
 * and write that text label, and the figure does nothing on severity changes or visitor calls.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.swt.graphics.Font;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class CommentFigure extends EntityFigure<CommentContainer> {

    private ImageFigure imageFigure;
    private TextFlowLabel label;
    private Label descriptionLabel;

    public CommentFigure(CommentContainer node) {
        super(node);

        // Children are centered horizontally, keep their own widths, and sit 5 px apart.
        ToolbarLayout layout = new ToolbarLayout();
        layout.setMinorAlignment(ToolbarLayout.ALIGN_CENTER);
        layout.setStretchMinorAxis(false);
        layout.setSpacing(5);
        setLayoutManager(layout);

        imageFigure = new ImageFigure(ImagesManager.getInstance().getCanvasComment());
        add(imageFigure);

        // Creates the label with the component name.
        label = new ParagraphTextFlowLabel(node.getDisplayName());

        // Creates a label with the small description of the element.
        descriptionLabel = new Label();
        Font font = label.getFont();
        // The caption borrows the name label's font, so both lines of text match.
        descriptionLabel.setFont(font);
        descriptionLabel.setForegroundColor(ThemeUtils.getCurrentTheme().getDescriptionForegroundColor());
        descriptionLabel.setText("Comment");

        // Add both labels to the figure.
        add(descriptionLabel);
        add(label);

        // Set the border for the entire flow
        setBorder(new MarginBorder(2));
        applyStyle();

    }

    @Override
    protected void severityChanged() {
    }

    @Override
    public boolean hasLabel() {
        return true;
    }

    @Override
    public void updateLabel(String value) {
        label.setText(value);
    }

    @Override
    public synchronized TextFlowLabel getLabel() {
        return label;
    }

    @Override
    public String getLabelText() {
        return this.label.getText();
    }

    @Override
    public void setLabelText(String value) {
        this.label.setText(value);
    }

    @Override
    public void accept(EntityFigureVisitor visitor) {

    }

}
