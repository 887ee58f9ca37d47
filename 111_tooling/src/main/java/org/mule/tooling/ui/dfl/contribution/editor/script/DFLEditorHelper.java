/*
 * Static factory for embedded DataWeave editors. Each call wraps the editor in its own Composite,
 * creates a fresh resource URI, registers a DataSense context under that URI, and configures the
 * builder with markers, one-liner mode, error manager, project, DataSense provider and event bus.
 * A dispose listener on the viewer control removes everything tied to that URI: the DataSense
 * context, the language service entry and the error manager's contents. DFLEditorConfiguration
 * carries the display options, which default to markers shown and a multi-line editor.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import com.google.inject.Injector;

import java.util.Optional;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorFactory;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorModelAccess;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.datasense.DataSenseHolder;
import org.mule.tooling.dfl.ui.datasense.IDataSenseProvider;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditorBuilder;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditorResourceProvider;
import org.mule.tooling.dfl.ui.ls.DataWeaveLanguageService;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.utils.eventbus.EventBus;

public final class DFLEditorHelper {


    /**
     * Only the static methods are meant to be used; the constructor is private.
     */
    private DFLEditorHelper() {
    }

    /**
     * Convenience overload: the project and event bus come from the context, and the default
     * configuration shows markers on a multi-line editor.
     */
    public static DFLEmbeddedEditor createEditor(Composite parent,
                                                 String content,
                                                 IDataSenseProvider dataSenseProvider,
                                                 EditorContext context,
                                                 ErrorManager<Document, Issue> errorManager) throws CoreException {
        IMuleProject project = context.getProject();
        EventBus eventBus = context.getEventBus();
        return createEditor(parent, content, dataSenseProvider, errorManager, project, eventBus, new DFLEditorConfiguration());
    }

    public static DFLEmbeddedEditor createEditor(Composite parent,
                                                 String content,
                                                 IDataSenseProvider dataSenseProvider,
                                                 ErrorManager<Document, Issue> errorManager,
                                                 IMuleProject project,
                                                 EventBus eventBus,
                                                 DFLEditorConfiguration editorConfiguration) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(container);

        // Looks up the Guice injector registered for the DFL language; the resource provider and
        // editor factory both come from it.
        final Injector injector =
                DFLExtendedActivator.getInstance().getInjector("org.mule.tooling.dfl.DFL");
        final DFLEmbeddedEditorResourceProvider resourceProvider =
                injector.getInstance(DFLEmbeddedEditorResourceProvider.class);


        // Each editor gets a new URI, which is set on the resource provider before the builder is
        // created from it. The URI string is also the key for the DataSense context and the
        // language service entry.
        final URI uri = resourceProvider.createURI();
        resourceProvider.setUri(uri);

        // The DataSense context is registered under the URI string here and removed again in the
        // dispose listener.
        DataSenseHolder.setContext(uri.toString(), dataSenseProvider, project);
        final EmbeddedEditorFactory factory = injector.getInstance(EmbeddedEditorFactory.class);
        // The cast assumes the injected factory returns a DFLEmbeddedEditorBuilder.
        DFLEmbeddedEditorBuilder builder = (DFLEmbeddedEditorBuilder) factory.newEditor(resourceProvider);
        // Line numbers and error and warning annotations are enabled only when showMarker is true.
        if (editorConfiguration.isShowMarker()) {
            builder.showLineNumbers();
            builder.showErrorAndWarningAnnotations();
        }

        // A null error manager is allowed; it becomes an empty Optional, and the cleanup on
        // dispose is skipped.
        Optional<ErrorManager<Document, Issue>> errorMananger = Optional.ofNullable(errorManager);
        builder.oneLiner(editorConfiguration.isOneLiner());
        builder.setErrorManager(errorMananger);
        builder.setMuleProject(project);
        builder.setDataSenseProvider(dataSenseProvider);
        builder.setEventBus(eventBus);
        final DFLEmbeddedEditor editor = builder.withParent(container);
        // Empty prefix and suffix are passed, so the whole content is the editable text.
        EmbeddedEditorModelAccess editorModelAccess = editor.createPartialEditor("", content, "", false);
        editor.setEditorModelAccess(editorModelAccess);
        editor.getViewer().getControl().addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                DataSenseHolder.removeContext(uri.toString());
                // getInstance may return null for the project, and ofNullable skips the close in
                // that case.
                java.util.Optional.ofNullable(DataWeaveLanguageService.getInstance(project)).ifPresent(it -> it.close(uri.toString()));
                errorMananger.ifPresent(manager -> {
                    manager.clearListeners();
                    manager.clear();
                });
            }
        });
        return editor;
    }

    /**
     * Options for createEditor: showMarker defaults to true and oneLiner to false.
     */
    public static class DFLEditorConfiguration {

        private boolean showMarker = true;
        private boolean oneLiner = false;

        public DFLEditorConfiguration() {

        }

        public boolean isShowMarker() {
            return showMarker;
        }

        public boolean isOneLiner() {
            return oneLiner;
        }

        /**
         * The setters return this, so they chain, for example new
         * DFLEditorConfiguration().oneLiner(true).withShowMarker(false).
         */
        public DFLEditorConfiguration oneLiner(boolean onLiner) {
            oneLiner = onLiner;
            return this;
        }

        public DFLEditorConfiguration withShowMarker(boolean showMarker) {
            this.showMarker = showMarker;
            return this;
        }
    }
}
