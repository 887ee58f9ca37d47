/*
 * Supplies the single root node of the expected-output tree, labelled from the output metadata.
 * The root's children come from MetaDataModelSafeRecursionChildrenProvider using a fresh recursion
 * stack. For a Java object output, the stack is seeded with a JavaRecursionField for the root
 * class name before any field is expanded.
 */
package org.mule.tooling.dfl.ui.output;

import java.util.Arrays;
import java.util.List;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.tooling.dfl.ui.utils.WeaveGraphicalTreeNode;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.tree.model.IGraphicalChildrenProvider;

public class ScaffoldingChildrenProvider implements IGraphicalChildrenProvider<MetadataType> {

	private MetadataType outputMetadata;
	
	public ScaffoldingChildrenProvider(MetadataType output) {
		this.outputMetadata = output;
	}
	
	@Override
	public List<GraphicalTreeNode<?>> getChildren(GraphicalTreeNode<MetadataType> parent) {
		String rootLabel = MetadataTypeHelper.getLabel(this.outputMetadata);
		
		// A new stack is built on every call, so repeated expansions of the root do not accumulate
		// entries.
		SafeRecursion safeRecursion = new SafeRecursionImpl();
		if (MetadataFormat.JAVA.equals(outputMetadata.getMetadataFormat()) && (outputMetadata instanceof ObjectType)) {
			safeRecursion = new SafeRecursionImpl();
			MetadataType defaultPojoMetaDataModel = outputMetadata;
			// The name comes from ClassInformationAnnotation and falls back to Pojo when that
			// annotation is absent.
			String className = defaultPojoMetaDataModel.getAnnotation(ClassInformationAnnotation.class).map(ClassInformationAnnotation::getName).orElse("Pojo");
			safeRecursion.push(new JavaRecursionField(className));
		}
		
		GraphicalTreeNode<MetadataType> rootNode = new WeaveGraphicalTreeNode<MetadataType>(
				rootLabel,
				"Expected Output",
				outputMetadata,
				new MetaDataModelSafeRecursionChildrenProvider(safeRecursion));
		return Arrays.asList(rootNode);
	}

}
