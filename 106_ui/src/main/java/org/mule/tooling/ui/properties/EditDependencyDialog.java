/*
 * Sheet dialog for changing a dependency's version, built from the dependencies table's "Name" and
 * "Version" column definitions. The constructor only keeps the columns and the dependency; open
 * builds the shell with a bold name label, a version row, and OK and Cancel buttons. Choosing a
 * version in the combo records it in toApply under the column's ModifyAction. Only OK applies
 * those entries to the dependency, runs the onFinish callback and closes; Cancel closes without
 * applying anything. Combo entries are DependencyVersionChoice objects whose labels mark the
 * current, latest, latest minor and latest patch versions.
 */
package org.mule.tooling.ui.properties;

import static java.util.Optional.of;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.attach;
import static org.mule.tooling.ui.widgets.util.FormLayoutUtils.formLayout;
import static org.mule.tooling.ui.widgets.util.ThemeUtils.setCssId;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.ui.editors.DependenciesTable;
import org.mule.tooling.ui.editors.DependenciesTable.DependencyColumn;
import org.mule.tooling.ui.editors.DependenciesTable.ModifyAction;
import org.mule.tooling.ui.properties.dependencies.DependencyUtils;
import org.mule.tooling.ui.widgets.util.FormLayoutUtils.FormDataHelper;

public class EditDependencyDialog extends Dialog {

    private static final String UPDATE_AVAILABLE = "Update available";
    private static final String OK_TEXT = "OK";
    private static final String CANCEL_TEXT = "Cancel";
    private static final String VERSION = "version";

    private IDependency dependency;
    private Composite editComposite;
    /**
     * Pending edits keyed by update action; a later combo selection replaces an earlier one, and
     * the dependency stays untouched until OK.
     */
    private Map<ModifyAction, String> toApply = new HashMap<>();
    private Shell shell;
    /**
     * Set by open and run by OK after the pending edits are applied.
     */
    private Runnable onFinish;
    private List<DependencyColumn> columns;

    public EditDependencyDialog(DependenciesTable table, IDependency dependency) {
        // The parent shell comes from the table's parent composite; each call to open creates a
        // separate sheet shell under it.
        super(table.getParent().getShell(), SWT.SHEET);
        columns = table.getColumns();
        this.dependency = dependency;
    }

    private void configureInitialSize(Shell shell) {
        shell.setMinimumSize(new Point(200, 230));
    }

    public void open(Runnable onFinish) {
        this.onFinish = onFinish;
        Shell parent = getParent();
        shell = new Shell(parent, SWT.SHEET);
        setCssId(shell, "editDependencyDialog");
        shell.setLayout(formLayout(15, 15));

        configureInitialSize(shell);
        editComposite = new Composite(shell, SWT.NONE);
        editComposite.setLayout(formLayout(10, 0));
        attach(editComposite).top().left().right().bottom();

        // Name
        DependencyColumn c = getColumn("Name");
        // The label text comes from the Name column's display function applied to the dependency.
        Label nameLabel = createLabel(c.getDisplay().apply(dependency), editComposite);
        attach(nameLabel).top().left().right();
        // A bold copy of the label's own font.
        FontDescriptor boldDescriptor = FontDescriptor.createFrom(nameLabel.getFont()).setStyle(SWT.BOLD);
        Font font = boldDescriptor.createFont(nameLabel.getDisplay());
        nameLabel.setFont(font);
        // The font is created here, so it is destroyed when the label is disposed; without this
        // listener each opened dialog would leave an undisposed font.
        nameLabel.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                boldDescriptor.destroyFont(font);
            }
        });

        // version
        c = getColumn("Version");
        // The Version row goes below the name label, and the returned row composite is passed on
        // to the buttons.
        Control versions = createField(c.getName(),
                                       c.getDisplay().apply(dependency),
                                       c.getValues().apply(dependency),
                                       of(nameLabel),
                                       c.getUpdate());
        // create buttons!
        createButtons(versions);

        // Packing sizes the shell to its content, and setMinimumSize keeps it at least 200 by 230.
        shell.pack();
        shell.open();
    }

    private DependencyColumn getColumn(String name) {
        // Matches the exact column name; get throws NoSuchElementException when no column has that
        // name, so open needs both a "Name" and a "Version" column.
        return columns.stream().filter(c -> c.getName().equals(name)).findFirst().get();
    }

    private void createButtons(Control previusComposite) {
        Control okButton = createOK(previusComposite);
        createCancel(okButton);
    }

    private void createCancel(Control okButton) {
        Button cancel = new Button(editComposite, SWT.PUSH);
        cancel.setText(CANCEL_TEXT);
        cancel.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }

        });
        attach(cancel).rightFrom(okButton, 5).alignBottom(okButton);
    }

    private Control createOK(Control previusComposite) {
        Button ok = new Button(editComposite, SWT.PUSH);
        ok.setText(OK_TEXT);
        ok.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // If no selection was made, toApply is empty and the dependency is left as is, but
                // onFinish still runs.
                toApply.forEach((update, value) -> update.apply(dependency, value));
                onFinish.run();
                shell.close();
            }

        });

        attach(ok).right(5).bottom();
        return ok;
    }

    private Control createField(String labelString, String value, Set<String> set, Optional<Control> previusComposite,
                                ModifyAction modifyAction) {
        // Each field lives in its own row composite stacked under the previous control.
        Composite fieldComposite = createFieldComposite(previusComposite);

        Label label = createLabel(labelString, fieldComposite);
        attach(label).top().left().preferredWidth(125);

        createFieldEditor(value, set, modifyAction, fieldComposite, label);
        return fieldComposite;
    }

    private void createFieldEditor(String value, Set<String> set, ModifyAction setter, Composite fieldComposite, Label label) {
        // Two or more available versions give a read-only combo; zero or one shows the current
        // value as plain text.
        if (set.size() > 1) {
            ComboViewer combo = new ComboViewer(fieldComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
            ArrayList<String> itemsArray = Lists.newArrayList(set);
            // Only a label reading "version" in any letter case gets comparator ordering; other
            // labels keep the set's iteration order.
            if (label.getText().equalsIgnoreCase(VERSION)) {
                itemsArray.sort(DependencyUtils.getVersionComparator());
            }
            // Built from the same set and current value, so each choice can label itself against
            // them.
            DependencyVersions versions = new DependencyVersions(set, value);

            DependencyVersionChoice[] items =
                    itemsArray.stream().map(v -> new DependencyVersionChoice(v, versions)).toArray(i -> new DependencyVersionChoice[i]);

            combo.setContentProvider(new ArrayContentProvider());
            combo.setInput(items);
            // A fresh choice for the current value selects the listed item because
            // DependencyVersionChoice equality compares only the version string, not the display
            // text.
            combo.setSelection(new StructuredSelection(new DependencyVersionChoice(value, versions)));
            combo.addSelectionChangedListener(e -> {
                DependencyVersionChoice selectedDependency =
                        (DependencyVersionChoice) combo.getStructuredSelection().getFirstElement();
                // Stores the raw version, not the annotated display text.
                toApply.put(setter, ((DependencyVersionChoice) selectedDependency).getVersion());

            });
            attach(combo.getControl()).top().leftFrom(label, 2).right();

            // show warning if there is an updated available
            if (!value.equals(versions.getLatest())) {
                final Label updateAvailable = new Label(fieldComposite, SWT.NONE);
                updateAvailable.setForeground(getParent().getDisplay().getSystemColor(SWT.COLOR_GRAY));
                updateAvailable.setText(UPDATE_AVAILABLE);
                attach(updateAvailable).topFrom(label, 1).left();
            }
        } else {
            Label text = new Label(fieldComposite, SWT.NONE);
            text.setText(value);
            attach(text).top().leftFrom(label, 2).right().preferredWidth(100);
        }
    }

    private Label createLabel(String labelString, Composite fieldComposite) {
        Label label = new Label(fieldComposite, SWT.NONE);
        label.setText(labelString);
        return label;
    }

    private Composite createFieldComposite(Optional<Control> previusComposite) {
        Composite fieldComposite = new Composite(editComposite, SWT.NONE);
        fieldComposite.setLayout(formLayout(0, 10));

        FormDataHelper attach = attach(fieldComposite).left().right();
        if (previusComposite.isPresent()) {
            // Later rows sit 5 pixels below the previous control; the first row attaches to the
            // top.
            attach.topFrom(previusComposite.get(), 5);
        } else {
            attach.top();
        }
        return fieldComposite;
    }

    /**
     * Combo item pairing a version with its display label; the label is computed once in the
     * constructor and returned by toString, which the combo shows in the absence of a label
     * provider.
     */
    final static class DependencyVersionChoice {

        private static final String LATEST_PATCH = " (latest patch)";
        private static final String LATEST_MINOR_VERSION = " (latest minor version)";
        private static final String LATEST_VERSION = " (latest version)";
        private static final String CURRENT = " (current)";

        // the real version!
        private final String version;
        // with the text to dislplay
        private final String display;

        public DependencyVersionChoice(String thisVersion, DependencyVersions availableVersions) {
            this.version = thisVersion;
            this.display = getDisplay(availableVersions);
        }

        /**
         * The first matching case wins, in the order current, latest, latest minor, latest patch;
         * with current 1.2.0 and latest 2.0.0, choice 2.0.0 reads "2.0.0 (latest version)", choice
         * 1.2.0 reads only "1.2.0 (current)", and a version matching none gets no suffix.
         */
        public String getDisplay(DependencyVersions availableVersions) {
            String description = "";
            if (availableVersions.getCurrent().equals(version)) {
                description = CURRENT;
            } else if (availableVersions.getLatest().equals(version)) {
                description = LATEST_VERSION;
            } else if (availableVersions.getLatestMinor().equals(version)) {
                description = LATEST_MINOR_VERSION;
            } else if (availableVersions.getLatestPatch().equals(version)) {
                description = LATEST_PATCH;
            }
            return getVersion() + description;
        }

        public String getDisplay() {
            return display;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return getDisplay();
        }

        @Override
        public int hashCode() {
            // Hashes only the version, consistent with equals.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((version == null) ? 0 : version.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DependencyVersionChoice other = (DependencyVersionChoice) obj;
            if (version == null) {
                if (other.version != null)
                    return false;
            } else if (!version.equals(other.version))
                return false;
            return true;
        }
    }
}
