/*
 * A table action that appends a new element to the bound list and opens it for editing. The
 * element class is instantiated reflectively through its one-String constructor, using the stored
 * default value. The list and the viewer must be supplied through the IObservableAction setters
 * before run is called, since run uses both of them.
 */
package org.mule.tooling.ui.contribution.cors.actions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class AddValueAction extends Action implements IObservableAction {
    public static final String ADD_VALUE_ACTION_ID = "Add";

    private WritableList listInput;
    
    private TableViewer tableViewer;
    
    /**
     * run looks only for a public constructor taking a single String, so the class must declare
     * one.
     */
    private Class<?> objectToCreate;
    
    private String defaultValue;
    
    public AddValueAction() {
        setId(ADD_VALUE_ACTION_ID);
        setToolTipText("Add");
        setText("Add");
        this.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
                        .getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
    }
    
    /**
     * Chains to the no-argument constructor for id, text and icon, then records what run will
     * instantiate.
     */
    public AddValueAction(Class<?> clazz, String defaultValue) {
        this();
        this.objectToCreate = clazz;
        this.defaultValue = defaultValue;
    }

    @Override
    public void run() {
        try {
            Constructor c;
            c = objectToCreate.getConstructor(new Class[]{String.class});
            Object newInstance = c.newInstance(defaultValue);
            listInput.add(newInstance);
            Table table = tableViewer.getTable();
            // getItemCount is read after the add, so the last index is the new element. For
            // example, 3 rows become 4 and row 3 is revealed and selected.
            table.setTopIndex(table.getItemCount());
            table.select(table.getItemCount() - 1);
            // Opens the editor on column 0 so the user can replace the default value straight
            // away.
            tableViewer.editElement(newInstance, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        
        
    }

    @Override
    public void setWritableList(WritableList writableList) {
        this.listInput = writableList;
    }

    @Override
    public WritableList getWritableList() {
        return this.listInput;
    }
    
    @Override
    public void setTableViewer(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }
    
}
