/*
 * A field editor that lays out one RequirementRow per requirement from the helper in a four-column
 * grid and validates every row on a fixed pool of three threads. Validation runs once the rows are
 * built, again after any requirement manager returns a dependency, and whenever the core event bus
 * reports a jar added to or removed from the classpath. The pool is shut down when the page is
 * disposed, and the event listeners are unregistered when the row composite is disposed. loadFrom
 * only records the node, which rows later pass to their managers; saving, enabling and
 * property-change methods do nothing.
 */
package org.mule.tooling.ui.modules.core.widgets.editors.requirement;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.editors.BaseAbstractFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.RequirementsHelper;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class RequirementsEditor extends BaseAbstractFieldEditor implements IClasspathEventListener {

    private AttributesPropertyPage page;
    private final Composite parentGroup;
    private final Control control;
    /**
     * Rows are kept in requirement order so validateRows can reach each one.
     */
    private final List<RequirementRow> requirementRows = Lists.newArrayList();
    private EventBusHelper eventBusHelper;
    private IMessageFlowNode node;
    private ExecutorService executorService;
    private static final int THREADS_FOR_VALIDATING_ROWS = 3;

    public RequirementsEditor(AttributesPropertyPage page, AttributeContext context, RequirementsHelper helper, final Composite parentGroup) {
        super(helper);
        this.page = page;
        this.parentGroup = parentGroup;
        // The pool must exist before createControl runs, because that method already submits the
        // first validations.
        this.executorService = Executors.newFixedThreadPool(THREADS_FOR_VALIDATING_ROWS, new ThreadFactoryBuilder().build());
        this.control = createControl(parentGroup, context);

        eventBusHelper = new EventBusHelper();
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_JAR_ADDED, this);
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_JAR_REMOVED, this);
        // Shutting down stops new validations but lets queued ones finish; their callbacks then
        // skip disposed widgets.
        this.page.addDisposeListener(e -> {
            executorService.shutdown();
        });
    }

    protected Control createControl(final Composite parentGroup, final AttributeContext context) {

        final Composite reqRowsComposite = new Composite(parentGroup, SWT.NONE);
        reqRowsComposite.addDisposeListener(e -> {
            // The listener is unregistered here rather than in the page dispose listener; the
            // lambda reads the field when it runs, so it sees the helper assigned later in the
            // constructor.
            eventBusHelper.unregister();
        });

        Point defaultSpacing = LayoutConstants.getSpacing();
        // Four columns match the four controls each RequirementRow adds; the zero vertical spacing
        // packs the rows tightly.
        GridLayoutFactory.fillDefaults().numColumns(4).spacing(defaultSpacing.x, 0).applyTo(reqRowsComposite);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(reqRowsComposite);

        final Collection<Requirement> requirements = ((RequirementsHelper) getHelper()).getRequirements();
        final IMuleProject project = context.getProject();
        for (Requirement requirement : requirements) {
            requirementRows.add(new RequirementRow(reqRowsComposite, requirement, project, this));
        }

        // The first validation starts as soon as the rows exist, before loadFrom has supplied a
        // node.
        validateRows();
        return reqRowsComposite;
    }

    /**
     * Returns at once; each row's result is applied later by its own callback.
     */
    public void validateRows() {
        for (RequirementRow row : requirementRows) {
            row.validate(executorService);
        }
    }

    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        // Only stored so getNode can hand it to requirement managers; the properties are ignored.
        this.node = node;
    }

    public IMessageFlowNode getNode() {
        return node;
    }

    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {

    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public void removePropertChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public Control getControl() {
        return control;
    }

    @Override
    public boolean isEnabled() {
        // The editor always reports itself as enabled, and setEnabled below has no effect.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setParentPage(AttributesPropertyPage attributesPropertyPage) {

    }

    @Override
    public AttributesPropertyPage getParentPage() {
        return page;
    }

    @Override
    public Control getContentControl() {
        return control;
    }

    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visit(this);

    }

    public Composite getParent() {
        return parentGroup;
    }

    /**
     * Any jar change, in any project, revalidates every row, since the event's file and project
     * are not checked.
     */
    public void onJarAddedToClasspath(File file, IMuleProject muleProject) {
        validateRows();
    }

    public void onJarRemovedFromClasspath(File file, IMuleProject muleProject) {
        validateRows();
    }

    /**
     * Only jar added and removed events are registered, so extension and API removals do not
     * trigger validation.
     */
    public void onExtensionRemovedFromClasspath(MuleExtension removedExtension, IMuleProject muleProject) {

    }

    public void onApiRemovedFromClasspath(MavenDependency removedExtension, IMuleProject muleProject) {

    }
}
