/*
 * Feeds a JFace tree with metadata fields. The input model's top-level fields become sorted root
 * nodes, and each node's children are the fields of its own model, each linked to its parent.
 * Expansion stops at a depth read from the DataSense recursion preference, which keeps recursive
 * models finite. An optional empty element can be added among the roots.
 */
package org.mule.tooling.ui.modules.core.metadata.query;

import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.tooling.ui.modules.core.metadata.MetadataHelpers;
import org.mule.tooling.ui.preferences.MuleStudioPreference;

public class StructureTreeContentProvider implements ITreeContentProvider {
	private boolean hasEmptyElement = false;
	
	public StructureTreeContentProvider() {
	}
	
	public StructureTreeContentProvider(boolean hasEmptyElement) {
		this.hasEmptyElement = hasEmptyElement;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public Object[] getElements(Object inputElement) { // From metadata model to metadata structure element
		MetaDataModel metadataModel = (MetaDataModel)inputElement;
        List<MetaDataField> fields = MetadataHelpers.collectFields(metadataModel);

        // The TreeSet orders roots by the elements' natural ordering and drops any that compare
        // equal, so the array can hold fewer entries than there are fields.
        TreeSet<IMetadataStructureElement> orderedKeys = new TreeSet<>();
	    for (MetaDataField field : fields) {
            orderedKeys.add(new DefaultMetadataStructureElement(field));
        }
        // EMPTY_ELEMENT is sorted along with the others, so its position depends on its ordering,
        // not on being added last.
        if (hasEmptyElement) {
        	orderedKeys.add(IMetadataStructureElement.EMPTY_ELEMENT);
		}
	    return orderedKeys.toArray(new IMetadataStructureElement[orderedKeys.size()]);
	}

	@Override
	public Object[] getChildren(Object parentElement) { // From metadata structure element to metadata structure element
	    // This check comes first so that nodes past the depth limit report no children even when
	    // their model has fields.
	    if ( !hasChildren(parentElement) ) {
	      return new Object[0];
	    }
		IMetadataStructureElement structureElement = (IMetadataStructureElement)parentElement;
		MetaDataModel metadataModel = structureElement.getField().getMetaDataModel();
		List<MetaDataField> childrenList = null;
		IMetadataStructureElement[] children = null;
		
		childrenList = MetadataHelpers.collectFields(metadataModel);
        if (!childrenList.isEmpty()) {
            children = new IMetadataStructureElement[childrenList.size()];
            for (int i = 0; i < childrenList.size(); i++) {
                // The parent link lets getParent and checkNodeDepth walk back to the root. Root
                // nodes are created without one.
                children[i] = new DefaultMetadataStructureElement(childrenList.get(i), structureElement);
            }
        }
		return children != null ? children : new Object[0];
	}

	@Override
	public Object getParent(Object element) { // From metadata structure element to metadata structure element
		IMetadataStructureElement structureElement = (IMetadataStructureElement)element;
		return structureElement.getParentElement();
	}

	@Override
	public boolean hasChildren(Object element) {

        IMetadataStructureElement structureElement = (IMetadataStructureElement)element;
        // Read from preferences on every call, so a changed setting applies to nodes checked
        // afterwards.
        final int recursionLimit = new MuleStudioPreference().getDatasenseLevelsOfRecursion();
        if(!checkNodeDepth(structureElement, recursionLimit)){
        	return false;
        }
		MetaDataModel metadataModel = structureElement.getField().getMetaDataModel();
        return !MetadataHelpers.collectFields(metadataModel).isEmpty();
	}

    /**
     * Counts ancestors until it reaches the root or the count passes limit, then allows children
     * only when the depth is below limit. Example with limit 2: a root (depth 0) and its child
     * (depth 1) can expand, but a grandchild (depth 2) cannot. With limit 0, no node expands.
     */
    private boolean checkNodeDepth(IMetadataStructureElement structureElement, int limit) {
        int nodeDepth = 0;
        IMetadataStructureElement currentElement = structureElement;
        while(nodeDepth <= limit && currentElement != null && currentElement.getParentElement() != null){
            currentElement = currentElement.getParentElement();
            nodeDepth++;
        }
        if(nodeDepth < limit){
            return true;
        }
        return false;
    }

}
