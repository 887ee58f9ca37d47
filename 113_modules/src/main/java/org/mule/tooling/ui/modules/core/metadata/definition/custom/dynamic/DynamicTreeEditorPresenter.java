/*
 * Turns a previously saved ObjectType into editable tree rows and creates new rows for the user.
 * The constructor makes one DynamicTableElement per field. Each row's content type comes from
 * visiting the field's MetadataType and resolving the result through the DynamicTypesManager.
 * Fields whose model allows children are filled recursively, so nested objects and lists of
 * objects become nested rows.
 */
package org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.TreeViewer;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.DynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementDynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.ElementListDynamicObject;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.dynamic.model.SimpleListDynamicObject;
import org.mule.tooling.ui.widgets.treetable.ContentType;
import org.mule.tooling.ui.widgets.treetable.IActionHandler;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTableElement;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditor;
import org.mule.tooling.ui.widgets.treetable.TypedTreeEditorPresenter;
import org.mule.tooling.ui.widgets.treetable.TypesManager;
import org.mule.tooling.utils.ObjectHolder;

public class DynamicTreeEditorPresenter extends TypedTreeEditorPresenter<TypedTreeEditor, DynamicObject>
{

	public DynamicTreeEditorPresenter(TypesManager<DynamicObject> manager, ObjectType loadedMetadata)
	{
		super(manager);
		if (loadedMetadata != null)
		{
			loadPreviousValues(loadedMetadata);
		}
	}

	private void loadPreviousValues(ObjectType loadedMetadata)
	{
		// Clearing first makes the loaded fields replace any existing rows rather than being
		// appended to them.
		getElements().clear();
		getElements().addAll(fillFields(loadedMetadata.getFields()));
	}

	/**
	 * Works together with fillChildren, each calling the other; returns one row per field in the
	 * collection's iteration order, and an empty collection gives an empty list.
	 */
	private List<TypedTableElement<?>> fillFields(Collection<ObjectFieldType> collection)
	{
		List<TypedTableElement<?>> newElements = new ArrayList<TypedTableElement<?>>(collection.size());
		for (ObjectFieldType field : collection)
		{
			ContentType<DynamicObject> contentType = getContentType(field);
			DynamicTableElement element = new DynamicTableElement(field.getKey().getName(), contentType);
			if (contentType.getModel().allowChildren())
			{
				// Child rows are read only for models that allow them, such as Element and
				// List<Element>.
				fillChildren(element, field.getValue());
			}
			newElements.add(element);
		}
		return newElements;
	}

	private void fillChildren(final TypedTableElement<DynamicObject> element, MetadataType metaDataModel)
	{
		metaDataModel.accept(new MetadataTypeVisitor()
		{

			public void visitObject(ObjectType objectType)
			{
				List<TypedTableElement<?>> newElements = fillFields(objectType.getFields());
				element.addChildren(newElements);
			}

			public void visitArrayType(ArrayType arrayType)
			{
				// Unwraps the item type and visits it with this same visitor, so a list of objects
				// takes its item object's fields as its children.
				arrayType.getType().accept(this);
			}
		});
	}

	/**
	 * An object becomes Element, an array of objects becomes List<Element>, an array of other
	 * items becomes SimpleListDynamicObject, and anything else becomes a plain DynamicObject. For
	 * example, an array of strings gives SimpleListDynamicObject; the lookup throws
	 * IllegalArgumentException when no registered model equals the result.
	 */
	private ContentType<DynamicObject> getContentType(ObjectFieldType field)
	{
		MetadataType fieldModel = field.getValue();
		final ObjectHolder<DynamicObject> holder = new ObjectHolder<DynamicObject>();
		fieldModel.accept(new MetadataTypeVisitor()
		{

			public void visitObject(ObjectType objectType)
			{
				holder.set(new ElementDynamicObject());
			}

			@Override
			public void visitArrayType(ArrayType arrayType)
			{
				if (arrayType.getType() instanceof ObjectType)
				{
					holder.set(new ElementListDynamicObject());
				}
				else
				{
					holder.set(new SimpleListDynamicObject(arrayType));

				}
			}

			@Override
			protected void defaultVisit(MetadataType metadataType)
			{
				holder.set(new DynamicObject(metadataType));
			}
		});

		// The cast requires that the manager given to the constructor is a DynamicTypesManager.
		return ((DynamicTypesManager) getManager()).getTypeFromParameterType(holder.get());
	}

	@Override
	protected void setActions(TypedTreeEditor editor, TreeViewer treeViewer)
	{
		super.setActions(editor, treeViewer);
	}

	@Override
	protected TreeTableElement createElementToAdd(String name)
	{
		// Uses the first registered type, which is String for DynamicTypesManager, so reordering
		// its init list changes the default type of new rows.
		return new DynamicTableElement(new QName(name), getManager().getTypes().get(0));
	}

	@Override
	protected IActionHandler createAddAction(TreeViewer treeViewer)
	{
		return super.doCreateAddAction(treeViewer, "column_");
	}
}
