/*
 * Shows a type-chooser dialog whose tree lists only connector-related categories and their node
 * definitions. It builds on GlobalTypeChooser and adds one more filter to the type tree. A
 * category passes when its id is one of four category strings. A node definition passes when its
 * category id is one of those same four. Everything else is hidden, and the tree is collapsed
 * afterwards.
 */
package org.mule.tooling.connectivitytesting.dialogs;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.dialog.GlobalTypeChooser;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class ConnectorTypeChooserDialog extends GlobalTypeChooser {

    /**
     * Fixed, read-only list of node-definition identifiers plus the data-sources category string.
     * Arrays.asList gives a fixed-size list, so add or remove calls on it throw.
     */
    public static final List<String> WHITE_LIST_NODE_DEFINITIONS = Arrays.asList("http://www.garletia.org/schema/mule/ee/jdbc/connector", "http://www.garletia.org/schema/mule/ee/ftp/connector",
            "http://www.garletia.org/schema/mule/smtp/gmail-connector", "http://www.garletia.org/schema/mule/pop3/connector", "http://www.garletia.org/schema/mule/pop3s/connector", "http://www.garletia.org/schema/mule/imaps/connector", "http://www.garletia.org/schema/mule/sftp/connector",
            "http://www.garletia.org/schema/mule/smtps/connector", Category.DATA_SOURCES.getCategoryString(), "http://www.garletia.org/schema/mule/jdbc/connector", "http://www.garletia.org/schema/mule/ftp/connector",
            "org.mule.tooling.ui.modules.core.global.jdbcConnector", "http://www.garletia.org/schema/mule/imap/connector", "http://www.garletia.org/schema/mule/smtp/connector", "org.mule.tooling.ui.modules.core.global.ftpConnector",
            "org.mule.tooling.ui.modules.core.global.activemq.config", "http://www.garletia.org/schema/mule/jms/connector", "http://www.garletia.org/schema/mule/jms/custom-connector",
            "org.mule.tooling.ui.modules.core.global.mulemq.config", "http://www.garletia.org/schema/mule/jms/weblogic-connector");

    public ConnectorTypeChooserDialog(Shell parentShell, IMuleProject project) {
        super(parentShell, project);
    }

    /**
     * Adds an extra filter to the given tree. Takes effect only when the superclass calls this
     * method on the tree it builds.
     */
    protected void addionalFilters(TreeViewer typesTree) {
        typesTree.addFilter(new ViewerFilter() {

            @Override
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                // Categories are kept for the global, cloud, JMS and data-source connector groups.
                // A rejected category hides all of its children in a JFace tree, so a node can
                // only show under a kept category. A null id would throw here.
                if (element instanceof CategoryDefinition) {
                    CategoryDefinition categoryDefinition = (CategoryDefinition) element;
                    if (categoryDefinition.getId().equals(Category.GLOBAL_CONNECTORS.getCategoryString()) || categoryDefinition.getId().equals(Category.GLOBAL_CLOUD_CONNECTORS.getCategoryString())
                            || categoryDefinition.getId().equals(Category.JMS_CONNECTORS.getCategoryString())
                            || categoryDefinition.getId().equals(Category.DATA_SOURCES.getCategoryString())) {
                        return true;
                    }
                }
                // Node definitions are matched on their category id, not on their own id, so every
                // node in a kept category stays visible.
                if (element instanceof NodeDefinition) {
                    NodeDefinition nodeDefinition = (NodeDefinition) element;
                    if (nodeDefinition.getCategoryId().equals(Category.GLOBAL_CLOUD_CONNECTORS.getCategoryString()) || nodeDefinition.getCategoryId().equals(Category.JMS_CONNECTORS.getCategoryString())
                            || nodeDefinition.getCategoryId().equals(Category.DATA_SOURCES.getCategoryString())
                            || nodeDefinition.getCategoryId().equals(Category.GLOBAL_CONNECTORS.getCategoryString())) {
                        return true;
                    }
                }
                // Any element that is neither a kept category nor a kept node definition is
                // hidden.
                return false;
            }
        });
        // Collapses the tree after the filter is added, so only the kept top-level categories show
        // at first.
        typesTree.collapseAll();
    }
}
