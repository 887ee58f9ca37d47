/*
 * Provides one sort choice for the breakpoint table. Each enum constant pairs a numeric id, a
 * label and a comparator. The chosen id is kept in the plugin preference store under
 * "breakpoint.sorting.order". An action counts as current when its id equals the stored value.
 * Running the action stores its id and installs a viewer comparator on the editor's table, so the
 * choice survives restarts and other actions can tell they are no longer current.
 */
package org.mule.tooling.ui.contribution.debugger.view.actions;

import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.mule.tooling.ui.contribution.debugger.Activator;
import org.mule.tooling.ui.contribution.debugger.service.BreakpointDefinition;
import org.mule.tooling.ui.contribution.debugger.view.impl.MuleBreakpointEditorImpl;

public class SortBreakpointsAction extends Action {

    /**
     * The ids 0 and 1 are the values stored in preferences, so changing them changes which saved
     * choice maps to which order.
     */
    public enum BreakpointComparator {
        /**
         * Sorts by the breakpoint's toString text using String natural order, which is
         * case-sensitive: "B" sorts before "a".
         */
        SORT_BY_NODE(0, "Name", Comparator.comparing(BreakpointDefinition::toString)),
        /**
         * Orders by getCreationTime's natural order, oldest first if that value grows with time.
         */
        SORT_BY_CREATION_TIME(1, "Creation time", Comparator.comparing(BreakpointDefinition::getCreationTime));

        private int id;
        private String label;
        private Comparator<BreakpointDefinition> comparator;


        BreakpointComparator(int id, String label, Comparator<BreakpointDefinition> comparator) {
            this.id = id;
            this.label = label;
            this.comparator = comparator;
        }

        public int getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public Comparator<BreakpointDefinition> getComparator() {
            return comparator;
        }
    }

    private MuleBreakpointEditorImpl muleBreakpointEditorImpl;
    private BreakpointComparator breakpointComparator;

    public SortBreakpointsAction(MuleBreakpointEditorImpl muleBreakpointEditorImpl, BreakpointComparator breakpointComparator) {
        this.muleBreakpointEditorImpl = muleBreakpointEditorImpl;
        this.breakpointComparator = breakpointComparator;
        setInitialState();
    }

    private void setInitialState() {
        setEnabled(true);
        setText(breakpointComparator.getLabel());
        setToolTipText("Sort by: " + breakpointComparator.getLabel());
        // The checked state is computed only here; later preference changes do not update it, and
        // the dropdown syncs its menu items itself.
        setChecked(isCurrentAction());
    }

    public boolean isCurrentAction() {
        // When no value has been stored and no default is registered, IPreferenceStore.getInt
        // returns 0, so SORT_BY_NODE is treated as the current choice.
        if (Activator.getDefault().getPreferenceStore().getInt("breakpoint.sorting.order") == breakpointComparator.getId()) {
            return true;
        }
        return false;
    }

    public void run() {
        // The preference is written before the comparator is set, so isCurrentAction on sibling
        // actions already reflects the new choice.
        Activator.getDefault().getPreferenceStore().setValue("breakpoint.sorting.order", breakpointComparator.getId());
        // Setting a new comparator makes the viewer re-sort its rows right away.
        muleBreakpointEditorImpl.getBreakpointTable().setComparator(new ViewerComparator() {
            public int compare(Viewer viewer, Object e1, Object e2) {
                // These casts assume every row element in the table is a BreakpointDefinition.
                BreakpointDefinition bp1 = ((BreakpointDefinition) e1);
                BreakpointDefinition bp2 = ((BreakpointDefinition) e2);
                return breakpointComparator.getComparator().compare(bp1, bp2);
            }
        });
    }

}
