/*
 * Shows, in an Eclipse view, the connections of the Mule configuration open in the active message
 * flow editor, and keeps that tree in step with the editor. The constructor subscribes through
 * eventBusHelper to theme, jar-added, jar-removed and config-save events, and each of these calls
 * updateFromCurrentEditor. createPartControl then registers the view itself for editor-part and
 * project change events, builds the tree viewer and seeds it from any flow editor already open.
 * When a different flow editor becomes current, the view points ConnectivityTestingManager at that
 * editor's project and observes its model root, so update() refreshes the tree. dispose releases
 * the registrations and clears the editor and decorator fields.
 */
package org.mule.tooling.connectivitytesting.views;

import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;
import org.mule.tooling.connectivitytesting.views.model.ConnectivityTestingManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.StudioDesignContextRunner;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IEditorPartChangedListener;
import org.mule.tooling.core.event.IClasspathEventListener;
import org.mule.tooling.core.event.IMuleConfigSaveListener;
import org.mule.tooling.core.event.IMuleProjectChangedListener;
import org.mule.tooling.core.event.IThemeChangedListener;
import org.mule.tooling.core.m2.dependency.MavenDependency;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editor.IMessageFlowEditorListener;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.project.MuleExtension;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class ConnectivityTestingView extends ViewPart implements IEditorPartChangedListener, IMuleProjectChangedListener, Observer {

    public static final String VIEW_NAME = "Connections Explorer";
    public static final String ID = "org.mule.tooling.connectivitytesting.views.ConnectivityTestingView";
    private TreeViewer treeViewer;
    private ConnectionsViewer connectionsTreeViewer;
    private IMessageFlowEditorListener messageFlowEditorListener;
    private MuleConfigurationDecorator muleConfigurationDecorator;
    private MessageFlowEditor currentEditor;
    private EventBusHelper eventBusHelper = new EventBusHelper();

    /**
     * The constructor.
     */
    public ConnectivityTestingView() {
        // These subscriptions are made once per view instance and are all released together by
        // eventBusHelper.unregister() in cleanListeners.
        initListeners();
    }

    private void initListeners() {
        // For every listener implement required (~onEvent) method
        // implement processing inside
        // unregister listeners inside cleanListeners();

        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_THEME_CHANGED, new IThemeChangedListener() {
            @Override
            public void onThemeChanged() {
                ConnectivityTestingView.this.updateFromCurrentEditor();
            }
        });
        // ClasspathListener leaves every classpath callback empty, so this subscriber reacts only
        // to jar additions and ignores extension and API removals.
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_JAR_ADDED, new ClasspathListener() {
            @Override
            public void onJarAddedToClasspath(File file, IMuleProject muleProject) {
                ConnectivityTestingView.this.updateFromCurrentEditor();
            }
        });
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_JAR_REMOVED, new ClasspathListener() {
            @Override
            public void onJarRemovedFromClasspath(File file, IMuleProject muleProject) {
                ConnectivityTestingView.this.updateFromCurrentEditor();
            }
        });
        eventBusHelper.registerListener(MuleCorePlugin.getEventBus(), CoreEventTypes.ON_CONFIG_SAVE, new IMuleConfigSaveListener() {
            @Override
            public void muleConfigurationSaved(IMuleProject muleProject, MuleConfiguration muleConfiguration) {
                ConnectivityTestingView.this.updateFromCurrentEditor();
            }
        });
    }


    /**
     * This is a callback that will allow us to create the viewer and
     * initialize it.
     */
    public void createPartControl(Composite parent) {
        // These two registrations go straight to the bus with the view as listener, so
        // cleanListeners removes them one by one, apart from the helper's bulk unregister.
        MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ON_CURRENT_EDITOR_PART_CHANGED, this);
        MuleCorePlugin.getEventBus().registerListener(CoreEventTypes.ON_MULE_PROJECT_CHANGED, this);
        // The tree viewer has to exist before the observer hookup and before the
        // onCurrentEditorPartChanged call below, because both dereference it.
        this.setConnectionsTreeViewer(new ConnectionsTreeViewer(parent, SWT.NONE, getSite()));
        this.getConnectionsTreeViewer().getNotificator().addObserver(this);

        // Refreshes the view whenever the editor input changes.
        this.messageFlowEditorListener = new IMessageFlowEditorListener() {

            @Override
            public void inputChanged() {
                ConnectivityTestingView.this.updateFromCurrentEditor();
            }
        };

        // If a multi-page flow editor is already open when the view is created, it is handled as a
        // newly activated editor, so the view does not stay empty until the next editor switch.
        MultiPageMessageFlowEditor multiPageMessageFlowEditor = MessageFlowUtils.getMultiPageMessageFlowEditor();
        if (multiPageMessageFlowEditor != null) {
            this.onCurrentEditorPartChanged(multiPageMessageFlowEditor);
        }
        updateFromCurrentEditor();
    }


    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        // Delegates to the SWT control inside the connections viewer, which createPartControl must
        // already have created.
        connectionsTreeViewer.getViewer().getControl().setFocus();
    }

    public IStructuredSelection getSelection() {
        return (IStructuredSelection) this.treeViewer.getSelection();
    }

    public void setConnectionsTreeViewer(ConnectionsTreeViewer connectionsTreeViewer) {
        this.connectionsTreeViewer = connectionsTreeViewer;
    }

    public ConnectionsViewer getConnectionsTreeViewer() {
        return connectionsTreeViewer;
    }


    @Override
    public void dispose() {
        // Listeners are removed first, then clearing the decorator also detaches this view as its
        // observer, and the editor reference is dropped.
        cleanListeners();
        this.setMuleConfigurationDecorator(null);
        this.setCurrentEditor(null);
        super.dispose();
    }

    protected void cleanListeners() {
        MuleCorePlugin.getEventBus().unRegisterListener(CoreEventTypes.ON_CURRENT_EDITOR_PART_CHANGED, this);
        MuleCorePlugin.getEventBus().unRegisterListener(CoreEventTypes.ON_MULE_PROJECT_CHANGED, this);

        eventBusHelper.unregister();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Called by the tree viewer's notificator, by the decorator and by the current editor's
        // model root; every notification refreshes the whole tree and the argument is ignored.
        this.getConnectionsTreeViewer().getViewer().refresh();
    }

    public void setCurrentEditor(MessageFlowEditor currentEditor) {
        this.currentEditor = currentEditor;
    }

    public MessageFlowEditor getCurrentEditor() {
        return currentEditor;
    }

    @Override
    public void onCurrentEditorPartChanged(IEditorPart editor) {

        // A null editor also fails the instanceof test, so closing to no editor or switching to an
        // editor of another kind both show the placeholder composite; currentEditor keeps its old
        // value in that case.
        if (!(editor instanceof MultiPageMessageFlowEditor)) {
            this.getConnectionsTreeViewer().showNoMuleConfigurationSelectedComposite();
            return;
        }
        if (this.getConnectionsTreeViewer() != null) {
            this.getConnectionsTreeViewer().getViewer().getControl().setEnabled(true);
            MessageFlowEditor flowEditor = ((MultiPageMessageFlowEditor) editor).getFlowEditor();
            if (flowEditor != null) {
                // When the same flow editor is activated again, its listener and observer are
                // already attached from the earlier switch, so only a refresh is needed.
                if (flowEditor == this.getCurrentEditor()) {
                    this.getConnectionsTreeViewer().getViewer().refresh();
                    this.getConnectionsTreeViewer().showConnectionsViewer();
                    return;
                } else {
                    setCurrentEditor(flowEditor);

                    // The project is captured in a final local so the callable sees the project of
                    // the editor that was just made current.
                    final IMuleProject muleProjectFromCurrentEditor = this.getCurrentEditor().getMuleProject();
                    // The manager update, the listener attachment and the refresh all run under
                    // the editor's project through runSilentWithMuleProject.
                    StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
                        public Void call() throws Exception {
                            ConnectivityTestingManager.getManager().setMuleProject(muleProjectFromCurrentEditor);
                            ConnectivityTestingView.this.getCurrentEditor().addListener(ConnectivityTestingView.this.messageFlowEditorListener);
                            ConnectivityTestingView.this.getCurrentEditor().getModelRoot().addObserver(ConnectivityTestingView.this);
                            ConnectivityTestingView.this.getConnectionsTreeViewer().getViewer().refresh();
                            ConnectivityTestingView.this.getConnectionsTreeViewer().showConnectionsViewer();
                            return null;
                        }
                    }, muleProjectFromCurrentEditor);
                }
            } else {
                this.getConnectionsTreeViewer().showNoMuleConfigurationSelectedComposite();
            }
        }

    }

    @Override
    public void onCurrentEditorClosed() {
        // The project comes from the global design context and not from the closed editor; with no
        // project, the placeholder is shown instead of the tree.
        final IMuleProject muleProjectFromCurrentEditor = MuleCorePlugin.getDesignContext().getMuleProject();
        StudioDesignContextRunner.runSilentWithMuleProject(new Callable<Void>() {
            public Void call() throws Exception {
                if (muleProjectFromCurrentEditor == null) {
                    ConnectivityTestingView.this.getConnectionsTreeViewer().showNoMuleConfigurationSelectedComposite();
                } else {
                    ConnectivityTestingView.this.getConnectionsTreeViewer().getViewer().getControl().setEnabled(true);
                }
                ConnectivityTestingView.this.getConnectionsTreeViewer().getViewer().refresh();
                return null;
            }
        }, muleProjectFromCurrentEditor);
        // Clearing currentEditor makes a later reopening of the same editor take the full
        // registration branch in onCurrentEditorPartChanged rather than the refresh-only branch.
        this.setMuleConfigurationDecorator(null);
        this.setCurrentEditor(null);
    }

    public MuleConfigurationDecorator getMuleConfigurationDecorator() {
        return muleConfigurationDecorator;
    }

    /**
     * Moves this view's observer registration from the old decorator to the new one; null is
     * allowed on either side.
     */
    public void setMuleConfigurationDecorator(MuleConfigurationDecorator muleConfigurationDecorator) {
        if (this.getMuleConfigurationDecorator() != null)
            this.getMuleConfigurationDecorator().deleteObserver(this);
        this.muleConfigurationDecorator = muleConfigurationDecorator;
        if (this.getMuleConfigurationDecorator() != null)
            this.getMuleConfigurationDecorator().addObserver(this);
    }

    /**
     * Reads the editor from the active page, not the currentEditor field, and binds its model root
     * as the decorator; without a flow editor the decorator stays null.
     */
    protected void updateFromCurrentEditor() {
        this.setMuleConfigurationDecorator(null);
        MessageFlowEditor currentEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        if (currentEditor != null) {
            this.setMuleConfigurationDecorator(currentEditor.getModelRoot());
        }
        // The refresh is queued with asyncExec so it runs later on the UI thread; it checks the
        // decorator again at that point and does nothing when none is bound.
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                if (ConnectivityTestingView.this.getMuleConfigurationDecorator() != null) {

                    ConnectivityTestingView.this.getConnectionsTreeViewer().getViewer().refresh();

                }
            }
        });
    }

    @Override
    public void onMuleProjectChanged(IMuleProject muleProject) {
        // For a project named orders the title becomes "Connections Explorer (orders)"; a null
        // project leaves the current title unchanged.
        if (muleProject != null) {
            String name = muleProject.getJavaProject().getProject().getName();
            this.setPartName(VIEW_NAME + " (" + name + ")");
        }
    }

    /**
     * The jar events reach their listeners as classpath events; each listener above overrides the one
     * it handles.
     */
    private abstract static class ClasspathListener implements IClasspathEventListener {
        @Override
        public void onJarAddedToClasspath(File file, IMuleProject muleProject) {
        }

        @Override
        public void onJarRemovedFromClasspath(File file, IMuleProject muleProject) {
        }

        @Override
        public void onExtensionRemovedFromClasspath(MuleExtension extension, IMuleProject muleProject) {
        }

        @Override
        public void onApiRemovedFromClasspath(MavenDependency mavenDependency, IMuleProject muleProject) {
        }
    }
}
