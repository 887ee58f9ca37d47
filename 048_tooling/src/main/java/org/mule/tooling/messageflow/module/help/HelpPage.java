/*
 * Provides a "Help" custom page for a message-flow node. createControl stacks a progress bar and
 * an embedded browser, and loadFrom points the browser at the URL that HelpManager holds for the
 * node's type. The progress bar stays on top until loading completes; then page chrome is stripped
 * and the browser is shown. createControl must run before loadFrom or showUrl, since both use the
 * browser it creates.
 */
package org.mule.tooling.messageflow.module.help;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.model.IMuleProjectAware;
import org.mule.tooling.messageflow.module.CustomPageComposite;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.widgets.IMessageLogger;

public class HelpPage implements ICustomPage, IMuleProjectAware {

    private Browser helpBrowser;
    private IMuleProject muleProject;

    @Override
    public CustomPageComposite createControl(final Composite parent) {
        final CustomPageComposite result = new CustomPageComposite(parent, SWT.NONE);
        final StackLayout stackLayout = new StackLayout();
        stackLayout.marginWidth = 10;
        result.setLayout(stackLayout);

        final ProgressBar loading = new ProgressBar(result, SWT.NONE);
        loading.setToolTipText("Loading help");

        helpBrowser = new Browser(result, SWT.NONE);
        helpBrowser.setJavascriptEnabled(true);

        helpBrowser.addProgressListener(new ProgressListener() {

            public void completed(ProgressEvent event) {
                cleanupDocumentation();

                stackLayout.topControl = helpBrowser;
                result.layout();
            }

            public void changed(ProgressEvent event) {
                loading.setSelection(event.current);
            }

            protected void cleanupDocumentation() {
                // Removes the header, left sidebar and navigation elements by id, so only the
                // documentation body remains in the page area.
                helpBrowser.execute("var element = document.getElementById(\"header\");\n" + "element.parentNode.removeChild(element);");
                helpBrowser.execute("var element = document.getElementById(\"atb-leftSidebar\");\n" + "element.parentNode.removeChild(element);");
                helpBrowser.execute("var element = document.getElementById(\"atb-navigation\");\n" + "element.parentNode.removeChild(element);");
            }
        });

        // Until the first load completes, the progress bar is shown instead of an empty browser.
        stackLayout.topControl = loading;
        result.layout();

        return result;
    }

    public void showUrl(String url) {
        helpBrowser.setUrl(url);
    }

    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        showUrl(getUrl(node));
    }

    public String getUrl(IMessageFlowNode node) {
        String type = node.getType();
        // A node without a type has no help entry, so null is returned without querying the map.
        if (type == null) return null;

        return HelpManager.get().getUrl(type);
    }

    /**
     * Help is read-only, so nothing is written back to the node.
     */
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    }

    public String getTitle() {
        return "Help";
    }

    public String getDescription() {
        return "Shows help description";
    }

    @Override
    public boolean accepts(IMessageFlowNode node) {
        // The page is offered only for nodes whose type maps to a non-empty URL, which also rules
        // out a null type and any type with no registered contribution.
        return !StringUtils.isEmpty(getUrl(node));

    }

    @Override
    public void setMuleProject(IMuleProject muleProject) {
        this.muleProject = muleProject;
    }

    public IMuleProject getMuleProject() {
        return muleProject;
    }

    @Override
    public void setMessageLogger(IMessageLogger messageLogger) {}

}
