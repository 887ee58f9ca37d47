/*
 * Writes a mapping from a source field to a target field into the DFL document held by an Xtext
 * resource. apply first makes sure the enclosing structures and the target's output structure
 * exist, then hands a MappingInformation to ActionHandler, which writes the field mapping. When
 * the target's resolved type is Java, it may wrap the root expression in an as coercion that names
 * the target class. When the target root is an array outside XML, it encloses the body in an
 * array. Later steps read the document as the earlier steps left it.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.Optional;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.tooling.dfl.dFL.As;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.IntersectionTypeExpression;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.Schema;
import org.mule.tooling.dfl.dFL.SchemaElement;
import org.mule.tooling.dfl.dFL.TypeExpression;
import org.mule.tooling.dfl.dFL.TypeReference;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.contentassist.model.types.DFLTypeFactory;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.appliers.FactoryAppliers;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.ActionHandler;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;

public class MappingApplier {

	private MappingNode sourceMappingNode;
	private MappingNode targetMappingNode;
	/**
	 * Supplies input metadata to the type resolver and to encloseContentInArray.
	 */
	private IMetaDataProvider inputMetadataProvider;
	private IMetaDataProvider outputMetadataProvider;

	public MappingApplier(MappingNode sourceMappingNode, MappingNode targetMappingNode,
			IMetaDataProvider inputMetadataProvider, IMetaDataProvider outputMetadataProvider) {
		this.sourceMappingNode = sourceMappingNode;
		this.targetMappingNode = targetMappingNode;
		this.inputMetadataProvider = inputMetadataProvider;
		this.outputMetadataProvider = outputMetadataProvider;
	}

	public boolean apply(XtextResource state, TargetInformation targetInformation) {

		// Assumes the resource holds at least one root and that the first root is the Document.
		Document document = (Document) state.getContents().get(0);

		// Make sure there's enclosing structures otherwise create them
		targetInformation = MappingUtils.expandNodeIfNecessary(targetInformation, document);

		// Make sure the structure for the target exists otherwise create it
		targetInformation = MappingUtils.buildTargetOutputStructure(targetInformation, document);

		// Handling the mapping between fields
		MappingInformation mappingInformation = new MappingInformation(sourceMappingNode, targetMappingNode,
				targetInformation);

		// ActionHandler receives targetInformation as returned by the two structure-building calls
		// above, which is why their results are reassigned.
		ActionHandler.handle(state, mappingInformation);

		MetadataType sourceModel = sourceMappingNode.getRootModel();
		MetadataType sourceResolvedModel = MetadataTypeHelper.resolveModel(sourceModel);

		MetadataType targetType = targetMappingNode.getRootModel();

		MetadataType targetResolvedModel = MetadataTypeHelper.resolveModel(targetType);
		if (MetadataFormat.JAVA.equals(targetResolvedModel.getMetadataFormat())) {
			// add "as" expression
			Content content = document.getBody().getContent();
			Expression rootExpression = content.getElement();

			DFLModelTypeResolverImpl typeResolver = DFLModelTypeResolverImpl.create(rootExpression,
					this.inputMetadataProvider);
			// The return type of the whole body expression, resolved against the input metadata,
			// decides whether a coercion is needed: it must be an object or an array of objects
			// that has no class property yet.
			IDFLType dflType = typeResolver.getReturnType(rootExpression);
			if (MappingUtils.isObject(dflType) || MappingUtils.isArrayOfObject(dflType)) {

				Optional<Object> classValue = MappingUtils.getClassProperty(dflType);

				boolean isPayloadReference = MappingUtils.isPayloadReference(rootExpression);
				boolean isSameJavaClass = MappingUtils.isSameJavaClass(sourceResolvedModel, targetResolvedModel);
				// A POJO here is a target that carries class information and is not marked as a
				// map.
				boolean isJavaPojo = targetResolvedModel.getAnnotation(ClassInformationAnnotation.class).isPresent()
						&& !targetResolvedModel.getAnnotation(ClassInformationAnnotation.class).get().isMap();

				// The class condition reduces to not (same class and payload reference): a source
				// and target of the same Java class with a payload root get no coercion, while a
				// different class, or the same class with any other root, gets one.
				if (!classValue.isPresent() && isJavaPojo
						&& (!isSameJavaClass || (isSameJavaClass && !isPayloadReference))) {

					FactoryAppliers.AsApplier applier = FactoryAppliers.getAsApplier(content, rootExpression, dflType);

					// A null applier means no coercion is added for this content shape.
					if (applier != null) {
						applier.initialize();
						As as = DFLFactory.eINSTANCE.createAs();
						TypeExpression type = DFLFactory.eINSTANCE.createTypeExpression();
						TypeReference simpleType = DFLFactory.eINSTANCE.createTypeReference();
						Schema schema = DFLFactory.eINSTANCE.createSchema();
						SchemaElement schemaElement = DFLFactory.eINSTANCE.createSimpleSchemaElement();
						QuotedStringLiteral classLiteral = DFLFactory.eINSTANCE.createQuotedStringLiteral();

						// Get the classname property of the target output type
						targetResolvedModel.getAnnotation(ClassInformationAnnotation.class).ifPresent(typeIdAnnotation -> {
							String className = ((ClassInformationAnnotation) typeIdAnnotation).getClassname();
							// The surrounding double quotes are part of the stored literal value.
							classLiteral.setValue("\"" + className + "\"");

							// Build the schema to be attached to the AnyObject::{class:"className"}
							schemaElement.setName("class");
							schemaElement.setValue(classLiteral);
							schema.getElements().add(schemaElement);

							// Build the type
							simpleType.setFullQualifiedName(DFLTypeFactory.ANY_OBJECT.getName());
							simpleType.setSchema(schema);

							// The type is an intersection with a single member: the type named by
							// DFLTypeFactory.ANY_OBJECT, carrying the class schema.
							IntersectionTypeExpression intersectionType = DFLFactory.eINSTANCE
									.createIntersectionTypeExpression();
							intersectionType.getTypes().add(simpleType);
							type.getTypes().add(intersectionType);
							as.setElement(applier.getExpression());
							as.setType(type);

							// The applier receives the finished As node, whose element is the
							// expression the applier itself supplied.
							applier.apply(as);
						});
					}

				}
			}

		}

		// Make sure it's enclosed in Array if needed
		if (targetType instanceof ArrayType && this.isValidElement(targetResolvedModel)) {
			// If the target is an Array (and not XML) the content is enclosed in an Array.
			MappingUtils.encloseContentInArray(document, this.inputMetadataProvider);
		}

		// Returns true on every path that completes.
		return true;
	}

	/**
	 * The ArrayType test above uses the unresolved root model, while this format check uses the
	 * resolved one; any format except XML, Java included, gets the array enclosing.
	 */
	private boolean isValidElement(MetadataType metadataType) {
		return !metadataType.getMetadataFormat().equals(MetadataFormat.XML);
	}
}
