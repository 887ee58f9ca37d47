/*
 * Presenter for the typed editor that fills the Type column from a TypesManager. The column text
 * is each element's type label, and editing uses a read-only combo whose entries follow the order
 * of manager.getTypes(). The chosen index is mapped back to that list and stored on the element,
 * and then a MODIFY notice goes out.
 */
package org.mule.tooling.ui.widgets.treetable;

import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TypedTreeEditorPresenter <T extends TypedTreeEditor,Y> extends TreeTableEditorPresenter<T>{

	private TypesManager<Y> manager;
	
	public TypedTreeEditorPresenter(TypesManager<Y> manager ) {
		this.manager = manager;
	}

	
    @Override
	protected void setColumsEditingSupport(T editor, final TreeViewer treeViewer) {
    	super.setColumsEditingSupport(editor, treeViewer);
    	editor.getTypeColumn().setLabelProvider(new TypeElementNameLabelProvider());
    	editor.getTypeColumn().setEditingSupport(new TypeElementEditingSupport(treeViewer));
	}

    @Override
    protected TreeTableElement createElementToAdd(String name) {
    	// New rows start with the first type in the manager's list, so that list must not be empty
    	// when an element is added.
    	return new TypedTableElement<Y>(new QName(name), manager.getTypes().get(0));
    }
    
	public class TypeElementEditingSupport extends EditingSupport {
		  
	     public TypeElementEditingSupport(ColumnViewer viewer) {
	       super(viewer);
	     }

		@Override
		protected CellEditor getCellEditor(Object element) {
			List<ContentType<Y>> types = manager.getTypes();
			// Labels are built in list order, so a combo index matches the index used in getValue
			// and setValue.
			String[] labels = new String[types.size()];
			for (int i = 0; i < types.size(); i++) {
				labels[i] = types.get(i).getLabel();
			}
			ComboBoxCellEditor editor = new ComboBoxCellEditor((Composite)getViewer().getControl(), labels,SWT.BORDER | SWT.READ_ONLY);
			editor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
			return editor;
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			TypedTableElement<?> e = (TypedTableElement<?>)element;
			ContentType<?> type = e.getType();
			
			List<?> types = manager.getTypes();
			// The combo selection is the type's position in the manager's list; indexOf gives -1
			// if the element's type is not in it.
			return types.indexOf(type);
		}

		@Override
		protected void setValue(Object element, Object value) {
			
			 Integer idx = (Integer)value;
			 TypedTableElement<Y> typedTableElement = (TypedTableElement<Y>)element;
		     List<ContentType<Y>> types = manager.getTypes();
			 // For example, picking the third label gives index 2, which sets types.get(2) as the
			 // element's type.
			 updateTypedTableElement(typedTableElement, types.get(idx));
			 
			 // Only this row is refreshed, and then listeners are told the content changed.
			 getViewer().update(typedTableElement, null);
			 TypedTreeEditorPresenter.this.notify(EditorActions.MODIFY);
		}
	 } 


		public class TypeElementNameLabelProvider extends ColumnLabelProvider{
	
			@Override
			public String getText(Object element) {
				TypedTableElement<?> e = (TypedTableElement<?>)element;
				return e.getType().getLabel();
			}
		}


		public TypesManager<Y> getManager() {
			return manager;
		}

		/**
		 * Subclasses can override this to do more when a type is picked.
		 */
		protected void updateTypedTableElement(
				TypedTableElement<Y> typedTableElement, ContentType<Y> contentType) {
			typedTableElement.setType(contentType);
		}

 }
