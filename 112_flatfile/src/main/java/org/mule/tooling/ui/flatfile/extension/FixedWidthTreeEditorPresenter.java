/*
 * Shows a tree-table editor for fixed-width field definitions, where each row holds a field name,
 * a content type, a width and a format annotation. The constructor can fill the rows from an
 * existing metadata type: an array is unwrapped to its item type, and each object field becomes a
 * row. Column setup adds a width column edited as text and a format column that puts a "..."
 * button on each tree item. The button opens a formats dialog whose result is written back into
 * the row. Width and format edits notify listeners with MODIFY, and a type change resets that
 * row's formats to the defaults for the new type.
 */
package org.mule.tooling.ui.flatfile.extension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.flatfile.FieldFormatAnnotation;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.flatfile.contribution.FixedWidthTypesManager;
import org.mule.tooling.ui.flatfile.extension.format.FixedWidthFormatsDialog;
import org.mule.tooling.ui.flatfile.extension.types.FixedWidthFormatsHelper;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.TreeTableEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TypesManager;

public class FixedWidthTreeEditorPresenter<T extends FixedWidthTreeEditor,Y> extends TypedTreeEditorPresenter<T,Y> {

    /**
     * Previous values are loaded only after super(manager), because loading reads getManager() and
     * writes getElements().
     */
    public FixedWidthTreeEditorPresenter(TypesManager<Y> manager, IMuleProject muleProject, Optional<MetadataType> maybePreviousMetadata) {
        super(manager);
        if(maybePreviousMetadata.isPresent()){
            loadPreviousValues(maybePreviousMetadata.get());
        }
    }

    /**
     * Unwraps one array level. If the result is not an ObjectType, the current elements are left
     * untouched.
     */
    private void loadPreviousValues(MetadataType previousMetadata) {
        if (previousMetadata instanceof ArrayType) {
            // Only one level is unwrapped, so an array of arrays stays an ArrayType and loads
            // nothing.
            previousMetadata = ((ArrayType) previousMetadata).getType();
        }
        if (previousMetadata instanceof ObjectType) {
            Collection<ObjectFieldType> fields = ((ObjectType) previousMetadata).getFields();
            List<FixedWidthTableElement<?>> newElements = new ArrayList<>(fields.size());
            for (ObjectFieldType field : fields) {
                QName fieldName = field.getKey().getName();
                MetadataType metadataType = field.getValue();
                // The manager passed to the constructor must be a FixedWidthTypesManager, or this
                // cast throws ClassCastException.
                ContentType<MetadataType> contentType = ((FixedWidthTypesManager) getManager()).getTypeFromParameterType(metadataType);
                Optional<FieldFormatAnnotation> maybeFormats = field.getAnnotation(FieldFormatAnnotation.class);
                // A field without a FieldFormatAnnotation gets default format options built from
                // its own metadata type.
                FieldFormatAnnotation formats = maybeFormats.orElseGet(() -> FixedWidthFormatsHelper.buildDefaultFormatOptions(field.getValue()));
                newElements.add(new FixedWidthTableElement<>(fieldName, contentType, formats));
            }
            // Rows are built into a separate list first, so an exception in the loop leaves the
            // existing elements as they were. Otherwise they are replaced all at once.
            getElements().clear();
            getElements().addAll(newElements);
        }
    }

    @Override
    protected TreeTableElement createElementToAdd(String name){
        // A new row takes the manager's first type, so that type list must not be empty or get(0)
        // throws. Its formats are the defaults for the string type.
        return new FixedWidthTableElement<>(new QName(name), (ContentType) getManager().getTypes().get(0), FixedWidthFormatsHelper.buildDefaultFormatOptions(MetadataFactory.STRING_TYPE));
    }

    @Override
    protected void setColumsEditingSupport(T editor,TreeViewer treeViewer){
        // The base columns are configured first, and then the width and format columns are added
        // on top.
        super.setColumsEditingSupport(editor,treeViewer);
        editor.getWidthColumn().setLabelProvider(new TypeElementWidthLabelProvider());
        editor.getWidthColumn().setEditingSupport( new TypeElementWidthEditingSupport(treeViewer));
        editor.getFormatColumn().setLabelProvider(new ColumnLabelProvider() {
            // Maps each tree item to its current button. It is shared by every update call and by
            // the dispose listeners, so a redraw replaces a row's button instead of stacking
            // another one.
            private Map<TreeItem,Button> buttons = new HashMap<>();
            @Override
            public void update(ViewerCell cell) {
                TreeItem item = (TreeItem) cell.getItem();
                // update runs again on each refresh of a row, so the earlier button is disposed
                // first.
                if(buttons.get(item)!=null) buttons.get(item).dispose();
                Button button = new Button((Composite) cell.getViewerRow().getControl(), SWT.NONE);

                button.setText("...");
                // The action is bound to the row element that the item holds when the button is
                // created.
                button.addMouseListener(new FormatAction(treeViewer,(FixedWidthTableElement<Object>) item.getData()));
                buttons.put(item,button);
                // When the tree item is disposed, the button mapped to it at that moment is
                // disposed too.
                item.addDisposeListener(new ItemDisposeListener(buttons,item));
                TreeEditor editor = new TreeEditor(item.getParent());

                // The button is centred in the cell at no less than 25x14 pixels and does not grab
                // the cell's width or height.
                editor.minimumWidth = 25;
                editor.minimumHeight = 14;
                editor.grabVertical = false;
                editor.grabHorizontal = false;
                editor.verticalAlignment = SWT.CENTER;
                editor.horizontalAlignment = SWT.CENTER;
                editor.setEditor(button, item, cell.getColumnIndex());
                editor.layout();
            }
        });
    }

    /**
     * Looks up the button in the shared map when disposal happens, not when the listener is
     * registered, so it disposes whichever button is current.
     */
    private final class ItemDisposeListener implements DisposeListener {
        private final TreeItem item;
        private Map<TreeItem,Button> buttons;

        private ItemDisposeListener(Map<TreeItem,Button> buttons, TreeItem item) {
            this.buttons = buttons;
            this.item = item;
        }

        @Override
        public void widgetDisposed(DisposeEvent e) {
            if(buttons.get(item)!=null) buttons.get(item).dispose();
        }
    }

    private final class FormatAction extends MouseAdapter {

        private TreeViewer treeViewer;
        private FixedWidthTableElement<Object> element;

        public FormatAction(TreeViewer treeViewer, FixedWidthTableElement<Object> element) {
            this.treeViewer = treeViewer;
            this.element = element;
        }

        @Override
        public void mouseUp(MouseEvent e) {
            try{
                // A pending cell edit, such as a width being typed, is applied first so the dialog
                // sees the committed value.
                if(treeViewer.isCellEditorActive()) treeViewer.applyEditorValue();
                FixedWidthFormatsDialog formatDialog = new FixedWidthFormatsDialog(element);
                // The dialog is given the element itself, so type and formats are backed up before
                // it opens and restored on cancel. Width is not backed up.
                ContentType<Object> typeBackup = element.getType();
                FieldFormatAnnotation formatsBackup = element.getFormats();
                if(formatDialog.open()==Dialog.OK){
                    FixedWidthTableElement<?> result = formatDialog.getResult();
                    element.setType((ContentType) result.getType());
                    element.setFormats(result.getFormats());
                    // update redraws the edited row's labels, and refresh redraws the whole tree,
                    // which also rebuilds the format buttons through the label provider.
                    treeViewer.update(element, null);
                    treeViewer.refresh();
                    FixedWidthTreeEditorPresenter.this.notify(TreeTableEditorPresenter.EditorActions.MODIFY);
                }else{
                    element.setType(typeBackup);
                    element.setFormats(formatsBackup);
                }
            }catch(Exception ex){
                // The exception is logged here and not passed to the event loop. If it is thrown
                // after setType, the backups are not restored.
                MuleCorePlugin.logError("Exception in fixed width presenter",ex);
            }
        }
    }

    /**
     * Shows the width as decimal text built by string concatenation.
     */
    private static final class TypeElementWidthLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            FixedWidthTableElement<?> e = (FixedWidthTableElement<?>) element;
            return ""+e.getWidth();
        }
    }

    private final class TypeElementWidthEditingSupport extends EditingSupport {
        public TypeElementWidthEditingSupport(ColumnViewer viewer) {
            super(viewer);
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // A new text editor is created for each edit session on the viewer's control.
            return new TextCellEditor((Composite) getViewer().getControl(), SWT.BORDER);
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            FixedWidthTableElement<?> e = (FixedWidthTableElement<?>) element;
            // The width is handed to the editor as a string, and setValue parses it back.
            return ""+e.getWidth();
        }

        @Override
        protected void setValue(Object element, Object value) {
            FixedWidthTableElement<?> fixedElement = (FixedWidthTableElement<?>) element;
            try{
                // "12" sets width 12 and "-3" sets width -3. Input such as "12a" or an empty
                // string throws NumberFormatException, which leaves the width unchanged and skips
                // the MODIFY notification.
                fixedElement.setWidth(Integer.valueOf(""+value));
                getViewer().update(fixedElement, null);
                FixedWidthTreeEditorPresenter.this.notify(TreeTableEditorPresenter.EditorActions.MODIFY);
            }catch(NumberFormatException e){
                // a non-numeric width is ignored
            }
        }
    }

    /**
     * After the base class changes the type, the row's formats are reset to the defaults for the
     * new type's model, dropping any custom formats. The model must be a MetadataType for the cast
     * to succeed.
     */
    @Override
    protected void updateTypedTableElement(TypedTableElement<Y> typedTableElement,
                                           ContentType<Y> contentType) {
        super.updateTypedTableElement(typedTableElement, contentType);
        FixedWidthTableElement fixedWidthTableElement = (FixedWidthTableElement) typedTableElement;
        fixedWidthTableElement.setFormats(FixedWidthFormatsHelper.buildDefaultFormatOptions((MetadataType) contentType.getModel()));
    }
}
