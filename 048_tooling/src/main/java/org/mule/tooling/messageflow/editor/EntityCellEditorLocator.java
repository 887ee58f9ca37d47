/*
 * Places the in-place text editor over an entity's name figure, in absolute canvas coordinates.
 * Its height comes from the label, and its width from the label's parent, widened to the left by a
 * hint taken from the text control.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.messageflow.figure.TextFlowLabel;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class EntityCellEditorLocator implements CellEditorLocator {

    /**
     * The figure whose bounds and preferred height the editor copies; it may be a TextFlowLabel.
     */
    private Figure nameLabel;

    /**
     * Creates a new EntityCellEditorLocator.
     *
     * @param label the name label
     */
    public EntityCellEditorLocator(Figure label) {
        super();
        nameLabel = label;

    }

    /**
     * Places and sizes the text editor to make it look like the name label.
     *
     * @param celleditor
     */
    public void relocate(CellEditor celleditor) {
        Text text = (Text) celleditor.getControl();
        int prefHeight = nameLabel.getPreferredSize().height;

        int prefWidth = nameLabel.getParent().getPreferredSize().width;
        // For a TextFlowLabel, pending layout is validated first so that the bounds read below are
        // current.
        if(nameLabel instanceof TextFlowLabel)
            nameLabel.getUpdateManager().performValidation();
        prefWidth = prefWidth + WidgetUtils.getHintForControl(text, 1).x;
        // Copied so that the absolute translation does not change the figure's own bounds.
        Rectangle rect = nameLabel.getBounds().getCopy();
        nameLabel.translateToAbsolute(rect);
        // The left edge moves left by the same hint width that was added to prefWidth, which keeps
        // the right edge at rect.x plus the parent width: rect.x 50, hint 8 and parent width 120
        // give x 42, width 128 and right edge 170.
        text.setBounds(rect.x - WidgetUtils.getHintForControl(text, 1).x, rect.y, prefWidth, prefHeight);

    }


}
