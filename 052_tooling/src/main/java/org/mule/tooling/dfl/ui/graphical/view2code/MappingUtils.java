/*
 * Static helpers that turn a link drawn between a source tree and a target tree into edits on the
 * DFL document held in an XtextResource. configureOutputType makes sure the document has a body, a
 * header and an output directive that suit the target metadata. buildTargetOutputStructure and
 * expandNodeIfNecessary both read the last output directive to decide XML mode. They then create
 * or open nested objects along the target path, wrapping values in arrays for non-XML output and
 * in write calls when the metadata format changes. autogenerateMapOperationsIfNecessary adds a
 * mapping for each pair of enclosing lists that has no map lambda yet. The remaining methods are
 * predicates on segments, metadata types and DFL types.
 */
package org.mule.tooling.dfl.ui.graphical.view2code;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.xml.namespace.QName;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.resource.XtextResource;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.BinaryFunction;
import org.mule.tooling.dfl.dFL.Body;
import org.mule.tooling.dfl.dFL.Content;
import org.mule.tooling.dfl.dFL.DFLFactory;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.dFL.Expression;
import org.mule.tooling.dfl.dFL.Header;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.dFL.KeyValuePair;
import org.mule.tooling.dfl.dFL.MultipleKeyValuePairObj;
import org.mule.tooling.dfl.dFL.ObjectElement;
import org.mule.tooling.dfl.dFL.ObjectElements;
import org.mule.tooling.dfl.dFL.ObjectPattern;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.dFL.QuotedStringLiteral;
import org.mule.tooling.dfl.dFL.StringLiteral;
import org.mule.tooling.dfl.dFL.VariableReference;
import org.mule.tooling.dfl.ui.contentassist.DFLModelTypeResolverImpl;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLComponentAware;
import org.mule.tooling.dfl.ui.contentassist.model.IDFLType;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.references.properties.ModelSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.NodeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.util.GraphicalToolHelper;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.generation.DflFactoryUtils;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.MultipartModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.module.XmlUIModule;
import org.mule.tooling.dfl.ui.scafflod.ScaffoldingHelper;
import org.mule.tooling.dfl.util.DFLModelHelper;
import org.mule.tooling.metadata.utils.MetadataUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class MappingUtils {

	/**
	 * Returns true only when the target is the root and the body already holds something: either a
	 * non-object expression, or an object pattern with at least one element. An empty resource, a
	 * missing body, an empty object, or a pattern that is not ObjectElements all give false.
	 */
	public static boolean checkOverridingRoot(MappingNode targetMappingNode, XtextResource state) {
		if (targetMappingNode.isRoot()) {
			if (!state.getContents().isEmpty()) {
				// The cast assumes the first root object of the resource is a Document.
				Document document = (Document) state.getContents().get(0);
				if (document.getBody() != null) {
					Content content = document.getBody().getContent();
					Expression expression = content.getElement();
					if (expression instanceof MultipleKeyValuePairObj) {
						MultipleKeyValuePairObj root = (MultipleKeyValuePairObj) expression;
						ObjectPattern pattern = root.getPattern();
						if (pattern instanceof ObjectElements) {
							if (((ObjectElements) pattern).getObjectElements().size() > 0) {
								return true;
							} else {
								return false;
							}
						}
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static void configureOutputType(MappingNode targetMappingNode, XtextResource state, IMuleProject project) {
		configureOutputType(targetMappingNode.getRootModel(), state, project);
	}

	/**
	 * If the resource is empty, a scaffolded document is added first so that the get(0) below
	 * succeeds. The output module is chosen from metadataType.
	 */
	public static void configureOutputType(MetadataType metadataType, XtextResource state, IMuleProject project) {
		EList<EObject> contents = state.getContents();
		if (contents.isEmpty()) {//FIXME It's not a good idea to access directly the contents
			Document document = ScaffoldingHelper.buildDocument();
			contents.add(document);
		}
		Document document = (Document) contents.get(0);
		Optional<OutputDirective> lastOutputDirective = DFLModelHelper.getLastOutputDirective(document);
		IWeaveUIModule weaveUiModule = WeaveUIModuleManager.getModuleByMetaDataModel(metadataType);
		//Check if weave or header structure exists to store the output directive
		if (! lastOutputDirective.isPresent()) {
			Body body = ScaffoldingHelper.buildBody(document);
			ScaffoldingHelper.buildContent(body);
			Header header = ScaffoldingHelper.buildHeader(body);
			OutputDirective outputDirective = ScaffoldingHelper.buildOutputDirective(header, weaveUiModule);
			ScaffoldingHelper.addOptions(outputDirective, weaveUiModule.getValuesForOptions(metadataType,
					DFLFactory.eINSTANCE.createOptions(), project));
			ScaffoldingHelper.buildHeaderSeparator(body);
		} else {
			OutputDirective outputDirective = lastOutputDirective.get();
			outputDirective.setMimeType(weaveUiModule.getMimeTypes().get(0));
			ScaffoldingHelper.addOptions(outputDirective, weaveUiModule.getValuesForOptions(metadataType,
					outputDirective.getOptions(), project));
		}
	}

	/**
	 * This method autogenerates a flat map operation if the user did not create
	 * it and is trying to create one using nested / deep lists.
	 *
	 * @throws Exception
	 */
	public static void autogenerateMapOperationsIfNecessary(XtextResource state, MappingNode sourceMappingNode,
			MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider,
			IMetaDataProvider outputMetadataProvider) throws Exception {
		// The segments of the enclosing lists along each path, used below to pair list levels by
		// position.
		LinkedList<ISegment> sourcePreviousLists = sourceMappingNode.getReference().getPreviousLists();
		LinkedList<ISegment> targetPreviousLists = targetMappingNode.getReference().getPreviousLists();

		// if it is a list we don't have the last element in the previous list
		int sourcePreviousListsSize = sourceMappingNode.isList() && sourceMappingNode.isComplexList()
				? sourcePreviousLists.size() - 1
				: sourcePreviousLists.size();

		// if it is a list or is textElement we don't have the last element in the
		// previous list, we need to create a map in the last level if it is a list,
		// but not if it is a textElement
		int targetPreviousListsSize = targetMappingNode.isList() && !targetMappingNode.isTextElement()
				? targetPreviousLists.size() - 1
				: targetPreviousLists.size();

		// Works only when both sides sit inside the same number of lists. The list at level i of
		// the source is paired with the list at level i of the target, so two nested lists on each
		// side give two iterations.
		if (sourcePreviousListsSize == targetPreviousListsSize) {
			for (int i = 0; i < sourcePreviousListsSize; i++) {
				ISegment sourceListSegment = sourcePreviousLists.get(i);
				ISegment targetListSegment = targetPreviousLists.get(i);

				// get() assumes every list segment carries a node property; otherwise
				// NoSuchElementException is thrown.
				GraphicalTreeNode<?> sourceNode = sourceListSegment.getProperty(NodeSegmentProperty.class).get()
						.getNode();
				GraphicalTreeNode<?> targetNode = targetListSegment.getProperty(NodeSegmentProperty.class).get()
						.getNode();

				MappingNode newSourceMappingNode = new MappingNode(sourceNode);
				MappingNode newTargetMappingNode = new MappingNode(targetNode);

				MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(newSourceMappingNode,
						newTargetMappingNode);
				List<TargetInformation> targets = mappingTargetFinder.find(state);
				// A level is handled only when exactly one target location is found; zero or
				// several candidates leave that level untouched.
				if (targets.size() == 1) {
					TargetInformation targetInformation = targets.get(0);
					TargetContainer targetContainer = targetInformation.getTargetContainer();
					EObject objectContainer = targetContainer.getObjectContainer();
					MapLambdaFinder mapLambdaFinder = new MapLambdaFinder(targetContainer.getStaticContext(),
							newSourceMappingNode);
					BinaryFunction mapLambda = (BinaryFunction) mapLambdaFinder.doSwitch(objectContainer);
					// Only when no map lambda over this source list exists in the container is the
					// list-to-list mapping applied; an existing lambda is reused as is.
					if (mapLambda == null) {
						MappingApplier mappingApplier = new MappingApplier(newSourceMappingNode, newTargetMappingNode,
								inputMetadataProvider, outputMetadataProvider);
						mappingApplier.apply(state, targetInformation);
					}
				}
			}
		}
	}

	/**
	 * This method expands an existing object to create a MultipleKeyValuePairObj if
	 * it is not already there so that other keys/values can be added to the target
	 */
	public static TargetInformation expandNodeIfNecessary(TargetInformation targetInformation, Document document) {
		// Acts only when the trace has segments and the context is either not on its last segment
		// or has not reached the last level. Every key-value pair whose key matches the last
		// segment's QName gets its value replaced by a new empty object. For non-XML output with
		// an ArrayType model, that object is wrapped in a one-element array. The previous value is
		// discarded. The returned information points at the new object; with several matching
		// keys, the last one wins.
		TargetContainer currentTargetContainer = targetInformation.getTargetContainer();
		TargetFinderContext currentTargetContext = targetInformation.getTargetContext();
		Optional<OutputDirective> outputDirective = DFLModelHelper.getLastOutputDirective(document);
		boolean isXml = isOutputDefinedAsXml(outputDirective);
		LinkedList<ISegment> trace = currentTargetContext.getTrace();
		if (!trace.isEmpty()) {
			if (!currentTargetContext.isLastSegment() || !currentTargetContext.isLastLevelReached()) {
				ISegment lastSegment = trace.getLast();
				for (ObjectElement objectElement : currentTargetContainer.getElements()) {
					if (objectElement instanceof KeyValuePair) {
						KeyValuePair keyValuePair = (KeyValuePair) objectElement;
						if (GraphicalToolHelper.compareKey(keyValuePair.getKey(), lastSegment.getQName())) {
							MultipleKeyValuePairObj newMultipleKeyValuePairObj = DFLFactory.eINSTANCE
									.createMultipleKeyValuePairObj();
							if (!isXml
									&& lastSegment.getProperty(ModelSegmentProperty.class).get().getModel() instanceof ArrayType) {
								DflFactoryUtils.ArrayWrapper newArray = DflFactoryUtils.createArray();
								newArray.add(newMultipleKeyValuePairObj);
								keyValuePair.setValue(newArray.get());
							} else {
								keyValuePair.setValue(newMultipleKeyValuePairObj);
							}
							currentTargetContainer = new TargetContainer(newMultipleKeyValuePairObj,
									currentTargetContainer.getContextVariables(),
									currentTargetContainer.getStaticContext());
							targetInformation = new TargetInformation(currentTargetContainer, currentTargetContext);
						}
					}
				}

			}
		}
		return targetInformation;
	}

	/**
	 * Creates "key: {}" for each remaining segment before the last one, and after each step
	 * descends into the new object and advances the context. The returned container is therefore
	 * the innermost created object. If the context is already on its last segment, the input
	 * container is returned unchanged.
	 */
	public static TargetInformation buildTargetOutputStructure(TargetInformation targetInformation, Document document) {
		TargetContainer currentTargetContainer = targetInformation.getTargetContainer();
		TargetFinderContext currentTargetContext = targetInformation.getTargetContext();

		Optional<OutputDirective> outputDirective = DFLModelHelper.getLastOutputDirective(document);
		boolean isXml = isOutputDefinedAsXml(outputDirective);

		// Mixed output means the directive's mime type belongs to one of the multipart module's
		// formats.
		boolean isMixed = outputDirective.isPresent()
				&& new MultipartModule().getMetadataFormat().stream().map(mf -> mf.getValidMimeTypes())
						.anyMatch(mts -> mts.contains(outputDirective.get().getMimeType()));
		// The starting format is that of the root of the tree containing the current segment, so
		// the first level only writes a mime type if it differs from that root.
		Optional<MetadataFormat> lastMetadataFormat = findRootMetadataFormat(currentTargetContext);

		while (!currentTargetContext.isLastSegment()) {
			ISegment currentSegment = currentTargetContext.getCurrentSegment();
			Optional<ModelSegmentProperty> modelProperty = currentSegment.getProperty(ModelSegmentProperty.class);
			MetadataType currentModel = modelProperty.get().getModel();

			KeyValuePair keyValuePair = DFLFactory.eINSTANCE.createKeyValuePair();
			Key key = DFLFactory.eINSTANCE.createKey();
			StringLiteral keyLiteral = DFLFactory.eINSTANCE.createStringLiteral();
			QName qName = currentSegment.getQName();

			qName = ScaffoldingHelper.defineNamespace(document, qName);

			DFLModelHelper.assignNamespace(key, qName);
			keyLiteral.setValue(DFLModelHelper.quoteIfNecessary(qName.getLocalPart()));
			key.setValue(keyLiteral);
			keyValuePair.setKey(key);
			MultipleKeyValuePairObj obj = DFLFactory.eINSTANCE.createMultipleKeyValuePairObj();

			// The object is first wrapped in an array and then in a write call. A non-XML array
			// segment with a new format thus becomes write([{}], "mime"). The container kept for
			// the next level is still obj, so children land inside the innermost object.
			Expression value = Optional.<Expression>of(obj).map(wrapInArrayIfNecessary(isXml, currentModel))
					.map(writeToMetadataFormatIfDifferentFromCurrent(isMixed, lastMetadataFormat, currentModel)).get();
			keyValuePair.setValue(value);

			// lastMetadataFormat is updated only after a write was emitted. Example: root JSON,
			// then a segment whose model has an implementation class and Java format emits write;
			// a child with the same format then emits nothing.
			if (isCurrentMetadataFormatDifferentFromLast(lastMetadataFormat, currentModel)
					&& shouldWriteMimeType(isMixed, currentModel)) {
				// Remember the metadata format that was just written
				lastMetadataFormat = Optional.ofNullable(currentModel.getMetadataFormat());
			}

			currentTargetContainer.addObject(keyValuePair, currentSegment);

			currentTargetContainer = new TargetContainer(obj, currentTargetContainer.getContextVariables(),
					currentTargetContainer.getStaticContext());
			// Advancing the context is what ends the loop once it reports the last segment.
			currentTargetContext.nextSegment();
		}

		return new TargetInformation(currentTargetContainer, currentTargetContext);
	}

	/**
	 * The lambda captures the format in effect before this segment, which is the value the update
	 * just after it replaces.
	 */
	private static Function<Expression, Expression> writeToMetadataFormatIfDifferentFromCurrent(boolean isMixed,
			Optional<MetadataFormat> lastMetadataFormat, MetadataType currentModel) {
		return value -> {

			if (isCurrentMetadataFormatDifferentFromLast(lastMetadataFormat, currentModel)
					&& shouldWriteMimeType(isMixed, currentModel)) {
				// Write the mime type for the current metadata format
				String mimeTypeString = currentModel.getMetadataFormat().getValidMimeTypes().iterator().next();
				QuotedStringLiteral mimeType = DflFactoryUtils.createStringLiteral(mimeTypeString);
				DflFactoryUtils.BinaryFunctionWrapper writeFunction = DflFactoryUtils.newWrappedBinaryFunction("write");
				writeFunction.setLeft(value);
				writeFunction.setRight(mimeType);
				return writeFunction.get();
			}

			return value;
		};
	}

	/**
	 * A write is needed for multipart output, or when the model carries an implementation class.
	 */
	private static boolean shouldWriteMimeType(boolean isMixed, MetadataType currentModel) {
		if (isMixed || MetadataUtils.getImplementationClass(currentModel) != null) {
			return true;
		}
		return false;
	}

	/**
	 * False when no previous format is known or the model is null, so a level is never wrapped
	 * without a known format to compare.
	 */
	private static boolean isCurrentMetadataFormatDifferentFromLast(Optional<MetadataFormat> lastMetadataFormat,
			MetadataType currentModel) {
		if (lastMetadataFormat.isPresent() && currentModel != null) {
			// if current segment metadata format is different from the last one, we need
			// to write mime type
			if (!lastMetadataFormat.get().equals(currentModel.getMetadataFormat())) {
				return true;
			}
		}
		return false;
	}

	private static Function<Expression, Expression> wrapInArrayIfNecessary(boolean isXml, MetadataType currentModel) {
		return object -> {

			// if the output is not XML we need to create valid JSON structures
			if (!isXml && currentModel instanceof ArrayType) {
				DflFactoryUtils.ArrayWrapper array = DflFactoryUtils.createArray();
				array.add(object);
				return array.get();
			}

			return object;
		};
	}

	/**
	 * Empty when there is no current segment, when the segment has no node property, or when the
	 * root node's model is not a MetadataType.
	 */
	private static Optional<MetadataFormat> findRootMetadataFormat(TargetFinderContext currentTargetContext) {
		ISegment currentSegment = currentTargetContext.getCurrentSegment();
		if (currentSegment == null) {
			return Optional.empty();
		}

		return currentSegment.getProperty(NodeSegmentProperty.class).map(MappingUtils::findRootNode)
				.map(GraphicalTreeNode::getModel).filter(MetadataType.class::isInstance)
				.map(MetadataType.class::cast).map(MetadataType::getMetadataFormat);
	}

	/**
	 * Climbs parent links to the top node of the tree.
	 */
	private static GraphicalTreeNode<?> findRootNode(NodeSegmentProperty segment) {
		GraphicalTreeNode<?> current = segment.getNode();
		while (current.getParent() != null) {
			current = current.getParent();
		}
		return current;
	}

	/**
	 * Compares QNames position by position; lists of different lengths give false, and two empty
	 * lists give true.
	 */
	public static boolean compareSegments(List<ISegment> firstSegments, List<ISegment> secondSegments) {
		if (firstSegments.size() != secondSegments.size()) {
			return false;
		}
		boolean equals = true;
		for (int segmentIndex = 0; segmentIndex < firstSegments.size() && equals; segmentIndex++) {
			ISegment variableSegment = firstSegments.get(segmentIndex);
			ISegment canonicalSegment = secondSegments.get(segmentIndex);
			if (!variableSegment.getQName().equals(canonicalSegment.getQName())) {
				equals = false;
			}
		}
		return equals;
	}

	/**
	 * Resolves the static type of the body expression and, if it is not an array, replaces it with
	 * a one-element array holding it. Assumes the body exists.
	 */
	public static void encloseContentInArray(Document document, IMetaDataProvider metadataProvider) {
		Content content = document.getBody().getContent();
		Expression expression = content.getElement();

		DFLModelTypeResolverImpl typeResolver = DFLModelTypeResolverImpl.create(expression, metadataProvider);
		IDFLType dflType = typeResolver.getReturnType(expression);

		if (!dflType.isArray()) {
			DflFactoryUtils.ArrayWrapper array = DflFactoryUtils.createArray();
			array.add(expression);
			content.setElement(array.get());
		}
	}

	/**
	 * True only when both models are non-null, both carry class information, and the class names
	 * are equal.
	 */
	public static boolean isSameJavaClass(MetadataType sourceModel, MetadataType targetModel) {
		if (sourceModel != null && targetModel != null) {
			Optional<ClassInformationAnnotation> sourceClassInformation = sourceModel
					.getAnnotation(ClassInformationAnnotation.class);
			Optional<ClassInformationAnnotation> targetClassInformation = targetModel
					.getAnnotation(ClassInformationAnnotation.class);
			if (sourceClassInformation.isPresent() && targetClassInformation.isPresent()) {
				return sourceClassInformation.get().getClassname()
						.equals(targetClassInformation.get().getClassname());
			}
		}
		return false;
	}

	/**
	 * An absent directive gives false; otherwise the mime type is checked against the XML module's
	 * mime types.
	 */
	public static boolean isOutputDefinedAsXml(Optional<OutputDirective> outputDirective) {
		if (outputDirective.isPresent()) {
			if (new XmlUIModule().getMimeTypes().contains(outputDirective.get().getMimeType())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isObject(IDFLType type) {
		return type.isObject();
	}

	/**
	 * Requires a component-aware type that is an array whose element type is an object.
	 */
	public static boolean isArrayOfObject(IDFLType type) {
		if (type instanceof IDFLComponentAware) {
			IDFLType elementType = ((IDFLComponentAware) type).getType();
			if (type.isArray() && elementType.isObject()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For an array of objects, the "class" schema value is read from the element type. Arrays of
	 * arrays give empty, because their element is not an object.
	 */
	public static Optional<Object> getClassProperty(IDFLType type) {
		if (isObject(type)) {
			return type.getSchemaValue("class");
		} else if (isArrayOfObject(type)) {
			IDFLComponentAware array = (IDFLComponentAware) type;
			return getClassProperty(array.getType());
		}
		return Optional.empty();
	}

	/**
	 * True only for a variable reference whose name is exactly "payload".
	 */
	public static boolean isPayloadReference(Expression expression) {
		if (expression instanceof VariableReference) {
			VariableReference variableReference = (VariableReference) expression;
			return "payload".equals(variableReference.getReference());
		}
		return false;
	}

}
