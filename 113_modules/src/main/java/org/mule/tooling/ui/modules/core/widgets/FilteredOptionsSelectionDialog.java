/*
 * Shows a searchable list of EnumOption entries in an Eclipse filtered-items dialog and keeps the
 * one the user picks. The constructor stores the list. Whenever the base dialog refreshes,
 * fillContentProvider walks that list and passes each EnumOption to the content provider along
 * with the OptionsFilter from createFilter, which matches the typed pattern against each option's
 * value. When the dialog is accepted, computeResult keeps the first selected element, and callers
 * read it through getSelectedOption.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOptionLabelProvider;

public class FilteredOptionsSelectionDialog extends FilteredItemsSelectionDialog {

    /**
     * Used in place of a blank pattern, so an empty search box lists every option instead of none.
     */
    private static final String MATCH_ALL_PATTERN = "**";

    private List<EnumOption> input;
    private EnumOption selectedOption;

    public FilteredOptionsSelectionDialog(Shell shell, List<EnumOption> input) {
        super(shell);
        setDetailsLabelProvider(new EnumOptionLabelProvider());
        setListLabelProvider(new EnumOptionLabelProvider());
        setTitle("Select an option");
        setMessage("&Search an element (? = any character, * = any string):");
        // The list must be set before the dialog fills its content, because fillContentProvider
        // calls size() on it and would throw on null.
        setInput(input);
    }

    @Override
    protected Control createExtendedContentArea(Composite parent) {
        // Returning null adds no extended content area to the dialog.
        return null;
    }

    @Override
    protected IDialogSettings getDialogSettings() {
        // A fresh settings object is built on every call, so nothing stored in it carries over to
        // the next call; only the status line is switched on.
        DialogSettings dialogSettings = new DialogSettings("DialogBoundsSettings");
        dialogSettings.put("ShowStatusLine", true);
        return dialogSettings;
    }

    @Override
    protected IStatus validateItem(Object item) {
        // Every item counts as valid, so any selection can be accepted.
        return Status.OK_STATUS;
    }

    @Override
    protected ItemsFilter createFilter() {
        return new OptionsFilter();
    }

    @Override
    protected Comparator<EnumOption> getItemsComparator() {
        // Sorts the list by each option's value field in its natural order.
        return (x, y) -> x.value.compareTo(y.value);
    }

    @Override
    protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter itemsFilter, IProgressMonitor progressMonitor) throws CoreException {

        List<EnumOption> input = getInput();

        // The task gets one unit of work per option, matching the worked(1) call made for each
        // one.
        progressMonitor.beginTask("Filtering items", input.size());

        input.forEach(option -> {
            if (itemsFilter.isConsistentItem(option)) {
                contentProvider.add(option, itemsFilter);
            }
            progressMonitor.worked(1);
        });

        progressMonitor.done();
    }

    @Override
    public String getElementName(Object item) {
        // The element name is the caption, while the filter below matches against the value field.
        return ((EnumOption) item).getCaption();
    }

    public List<EnumOption> getInput() {
        return input;
    }

    public void setInput(List<EnumOption> input) {
        this.input = input;
    }

    private class OptionsFilter extends ItemsFilter {

        @Override
        public String getPattern() {
            String pattern = super.getPattern();
            if (StringUtils.isBlank(pattern)) {
                return MATCH_ALL_PATTERN;
            }
            return pattern;
        }

        @Override
        public boolean matchItem(Object item) {

            if (StringUtils.isBlank(getPattern())) {
                return true;
            }

            if (item instanceof EnumOption) {
                // The pattern is matched against the value field; with an empty search box
                // getPattern yields "**", which matches any value.
                return matches(((EnumOption) item).value);
            } else {
                return false;
            }
        }

        @Override
        public boolean isConsistentItem(Object item) {
            // Only EnumOption instances pass, so fillContentProvider hands nothing else to the
            // content provider.
            return item instanceof EnumOption;
        }
    }

    @Override
    protected void computeResult() {
        // Only the first selected element is kept; with an empty selection getFirstElement gives
        // null, and null is stored.
        StructuredSelection result = getSelectedItems();
        this.setSelectedOption((EnumOption) result.getFirstElement());
    }

    private void setSelectedOption(EnumOption selectedOption) {
        this.selectedOption = selectedOption;
    }

    public EnumOption getSelectedOption() {
        return selectedOption;
    }
}
