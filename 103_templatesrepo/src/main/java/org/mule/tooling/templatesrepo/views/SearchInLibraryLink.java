/*
 * Builds a row holding an icon and a link that offers to search Exchange for a term, and adds it
 * to the given palette composite. The row starts hidden. show and hide toggle it by swapping grid
 * layout data, so a hidden row takes zero size. Clicking the link starts a non-blocking library
 * search for the term most recently stored by updateText.
 */
package org.mule.tooling.templatesrepo.views;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.mule.tooling.templatesrepo.OpenLibraryCommand;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public class SearchInLibraryLink {

    private static final String PALETTE_LIBRARY_SEARCH_CSS_CLASS = "Palette-Library-Search";
    /**
     * MessageFormat turns the doubled quotes into literal single quotes, so the term "http"
     * renders as Search Exchange for 'http'.
     */
    public static final String LIBRARY_SEARCH_LINK_TEXT = "<a>Search Exchange for ''{0}''</a>";

    private Composite linkComposite;
    private Link librarySearchLink;
    private String searchTerm;
    
    /**
     * A zero size hint collapses the row in the grid layout; making it invisible alone would still
     * leave its space reserved.
     */
    private final GridDataFactory hiddenGridDataFactory = GridDataFactory.swtDefaults().hint(0, 0);
    private final GridDataFactory showingGridDataFactory = GridDataFactory.fillDefaults();
    private final GridDataFactory showingLinkGridDataFactory = GridDataFactory.fillDefaults().grab(true, false);

    public SearchInLibraryLink(Composite paletteComposite) {
        createControls(paletteComposite);
    }

    protected Composite createControls(Composite parentComposite) {
        linkComposite = new Composite(parentComposite, SWT.NONE);
        ThemeUtils.setCssClass(linkComposite, PALETTE_LIBRARY_SEARCH_CSS_CLASS);

        // Two unequal columns: the fixed-width icon on the left, the link on the right.
        GridLayoutFactory.swtDefaults().spacing(3, 5).margins(15, 5).numColumns(2).equalWidth(false).applyTo(linkComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(linkComposite);

        Label iconLabel = new Label(linkComposite, SWT.CENTER);
        iconLabel.setImage(TemplatesImages.TEMPLATES_IMAGE);
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(22, -1).indent(2, 0).applyTo(iconLabel);

        librarySearchLink = new Link(linkComposite, SWT.NONE);
        // Collapses the row at creation, so nothing shows until show is called.
        hide();
        librarySearchLink.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Reads the field when the link is clicked, so it searches for the term from the
                // last updateText call.
                OpenLibraryCommand.search(searchTerm).blockOnOpen(false).execute();
            }

        });
        
        return linkComposite;
    }
    
    
    /**
     * Keeps the term for the click handler and re-renders the link label from the template.
     */
    public void updateText(String searchTerm) {
        this.searchTerm = searchTerm;
        librarySearchLink.setText(MessageFormat.format(LIBRARY_SEARCH_LINK_TEXT, searchTerm));
    }

    public void show(String searchTerm) {
        linkComposite.setVisible(true);
        showingGridDataFactory.applyTo(linkComposite);
        // Gives the link a width hint sized to the term's length so the label fits; searchTerm
        // must be non-null here.
        showingLinkGridDataFactory.hint(WidgetUtils.getHintForControl(librarySearchLink, searchTerm.length()).x, -1).applyTo(librarySearchLink);
        updateText(searchTerm);
    }

    public void hide() {
        // Applies the collapsed layout data before hiding, so the row gives up its space as well
        // as disappearing.
        hiddenGridDataFactory.applyTo(linkComposite);
        linkComposite.setVisible(false);
    }


    /**
     * @return whether the search link composite is currently visible
     */
    public boolean isVisible() {
        return linkComposite.isVisible();
    }
}
