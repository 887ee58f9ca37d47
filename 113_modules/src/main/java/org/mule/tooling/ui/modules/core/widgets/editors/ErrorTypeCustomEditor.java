/*
 * Edits a message flow node's comma-separated error type list. It uses a bordered text field with
 * a search icon, backed by a popup tool shell that holds a filter box and an ErrorTypesTree.
 * Clicking the icon builds the popup and seeds the tree from the field's current text. When the
 * popup loses focus, the tree's text is copied back into the field and the popup is disposed.
 * loadFrom fills the field from the "type" property and saveTo writes it back, so between popup
 * sessions the text field is the only place the value is kept.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IForceSave;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class ErrorTypeCustomEditor extends CustomEditor implements IForceSave {

    private static final int SHELL_WIDTH = 300;
    /**
     * Fixed popup height; findLocation also uses it to decide whether the popup opens above or
     * below the field.
     */
    private static final int SHELL_MAX_HEIGHT = 222;
    private static final String TYPE_ATTR_NAME = "type";
    /**
     * Holds the committed value that the popup, loadFrom and saveTo all read or write; it stays
     * null until createControl has run.
     */
    private Text types;
    /**
     * Replaced every time the popup opens; shellDeactivated reads its text just before the popup
     * is disposed.
     */
    private ErrorTypesTree errorTypeTree;
    private Shell shell;

    /**
     * Tree filter that keeps an error whose lowercased NAMESPACE:TYPE name contains the search
     * text, or that has any descendant that does, so ancestors of a match stay visible.
     */
    private class TypesFilter extends ViewerFilter {

        private String searchString;
        /**
         * Top-level error array, captured when select is called with the tree's array input and
         * reused for child elements, whose parentElement is not that array; until it is captured,
         * only an element's own name is tested.
         */
        private org.mule.tooling.core.module.contribution.ErrorModel[] all;

        public void setSearchText(String searchText) {
            // Lowercased so matching is case-insensitive, because getCompleteName lowercases the
            // candidate name as well.
            this.searchString = searchText.toLowerCase();
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            // An empty search keeps every element, so clearing the filter box shows the whole tree
            // again.
            if (searchString == null || searchString.length() == 0)
                return true;

            org.mule.tooling.core.module.contribution.ErrorModel error = (org.mule.tooling.core.module.contribution.ErrorModel) element;
            String child = getCompleteName(error);

            boolean result = child.contains(searchString);

            if (parentElement instanceof org.mule.tooling.core.module.contribution.ErrorModel[] &&
                    element instanceof org.mule.tooling.core.module.contribution.ErrorModel) {
                all = (org.mule.tooling.core.module.contribution.ErrorModel[]) parentElement;
            }

            if (all != null) {
                // An element whose own name misses still passes when a descendant matches, e.g.
                // search "conn" keeps a parent error whose child is HTTP:CONNECTIVITY.
                result |= oneChildContainsSearch(error, all);
            }

            return result;
        }

        private boolean oneChildContainsSearch(org.mule.tooling.core.module.contribution.ErrorModel element, org.mule.tooling.core.module.contribution.ErrorModel[] all) {
            List<org.mule.tooling.core.module.contribution.ErrorModel> children = getChildren(element, all);
            return children.stream()
                    .filter(e -> getCompleteName(e).contains(searchString))
                    .findFirst()
                    .isPresent();
        }

        private String getCompleteName(org.mule.tooling.core.module.contribution.ErrorModel error) {
            // For namespace HTTP and type CONNECTIVITY this gives "http:connectivity".
            return error.getNamespace().concat(":").concat(error.getType()).toLowerCase();
        }

        /**
         * Collects all descendants depth-first: it scans the whole array for errors whose parent
         * is this very instance (reference equality), then recurses into each child it finds.
         */
        private List<org.mule.tooling.core.module.contribution.ErrorModel> getChildren(org.mule.tooling.core.module.contribution.ErrorModel element, org.mule.tooling.core.module.contribution.ErrorModel[] all) {
            List<org.mule.tooling.core.module.contribution.ErrorModel> result = Lists.newArrayList();
            for (org.mule.tooling.core.module.contribution.ErrorModel e : all) {
                if (e.getParent().isPresent() && e.getParent().get() == element) {
                    result.add(e);
                    result.addAll(getChildren(e, all));
                }
            }
            return result;
        }
    }

    public ErrorTypeCustomEditor(AttributesPropertyPage parentPage, AttributeHelper helper, AttributeGroup attributeGroup, Composite groupComposite) {
        super(parentPage, helper, attributeGroup, groupComposite);
    }


    @Override
    public void refreshEditor(String newValue, boolean shouldNotifyObservers) {

    }

    @Override
    protected Control createControl(AttributesPropertyPage parentPage) {
        // The group composite itself is reused as the editor's control and returned; its layout is
        // reset to one column with no margins.
        Composite parentComposite = getGroupComposite();

        GridLayoutFactory.swtDefaults()
                .numColumns(1)
                .equalWidth(false)
                .extendedMargins(0, 0, 0, 0)
                .applyTo(parentComposite);

        createTypesSelector(parentComposite);

        return parentComposite;
    }

    private Composite createTypesSelector(Composite parentComposite) {

        Composite typeComposite = new Composite(parentComposite, SWT.FILL);
        Label typeLabel = new Label(typeComposite, SWT.WRAP);
        typeLabel.setText("Type:");
        typeLabel.setToolTipText("Types are defined by comma separated values");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
                .applyTo(typeLabel);
        // The field box is created in parentComposite, not typeComposite, so the label and the
        // field become stacked rows in the group's single column.
        createTextWithButton(parentComposite);

        // Must come after createTextWithButton, because types is null before it; this replaces the
        // layout data set there and drops its vertical grab.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .applyTo(types);


        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .applyTo(typeComposite);

        GridLayoutFactory.fillDefaults()
                .numColumns(1)
                .equalWidth(false)
                .applyTo(typeComposite);


        return typeComposite;
    }


    private void createTextWithButton(Composite parentComposite) {

        // Bordered white box with two zero-margin columns; INHERIT_FORCE pushes the white
        // background onto the text and the icon so they look like one input.
        Composite baseComposite = new Composite(parentComposite, SWT.BORDER);

        baseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        GridLayout baseCompositeGridLayout = new GridLayout(2, false);
        baseCompositeGridLayout.marginHeight = 0;
        baseCompositeGridLayout.marginWidth = 0;
        baseComposite.setLayout(baseCompositeGridLayout);
        baseComposite.setBackground(new Color(parentComposite.getDisplay(), new RGB(255, 255, 255)));
        baseComposite.setBackgroundMode(SWT.INHERIT_FORCE);


        this.types = new Text(baseComposite, SWT.NONE);
        types.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        types.setMessage("Click on the icon or start typing");


        // A Label with an image acts as the button and opens the popup on mouse-up.
        Label button = new Label(baseComposite, SWT.NONE);
        button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

        final Image buttonImage = MuleImages.DESC_SEARCH.createImage();
        button.setImage(buttonImage);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                initComboSelector();
            }
        });

        // The icon image is created here, so it is freed when the label is disposed.
        button.addDisposeListener(e -> buttonImage.dispose());
    }


    protected void initComboSelector() {
        //PopUpShell
        shell = new Shell(getParentPage().getShell(), SWT.NO_TRIM | SWT.TOOL);
        final GridLayout layout = new GridLayout();
        layout.marginTop = 3;
        layout.marginBottom = 3;
        shell.setLayout(layout);
        shell.setSize(SHELL_WIDTH, SHELL_MAX_HEIGHT);
        // Position is computed from the field's on-screen location and the fixed height.
        shell.setLocation(findLocation(SHELL_MAX_HEIGHT));

        GridDataFactory.fillDefaults().applyTo(shell);


        createList(shell);

        shell.open();

        // The listener is registered after open; on deactivation the tree's text is committed to
        // the field, so clicking anywhere outside the popup applies the selection.
        shell.addShellListener(new ShellAdapter() {

            @Override
            public void shellClosed(ShellEvent e) {
                super.shellClosed(e);
                // Either event may arrive after the popup is already disposed, so each handler
                // checks before disposing.
                if (!shell.isDisposed())
                    shell.dispose();
            }

            @Override
            public void shellDeactivated(ShellEvent e) {
                super.shellDeactivated(e);
                if (!shell.isDisposed()) {
                    String typesText = errorTypeTree.getTypesText();
                    types.setText(typesText);
                    shell.dispose();
                }
            }
        });
    }

    /**
     * Puts the popup below the field, or shifts it up by the shell height when it would pass the
     * monitor's client-area height; e.g. a field at y=900 on a 1040-high area gives 900+222 >
     * 1040, so y becomes 678, while a field at y=300 that is 20 pixels tall gives y=320.
     */
    private Point findLocation(int shellHeight) {
        Point location = types.toDisplay(types.getLocation());

        Rectangle clientArea = findCurrentMonitor(location);
        if (location.y + shellHeight > clientArea.height)
            location.y -= shellHeight;
        else {
            location.y += types.getSize().y;
        }

        return location;
    }

    /**
     * Returns the client area of the first monitor that strictly contains the point; a point on an
     * edge, or off every monitor, falls back to the primary monitor.
     */
    private Rectangle findCurrentMonitor(Point location) {
        for (Monitor monitor : Display.getCurrent().getMonitors()) {
            Rectangle clientArea = monitor.getClientArea();

            boolean isInClientArea = (clientArea.x < location.x && location.x < clientArea.x + clientArea.width);
            isInClientArea &= (clientArea.y < location.y && location.y < clientArea.y + clientArea.height);

            if (isInClientArea) return clientArea;
        }

        return Display.getCurrent().getPrimaryMonitor().getClientArea();
    }

    private void createList(Shell shell) {


        Label errorsLabel = new Label(shell, SWT.NONE);
        errorsLabel.setText("Select the error types: ");


        Text filterText = new Text(shell, SWT.BORDER);
        filterText.setMessage("Filter the list writing here");
        filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));


        errorTypeTree = new ErrorTypesTree(getParentPage().getMessageFlowNode(), true);
        // The tree starts from the types already typed in the field.
        errorTypeTree.createTypesTree(shell, types.getText());

        setTreeFilter(filterText);
    }


    private void setTreeFilter(Text filterText) {
        TypesFilter typesFilter = new TypesFilter();
        errorTypeTree.getTypesTree().addFilter(typesFilter);

        // Each change in the filter box updates the search text and refreshes the tree, so select
        // runs again for every element.
        filterText.addModifyListener(event -> {
            Text text = (Text) event.getSource();
            typesFilter.setSearchText(text.getText());
            errorTypeTree.getTypesTree().refresh();
        });
    }


    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        // A missing type property loads as an empty field.
        types.setText(props.getProperty(TYPE_ATTR_NAME, ""));
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        saveTypeToNode(node, props);
    }

    private void saveTypeToNode(IMessageFlowNode node, PropertyCollectionMap props) {
        String typesText = types.getText();

        // Blank text, including whitespace only, writes no type property; instead a property named
        // after the helper's id is set to "true".
        if (StringUtils.isNotBlank(typesText)) {
            Property typeProperty = new Property(TYPE_ATTR_NAME, typesText);
            props.addProperty(typeProperty);
        } else {
            props.addProperty("auxiliary;erased;" + getHelper().getId(), "true");
        }
    }

    @Override
    public boolean hasToForceSave(MuleConfiguration currentMuleConfiguration, IMuleProject muleProject, IMessageFlowNode messageFlowEntity) {
        // Returning false means this editor never asks for a forced save.
        return false;
    }
}
