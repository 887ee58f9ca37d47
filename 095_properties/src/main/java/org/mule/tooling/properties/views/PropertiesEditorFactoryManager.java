/*
 * Picks the properties editor for a given element. At construction it gathers editors contributed
 * through the extension registry, each with an integer priority. It then adds four built-in
 * editors at priorities near Integer.MAX_VALUE and sorts all of them by ascending priority.
 * getFactoryFor walks that order and returns the first editor whose handles accepts the element,
 * so the lower number wins and contributed editors with ordinary priorities are asked before the
 * built-ins. One shared instance is created when the class loads, and a shared read-only editor is
 * offered separately.
 */
package org.mule.tooling.properties.views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.properties.editor.CommentElementPropertiesEditor;
import org.mule.tooling.properties.editor.EntityEditPartPropertiesEditor;
import org.mule.tooling.properties.editor.IPropertiesEditor;
import org.mule.tooling.properties.editor.ReadOnlyElementPropertiesEditor;
import org.mule.tooling.properties.editor.SplitterEditPartPropertiesEditor;
import org.mule.tooling.properties.editor.UnknownElementPropertiesEditor;

public class PropertiesEditorFactoryManager {

    /**
     * Pairs an editor with the number that fixes its place in the search order.
     */
    private static class PriorityPropertiesEditor implements Comparable<PriorityPropertiesEditor> {

        private IPropertiesEditor<?> editor;

        private int priority;


        public PriorityPropertiesEditor(IPropertiesEditor<?> editor, int priority) {
            this.editor = editor;
            this.priority = priority;
        }


        public IPropertiesEditor<?> getEditor() {
            return this.editor;
        }


        public int getPriority() {
            return this.priority;
        }


        @Override
        public int compareTo(PriorityPropertiesEditor o) {
            // Integer.compareTo avoids the overflow that subtraction would hit with priorities
            // near Integer.MAX_VALUE, such as MAX_VALUE minus a negative value.
            Integer value = this.getPriority();
            return value.compareTo(o.getPriority());
        }

    }


    /**
     * Built eagerly when the class loads, reading the registry once; the public constructor still
     * lets callers build instances that read it again.
     */
    private static PropertiesEditorFactoryManager manager = new PropertiesEditorFactoryManager();

    private static final ReadOnlyElementPropertiesEditor<EntityEditPart<? extends MessageFlowNode>> READ_ONLY_PROPERTIES_EDITOR =
            new ReadOnlyElementPropertiesEditor<EntityEditPart<? extends MessageFlowNode>>();

    /**
     * The built-ins sort last; among the four added, the unknown-element editor (MAX-5) is asked
     * first, then comment (MAX-4), splitter (MAX-2) and entity (MAX).
     */
    private static final int ENTITY_PRIORITY = Integer.MAX_VALUE;

    private static final int PATTERN_PRIORITY = Integer.MAX_VALUE - 1;

    private static final int SPLITTER_PRIORITY = Integer.MAX_VALUE - 2;

    private static final int FLOW_PRIORITY = Integer.MAX_VALUE - 3;

    private static final int COMMENT_PRIORITY = Integer.MAX_VALUE - 4;

    private static final int UNKNOWN_PRIORITY = Integer.MAX_VALUE - 5;

    private List<PriorityPropertiesEditor> editors;

    public static PropertiesEditorFactoryManager getDefault(){
        return manager;
    }

    public PropertiesEditorFactoryManager(){
        init();
    }

    @SuppressWarnings("unchecked")
	public static <T> IPropertiesEditor<T> getReadOnlylementPropertiesEditor() {
        return (IPropertiesEditor<T>) READ_ONLY_PROPERTIES_EDITOR;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	private void init(){
        this.editors = new ArrayList<PriorityPropertiesEditor>();
        // Each contribution names a class to instantiate and a priority attribute.
        IConfigurationElement[] configurationElementsFor = Platform.getExtensionRegistry().getConfigurationElementsFor("org.mule.tooling.properties.editparteditor");
        for (IConfigurationElement element : configurationElementsFor) {
            try {
                // A CoreException skips only this contribution after printing it; the priority
                // attribute must be an int string, because parseInt failures are not caught here.
                IPropertiesEditor<?> editor = (IPropertiesEditor<?>) element.createExecutableExtension("class");
                String attribute = element.getAttribute("priority");
                PriorityPropertiesEditor priorityPropertiesEditor = new PriorityPropertiesEditor(editor, Integer.parseInt(attribute));
                this.editors.add(priorityPropertiesEditor);
            } catch (CoreException e) {
                e.printStackTrace();
            }
        }
        // Default
        this.editors.add(new PriorityPropertiesEditor(new SplitterEditPartPropertiesEditor(), SPLITTER_PRIORITY));
        this.editors.add(new PriorityPropertiesEditor(new EntityEditPartPropertiesEditor(), ENTITY_PRIORITY));
        this.editors.add(new PriorityPropertiesEditor(new UnknownElementPropertiesEditor(), UNKNOWN_PRIORITY));
        this.editors.add(new PriorityPropertiesEditor(new CommentElementPropertiesEditor(), COMMENT_PRIORITY));

        // Ascending and stable, so equal priorities keep their insertion order, with registry
        // contributions ahead of the built-ins.
        Collections.sort(this.editors);


    }


    @SuppressWarnings("unchecked")
    public <T> IPropertiesEditor<T> getFactoryFor(T element) {
        for (PriorityPropertiesEditor factory : this.editors) {
            if (factory.getEditor().handles(element)){
                return (IPropertiesEditor<T>) factory.getEditor();
            }
        }

        return null;
    }
}
