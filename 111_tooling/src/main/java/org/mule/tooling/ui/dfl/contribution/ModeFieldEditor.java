/*
 * Shows a label beside a toolbar of three check-box actions, one per editor mode, and tracks the
 * chosen mode in selectedType. Clicking an action records an analytics event and sets
 * selectedType. doStore writes the mode under the preference name, and doLoad or doLoadDefault
 * read it back, falling back to MAPPING_VIEW, and check the matching action. refresh walks the
 * actions list that doFillIntoGrid builds, so loading depends on the controls already existing.
 */
package org.mule.tooling.ui.dfl.contribution;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.ui.dfl.contribution.editor.script.ToogleActionType;
import org.mule.tooling.ui.dfl.contribution.editor.script.ToogleControlManager;
import org.mule.tooling.ui.widgets.action.DisposableToolbarManager;

/**
 * A field editor that display different dataweave modes
 */
class ModeFieldEditor extends FieldEditor {

    /**
     * Matches the fallback in DflPlugin.getDefaultToogleMode, so the page and the editor agree
     * when nothing is stored.
     */
    private static final ToogleActionType DEFAULT_MODE = ToogleActionType.MAPPING_VIEW;
    private ToogleActionType selectedType;
    List<SelectToogleAction> actions;

    /**
     * Creates a Mode field editor
     */
    ModeFieldEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
    }

    @Override
    public int getNumberOfControls() {
        // Reports two controls, the label and the toolbar, although both sit inside one wrapper
        // that spans the full row.
        return 2;
    }

    @Override
    protected void doStore() {
        // doLoad parses this text with valueOf, so it has to be the constant name.
        getPreferenceStore().setValue(getPreferenceName(), getSelectedType().toString());
    }

    @Override
    protected void doLoadDefault() {
        setSelectedType(DEFAULT_MODE);
        refresh();
    }

    @Override
    protected void doLoad() {
        final String selectedTypeString = getPreferenceStore().getString(getPreferenceName());
        // A blank or missing value selects the default. A value that names no constant makes
        // valueOf throw.
        setSelectedType(StringUtils.isNotBlank(selectedTypeString) ? ToogleActionType.valueOf(selectedTypeString) : DEFAULT_MODE);
        refresh();

    }

    /**
     * Nothing to adjust, because the wrapper already spans the numColumns passed to
     * doFillIntoGrid.
     */
    @Override
    protected void adjustForNumColumns(int numColumns) {}

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        Composite wrapper = new Composite(parent, 4);
        // The wrapper takes the whole row of the page grid and lays out its label and toolbar in
        // two columns.
        GridDataFactory.fillDefaults().span(numColumns, 1).applyTo(wrapper);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(wrapper);

        // Label
        Label label = new Label(wrapper, SWT.NONE);
        label.setText(getLabelText());

        //Toolbar
        ToolBar layoutItemsToolbar = new ToolBar(wrapper, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
        GridLayoutFactory.fillDefaults().applyTo(layoutItemsToolbar);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(layoutItemsToolbar);

        final ToolBarManager layoutManager = new ToolBarManager(layoutItemsToolbar);
        final IToolBarManager layoutToolbarManager = new DisposableToolbarManager(layoutManager);

        // The actions are ordered mapping view, two pane, then source only; refresh checks the
        // first one whose type matches.
        actions = new ArrayList<>();
        SelectToogleAction showFullMapping = new SelectToogleAction(DEFAULT_MODE, this);
        layoutToolbarManager.add(showFullMapping);
        actions.add(showFullMapping);

        SelectToogleAction hideMappings = new SelectToogleAction(ToogleActionType.TWO_PANE_VIEW, this);
        layoutToolbarManager.add(hideMappings);
        actions.add(hideMappings);

        SelectToogleAction showOnlyCode = new SelectToogleAction(ToogleActionType.SOURCE_VIEW, this);
        ActionContributionItem item = new ActionContributionItem(showOnlyCode);
        layoutToolbarManager.add(item);

        actions.add(showOnlyCode);

        // Built only for its effect on the wrapper and the three actions; the instance is not
        // kept.
        new ToogleControlManager(wrapper, showOnlyCode, hideMappings, showFullMapping);
        layoutItemsToolbar.update();
        // Forcing the update makes the toolbar create its items now.
        layoutManager.update(true);
    }

    private void refresh() {
        // Only the matching action is set checked. The others are not changed here, and if no type
        // matches, no action changes.
        for (SelectToogleAction toogle : actions) {
            if (toogle.getType().equals(getSelectedType())) {
                toogle.setChecked(true);
                break;
            }
        }
    }

    public ToogleActionType getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(ToogleActionType selectedType) {
        this.selectedType = selectedType;
    }

    public class SelectToogleAction extends Action {
        private ToogleActionType type;
        private ModeFieldEditor modeFieldEditor;

        public SelectToogleAction(ToogleActionType type, ModeFieldEditor modeFieldEditor) {
            // Empty text with check-box style, so the toolbar button shows only the image and
            // tooltip and keeps a checked state.
            super("", AS_CHECK_BOX);
            this.type = type;
            this.modeFieldEditor = modeFieldEditor;
            setToolTipText(type.getTooltip());
            // Depends on DflPlugin having started, because getDefault is null otherwise.
            setImageDescriptor(DflPlugin.getDefault().getImages().getImageDescriptor(type.getImage()));
        }

        @Override
        public void run() {
            // The event name is the mode's analytics event followed by _DEFAULT.
            AnalyticsRecordsFactory.single(type.getAnalyticsEvent() + "_DEFAULT").track();
            // Only updates the in-memory choice. The preference is written when the page asks this
            // editor to store.
            modeFieldEditor.setSelectedType(type);
        }

        public ToogleActionType getType() {
            return type;
        }
    }

}
