/*
 * Builds a "Help" page for the properties editor that shows a node's name, icon and HTML
 * documentation in an embedded browser. The widgets are built lazily, on the container's first
 * paint, and the node set by loadFrom is read at that point. If loadFrom runs after the content
 * exists, it adds a further title and browser to the scrolled area. Clicking a link in the
 * documentation opens it in the external workbench browser, cancels the in-place navigation and
 * records an analytics event. The page accepts every node and saves no properties.
 */
package org.mule.tooling.ui.modules.core.contextualhelp;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.browser.BrowserProxy;
import org.mule.tooling.browser.IBrowser;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.module.CustomPageComposite;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.widgets.IMessageLogger;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class ContextHelpCustomPage implements ICustomPage {

    /**
     * Static, so every instance reports the same position, 100, through getPosition.
     */
    private static int pagePosition = 100;
    private CustomPageComposite container;
    /**
     * Stays null until the first paint, so it also works as the flag that the content has been
     * built.
     */
    private ScrolledComposite scrolledComposite;
    /**
     * Set by loadFrom. It must be non-null before the first paint, because
     * createDocumentationComponent reads its definition.
     */
    private IMessageFlowNode node;
    private Composite wrapperContainer;

    @Override
    public CustomPageComposite createControl(Composite parent) {
        container = new CustomPageComposite(parent, SWT.NONE);
        ThemeUtils.setCssId(container, "helpPageContainer");
        // The widgets are deferred to paint time. The null check on scrolledComposite makes
        // createContent run only on the first paint.
        container.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent e) {
                if (scrolledComposite == null) {
                    createContent();
                }
            }
        });

        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(container);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
        container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        // INHERIT_FORCE makes the child widgets take the white background set just above.
        container.setBackgroundMode(SWT.INHERIT_FORCE);
        return container;
    }

    /**
     * Nests a margin composite, a scrolled composite with both scroll bars, and a wrapper
     * composite, which is the scrolled content. It fills the wrapper with the documentation, then
     * lays out the whole tree so the new widgets get sizes.
     */
    private void createContent() {
        Composite containerGroup = new Composite(container, SWT.WRAP);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(containerGroup);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(containerGroup);
        scrolledComposite = new ScrolledComposite(containerGroup, SWT.V_SCROLL | SWT.H_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(scrolledComposite);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);
        wrapperContainer = new Composite(scrolledComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(wrapperContainer);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapperContainer);
        wrapperContainer.setBackgroundMode(SWT.INHERIT_FORCE);
        scrolledComposite.setContent(wrapperContainer);
        // Each resize recomputes the scroll minimum, so the vertical bar follows the wrapper's
        // preferred height.
        scrolledComposite.addListener(SWT.Resize, event -> relayout(scrolledComposite, wrapperContainer));
        createDocumentationComponent(wrapperContainer);
        container.layout(true, true);
    }

    /**
     * Sets only a minimum height; the width is left as SWT.DEFAULT and the content expands
     * horizontally. For example, a wrapper whose preferred height is 400 gets a minimum of 450,
     * with 50 pixels of slack.
     */
    private void relayout(ScrolledComposite scrolledComposite, Composite contributed) {
        Point contributedCompositeSize = contributed.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrolledComposite.setMinSize(SWT.DEFAULT, contributedCompositeSize.y + 50);
        scrolledComposite.layout(true, true);
    }

    /**
     * Adds a bold header label with the definition's name and the icon looked up by definition id.
     * It then adds a browser, filled with HTML from HelpHtmlCreator, that grabs the remaining
     * space.
     */
    private void createDocumentationComponent(Composite parent) {
        CLabel elementTitleLabel = new CLabel(parent, SWT.NONE);
        String name = node.getDefinition().getName();
        elementTitleLabel.setText(name);
        Font headerFont = JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT);
        elementTitleLabel.setFont(headerFont);
        String id = node.getDefinition().getId();
        Image elementIcon = ImagesManager.getInstance().getImage(id);
        elementTitleLabel.setImage(elementIcon);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(elementTitleLabel);
        IBrowser documentationComponentBrowser = BrowserProxy.createBrowser(parent);
        documentationComponentBrowser.addLocationListener(new LocationListener() {
            @Override
            public void changing(LocationEvent event) {
                String location = event.location;
                try {
                    // about:blank and data:text locations are the browser's own content loaded
                    // through setText, so they are allowed. Any other location is opened
                    // externally and then cancelled with doit=false.
                    if (!location.equals("about:blank") && !location.startsWith("data:text")) {
                        PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(location));
                        // The analytics record takes alternating key/value strings: the node
                        // definition id and the opened link.
                        AnalyticsRecordsFactory.single(Events.OPEN_DOCUMENTATION_LINK,
                                new String[]{"nodeDefinitionId", id,
                                        "openedLink", location}).track();
                        event.doit = false;
                    }
                } catch (PartInitException | MalformedURLException e) {
                    // When opening fails, doit is never cleared, so the embedded browser goes on
                    // to navigate to the location itself.
                    MuleCorePlugin.logError("Unable to open url " + location, e);
                }
            }

            @Override
            public void changed(LocationEvent event) {
            }
        });

        documentationComponentBrowser.setText(new HelpHtmlCreator(node.getDefinition(), DocumentationProviderExtensionManager.INSTANCE).getHelpHtml());
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(documentationComponentBrowser.getComposite());
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        this.node = node;
        if (wrapperContainer != null) {
            createDocumentationComponent(wrapperContainer);
        }
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // Note this custom page is a pure documentation component. Nothing properties to save.
    }

    @Override
    public String getTitle() {
        return "Help";
    }

    @Override
    public String getDescription() {
        return "Contextual Help Documentation";
    }

    @Override
    public boolean accepts(IMessageFlowNode node) {
        // Every node gets a help page, because the page only displays definition data.
        return true;
    }

    @Override
    public void setMessageLogger(IMessageLogger messageLogger) {}

    @Override
    public Integer getPosition() {
        return pagePosition;
    }

}
