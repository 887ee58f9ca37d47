/*
 * Supplies text and warning icons for a two-column key/value table in MapTableComposite. Column 0
 * shows the key and any other column shows the value. Warnings flag duplicate or blank keys and
 * blank values. A completely empty row never gets one, and blank cells on the selected row are not
 * flagged.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.widgets.WidgetsImages;
import org.mule.tooling.ui.widgets.table.MapTableComposite;

public class PairLabelProvider extends LabelProvider implements ITableLabelProvider {

   private MapTableComposite table;

    public PairLabelProvider(MapTableComposite table) {
        this.table = table;
    }


    /**
     * The element must be a MapTableComposite.Pair; any other type causes a ClassCastException.
     */
    public Image getColumnImage(Object element, int columnIndex) {

        MapTableComposite.Pair pair = (MapTableComposite.Pair) element;
        String key = pair.getKey();
        if (StringUtils.isBlank(key) && StringUtils.isBlank(pair.getValue())) {
            //don't mark the empty line
            return null;
        }
        StructuredSelection selection = (StructuredSelection) table.getTableViewer().getSelection();
        // The selected row counts as being edited, so its blank cells are not flagged while the
        // user fills them in.
        boolean isEditing = selection != null && !selection.isEmpty() && selection.getFirstElement().equals(pair);

        switch (columnIndex) {
            case 0:
                List<MapTableComposite.Pair> list = (ArrayList<MapTableComposite.Pair>) table.getTableViewer().getInput();

                // Counts the rows in the viewer input that have the same key. The pair itself
                // counts once, so a value above 1 means a duplicate.
                int keys = (int) list.stream().filter(p -> p.getKey().equals(key)).count();

                // Duplicates are flagged even on the selected row: two rows keyed "a" both get the
                // warning.
                if (keys > 1 || StringUtils.isBlank(key) && !isEditing) {
                    return WidgetsImages.getImage("icons/errors/warning.png");

                }
                break;
            default:
                // Any column other than 0 is treated as the value column.
                if (StringUtils.isBlank(pair.getValue()) && !isEditing) {
                    return WidgetsImages.getImage("icons/errors/warning.png");
                }

        }
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        if (element instanceof MapTableComposite.Pair) {
            switch (columnIndex) {
                case 0:
                    return ((MapTableComposite.Pair) element).getKey();
                default:
                   return ((MapTableComposite.Pair) element).getValue();
            }
        }
        return null;
    }
}
