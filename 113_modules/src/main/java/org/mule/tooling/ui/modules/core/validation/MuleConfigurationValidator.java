/*
 * Validates a Mule configuration XML file and turns the problems it finds into IMuleError entries
 * tied to message-flow elements. The validate entry point checks preconditions, then numbers the
 * flow model's entities in document order into a map. It runs two checks: a domain-model traversal
 * whose element resolution goes through innerResolve, and a markup check on the raw file.
 * Low-priority duplicates and one Spring security message are then dropped. Each message's number
 * is looked up in the map so the error can name its flow element. A thread-local AttributeContext
 * carries the runtime, configuration and file to the resolve and inner-text callbacks, and exists
 * only for the length of one validate call.
 */
package org.mule.tooling.ui.modules.core.validation;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainValidatorVisitor;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ISelfProvidingElement;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.wst.sse.ui.internal.reconcile.validator.IncrementalHelper;
import org.eclipse.wst.validation.ReporterHelper;
import org.eclipse.wst.validation.ValidationResult;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.operations.LocalizedMessage;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.xml.core.internal.validation.MarkupValidator;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.builder.MuleValidationResult;
import org.mule.tooling.core.dom.location.IAbsoluteLocation;
import org.mule.tooling.core.dom.location.IElementLocation;
import org.mule.tooling.core.dom.location.ILineLocation;
import org.mule.tooling.core.generator.errors.IMuleError;
import org.mule.tooling.core.generator.errors.messageflow.MuleErrorFactory;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.ValidationUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.path.MulePath;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.modules.core.dstructure.IStructureProvider;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.DefinitionElement;
import org.mule.tooling.ui.modules.core.widgets.FlowMuleElement;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.RootMuleElement;
import org.mule.tooling.ui.modules.core.widgets.SpringMuleElement;
import org.mule.tooling.ui.modules.core.widgets.TextElementModel;
import org.mule.tooling.ui.modules.core.widgets.expressions.MuleExpressionValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.utils.collection.ListView;

/**
 * This class implements incremental auto validations to mule configuration XML
 */
public class MuleConfigurationValidator extends AbstractMuleValidator {

	/**
	 * Text of a message that removeErrorsSpringSecurityManager drops by exact string match, so it
	 * must match the reported text character for character.
	 */
	private static final String ERROR_DELEGATE_SECURITY_PROVIDERS_IS_NOT_ALLOWED = "Element: delegate-security-provider is not allowed to be child of element Spring Security manager";

	/**
	 * Orders root entries by source position so that their numbering follows the order in which
	 * the parser numbers the same elements.
	 */
	private static class LocationComparator implements Comparator<IElementLocation> {
		/**
		 * Line numbers are used when both locations have them, otherwise start offsets. Locations
		 * of mixed or other kinds compare as equal and keep their relative order, since List.sort
		 * is stable.
		 */
		@Override
		public int compare(IElementLocation o1, IElementLocation o2) {
			// sort by line number if possible
			if (o1 instanceof ILineLocation && o2 instanceof ILineLocation) {
				ILineLocation loc1 = (ILineLocation) o1;
				ILineLocation loc2 = (ILineLocation) o2;
				return Integer.compare(loc1.getLineNumber(), loc2.getLineNumber());
			}
			
			//... otherwise fall back to start offset
			if (o1 instanceof IAbsoluteLocation && o2 instanceof IAbsoluteLocation) {
				IAbsoluteLocation loc1 = (IAbsoluteLocation) o1;
				IAbsoluteLocation loc2 = (IAbsoluteLocation) o2;
				return Integer.compare(loc1.getStart(), loc2.getStart());
			}
			
			return 0;
		}
	}

	/**
	 * Suffix on module definition ids that marks the top-level (global) form of an element, e.g.
	 * "ns/name-global" beside "ns/name".
	 */
	private static final String DEFINITION_ID_GLOBAL_SUFFIX = "-global";
	public static final String VALIDATOR_ID = "org.mule.tooling.ui.modules.core.validation.muleConfigurationValidator";

	/**
	 * Set for one validate call on the current thread and read during the domain traversal by
	 * resolveElement and validateElementInnerText. The finally block in validate removes it, so
	 * these callbacks see null outside a run.
	 */
	private ThreadLocal<AttributeContext> attributeContext = new ThreadLocal<>();

	public String getValidatorId() {
		return VALIDATOR_ID;
	};

	/**
	 * Holds no per-run state of its own to release, so there is nothing to clean up.
	 */
	public void cleanup(IReporter reporter) {
	}
	
	@Override
	public void validate(IValidationContext helper, final IReporter reporter) throws ValidationException {
		super.validate(helper, reporter);
	}

	/**
	 * Returns EMPTY_RESULT when a precondition fails. Otherwise the order matters: the context
	 * must be set before collectErrorMessages, because the traversal reads it. Priority filtering
	 * must happen before formErrorsList so that suppressed messages produce no errors.
	 */
	@Override
	public MuleValidationResult validate(IFile flowFile, MuleConfiguration config) throws CoreException, UnsupportedEncodingException, IOException
	{
		IProject project = flowFile.getProject();
		IFile xmlConfigFile = flowFile;
	    
	    if (!checkPreConditions(flowFile, project, xmlConfigFile)) 
			return MuleValidationResult.EMPTY_RESULT;
	    
	    try {
			attributeContext.set(new AttributeContext(MuleRuntime.create(project), config, flowFile));
		
			// Numbering is built from the configuration model before any messages exist. Message
			// numbers from the traversal are later used as keys into this map.
			HashMap<Integer, IMessageFlowEntity> numberMap = enumerateMessageFlowEntities(config);
		
			// Combines the domain-traversal messages with the markup messages, both computed from
			// the current document and file.
			List<IMessage> messages = collectErrorMessages(project, xmlConfigFile);
			removeMessagesWithLowerPriority(messages);
			removeErrorsSpringSecurityManager(messages);
		
			// Every remaining message becomes at least one error, and numbered messages that map
			// to an entity become two.
			IMuleError [] result = formErrorsList(numberMap, config, messages, xmlConfigFile, getValidatorId());
		
			return MuleValidationResult.withErrors(result);
		} finally {
			// Clears the context even when validation throws, so a pooled thread does not carry
			// one file's context into the next run.
			attributeContext.remove();
		}

	}

	/**
	 * Returns false, skipping validation, when the "no_validation_xml" preference is set, when the
	 * file is missing, or when the project lacks either the Java or the Mule Studio nature. It
	 * also returns false for files inside the Java output folder. JavaCore.create is only reached
	 * once the Java nature is confirmed.
	 */
	private boolean checkPreConditions(IFile flowFile, IProject project, IFile xmlConfigFile) throws CoreException {
		IPreferenceStore preferenceStore = MuleUIPlugin.getDefault().getPreferenceStore();
		if (preferenceStore.getBoolean("no_validation_xml")) {
			return false;
		}
		if (!xmlConfigFile.exists())
			return false;
		if (!project.hasNature("org.eclipse.jdt.core.javanature")
				|| !project.hasNature("org.mule.tooling.core.muleStudioNature"))
			return false;
		
	    IJavaProject javaProject = JavaCore.create(project);
	    IPath outputLocation = javaProject.getOutputLocation();
	    
	    // A config copied into the build output, e.g. output "/p/target/classes" and file
	    // "/p/target/classes/app.xml", would otherwise be reported twice, so it is skipped.
	    if (outputLocation.isPrefixOf(flowFile.getFullPath())){
	        return false;
	    }
	    else{
	        return true;
	    }
	}

	/**
	 * The dirty region stays null and the incremental helper is built over the inherited document.
	 * The reporter collects messages in memory instead of creating markers.
	 */
	private List<IMessage> collectErrorMessages(IProject project, IFile resource) {
		IRegion dirtyRegion = null;
		IncrementalHelper helper = new IncrementalHelper(document, project);
		ReporterHelper reporter = new ReporterHelper (new NullProgressMonitor());
		doValidate(dirtyRegion, helper, reporter, project);
		List<IMessage> xmlMessages = getXmlErrorMessages(resource);
		return ListView.of(reporter.getMessages(), xmlMessages);
	}

	/**
	 * Runs the markup (well-formedness) validator directly on the file. Each of its messages is
	 * wrapped so that it reports HIGH_SEVERITY whatever its own severity.
	 */
	private List<IMessage> getXmlErrorMessages(IFile resource) {
		IProgressMonitor markupMonitor = new NullProgressMonitor();
		ValidationResult validationResult = new MarkupValidator().validate(resource, 0, null, markupMonitor );
		List<IMessage> messages = validationResult.getReporter(markupMonitor ).getMessages();
		return messages.stream()
				.map(message -> new SeverityMessageDecorator(message, IMessage.HIGH_SEVERITY))
				.collect(Collectors.toList());
		
	}

	/**
	 * With no document there is nothing to traverse and no messages are added. The model is
	 * reparsed from the document's current text as UTF-8 bytes, so unsaved edits are what get
	 * validated.
	 */
	private void doValidate(IRegion dirtyRegion, IValidationContext context, IReporter reporter, IProject project) {
		if (document != null) {
			DomainEditingModel domainEditingModel = new DomainEditingModel(document, true);
			domainEditingModel.load(new ByteArrayInputStream(document.get().getBytes(StandardCharsets.UTF_8)), true);
			IProblemReporter iProblemReporter = new XMLProblemReporter(reporter, this, document);
			DomainValidatorVisitor validator = new XMLDomainValidatorVisitor(iProblemReporter, project, iProblemReporter);
			// A document with no root element, such as an empty one, is not traversed.
			if (domainEditingModel.getRoot() != null) {
				domainEditingModel.getRoot().traverse(validator);
			}
		}
	}

	/**
	 * Public entry used by the traversal callback. It maps an XML element to the model that
	 * describes its allowed attributes and children, or returns null when nothing matches.
	 */
	public static ElementModel resolve(String namespace, String localName, AttributeContext ctx, boolean isGlobal, ElementModel parent, DomainEditingModelObject parentNode) {
		return innerResolve(namespace, localName, ctx, isGlobal, parent, parentNode);
	}
	
	/**
	 * The checks run from most to least specific. Fixed root, flow and Spring elements come first,
	 * then lookups by parent type: root children by id, then definition children by property or
	 * nested definition. Then come QName mappings for global or local elements, alternative ids,
	 * nested definitions allowed under the parent, complex properties of the parent, and
	 * self-provided children. The first hit wins, so moving a block changes which model an element
	 * gets.
	 */
	private static ElementModel innerResolve(String namespace, String localName, AttributeContext ctx, boolean isGlobal, ElementModel parent, DomainEditingModelObject parentNode) {
		if (namespace == null) {
			return null;
		}
		// The "&&" binds tighter than "||", so this matches either the domain root or the core
		// "mule" root.
		if (namespace.equals("http://www.garletia.org/schema/mule/ee/domain") && localName.equals("mule-domain")
				|| localName.equals("mule") && namespace.equals("http://www.garletia.org/schema/mule/core")) {
			return new RootMuleElement();
		}
		// Both flow kinds share one model class, and the boolean marks a sub-flow.
		if ((localName.equals("flow") || localName.equals("sub-flow")) && namespace.equals("http://www.garletia.org/schema/mule/core")) {
			return new FlowMuleElement(localName.equals("sub-flow"), ctx);
		}
		// Spring beans and imports take their definitions from fixed ids instead of a QName
		// lookup, whatever their parent is.
		if (namespace.equals("http://www.springframework.org/schema/beans") && localName.equals("bean")) {
			NodeDefinition def = MuleCorePlugin.getModuleManager().getGlobalDefinition("http://www.springframework.org/schema/beans/bean");
			SpringMuleElement springMuleElement = new SpringMuleElement();
			springMuleElement.setDef(def, ctx);
			return springMuleElement;
		}
		if (namespace.equals("http://www.springframework.org/schema/beans") && localName.equals("import")) {
			NodeDefinition def = MuleCorePlugin.getModuleManager().getGlobalDefinition("http://www.springframework.org/schema/beans/import");
			SpringMuleElement springMuleElement = new SpringMuleElement();
			springMuleElement.setDef(def, ctx);
			return springMuleElement;
		}
		QName qName = new QName(namespace, localName);
		NodeDefinition nodeDefinition = null;
		// For a direct child of the root, a "-global" definition is preferred when the element is
		// global. Otherwise the plain id definition is used, and if neither exists resolution
		// falls through to the later checks.
		if (parent instanceof RootMuleElement) {
			NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(namespace + '/' + localName, false);
			NodeDefinition potentialGlobal = isGlobal ? MuleCorePlugin.getModuleManager().getDefinition(namespace + '/' + localName + DEFINITION_ID_GLOBAL_SUFFIX, false) : null;
			if (isGlobal&&potentialGlobal != null) {
				return new DefinitionElement(potentialGlobal, qName, ctx);
			}
			if (definition != null) {
				return new DefinitionElement(definition, qName, ctx);
			}
		}
		// Children of a non-global definition are first checked as element-style properties of
		// that definition, then as nested or module definitions.
		if (parent instanceof DefinitionElement) {
			DefinitionElement parentDefElement = (DefinitionElement) parent;
			if (!(parentDefElement.def instanceof GlobalDefinition)) {
				// find properties first
				TextElementModel attribute = findAttributeOfDefinition(localName, parentNode, qName, parentDefElement);
				if (attribute != null) {
					return attribute;
				}
				// A nested match is returned only when no module definition exists for
				// namespace/localName. When one exists, the module definition wins.
				DefinitionElement r = findNestedWithQName(ctx, parent, qName);
				NodeDefinition definition = MuleCorePlugin.getModuleManager().getDefinition(namespace + '/' + localName, false);
				if (r != null&&definition==null) {
					return r;
				}
				if (definition != null) {
					return new DefinitionElement(definition, qName, ctx);
				}
			}
		}
		
		// For global elements the global QName mapping is used. Failing that, a local mapping is
		// accepted only when it is unambiguous, meaning exactly one candidate.
		if (isGlobal) {
			nodeDefinition = MuleCorePlugin.getModuleManager().getGlobalQNameMappings(ctx.getVersion()).get(qName);
			if (nodeDefinition==null){
				//Try to find same element name in global/local definitions
				ArrayList<NodeDefinition> definitionsArray = MuleCorePlugin.getModuleManager().getQNameMappings(ctx.getVersion()).get(qName);
				if (definitionsArray!=null && definitionsArray.size()==1){
					nodeDefinition= definitionsArray.get(0);
				}
			}
		} else {
			// Without a context there is no runtime version, so the QName lookup is skipped.
			nodeDefinition = ctx != null ? getDef(qName, ctx.getVersion(), isGlobal) : null;
			// The first nested definition that matches the QName and is an allowed child of the
			// parent is returned.
			if (nodeDefinition == null && parent != null) {
				Collection<NestedDefinition> nested = MuleCorePlugin.getModuleManager().getNested();
				for (NestedDefinition candidate : nested) {
					if (candidate.matches(qName)) {
						DefinitionElement definitionElement = new DefinitionElement(candidate, qName, ctx);
						if (parent.isAllowedChild(definitionElement)) {
							return definitionElement;
						}
					}
				}
			}
			// A nested definition registered under the exact id wins over a QName-based definition
			// found above.
			NestedDefinition nestedDefinition = MuleCorePlugin.getModuleManager().getNestedDefinition(namespace + "/"+localName);
			if (nestedDefinition!=null){
				return new DefinitionElement(nestedDefinition, qName, ctx);
			}
			// The last resort for local elements is the global mapping, so a global element
			// written inside a flow still gets a model to check against.
			if (nodeDefinition==null&&ctx!=null){
				// Neither local non global definition found, return global to check
				nodeDefinition = MuleCorePlugin.getModuleManager().getGlobalQNameMappings(ctx.getVersion()).get(qName);
			}
		}
		// An alternative id whose QName matches takes precedence over the base definition.
		if (nodeDefinition != null) {
			List<NodeDefinition> copy = nodeDefinition.getAlternativeIdsCopy();
			if (copy!=null&&!copy.isEmpty()){
				for (NodeDefinition candidate : copy) {
					if (candidate.matches(qName)){
						return new DefinitionElement(candidate, qName, ctx);
					}
				}
			}
			return new DefinitionElement(nodeDefinition, qName, ctx);
		}
		// Remembers the last matching nested definition even if the parent does not allow it. That
		// definition is returned when no property or self-provided child fits.
		Collection<NestedDefinition> nested = MuleCorePlugin.getModuleManager().getNested();
		// first attempt is to find an alternate id for this local element (nested id)
		DefinitionElement associatedDefinition = null; 
		for (NestedDefinition candidate : nested) {
			if (candidate.matches(qName)) {
				DefinitionElement definitionElement = new DefinitionElement(candidate, qName, ctx);
				if (parent != null && parent.isAllowedChild(definitionElement)) {
					return definitionElement;
				}
				associatedDefinition = definitionElement;
			}
		}
		// second attempt is to try find a child property 
		if (parent != null) {
			// A property name such as "ns:child" is compared by its part after the colon. Only
			// complex properties can supply a child model, through IStructureProvider.
			HashSet<AttributeModel> allProperties;
			allProperties = parent.getAllProperties();
			if (allProperties != null) {
				for (AttributeModel property : allProperties) {
					String name = property.getName();
					int indexOf = name.indexOf(':');
					if (indexOf > 0) {
						name = name.substring(indexOf + 1);
					}
					if (property.isComplex() && name.equals(localName)) {
						ElementModel model = ((IStructureProvider) property).getModel(ctx, parent, parentNode);
						if (model != null) {
							return model;
						}
					}
				}
			}
			// For a self-providing parent the first child with the same short name is returned.
			// Otherwise the fallback is the remembered nested definition, which may be null.
			if (parent instanceof ISelfProvidingElement) {
				ISelfProvidingElement selfProviding = (ISelfProvidingElement) parent;
				for (ElementModel child : selfProviding.getChildren()) {
					if (child.getShortName().equals(localName)) {
						return child;
					}
				}
				return associatedDefinition;
			}
		}
		return associatedDefinition;
	}

	/**
	 * Needs an exact QName match with the candidate's Mule element and uses the completion rule
	 * for allowed children. Returns null when no candidate passes.
	 */
	private static DefinitionElement findNestedWithQName(AttributeContext ctx, ElementModel parent, QName qName) {
		Collection<NestedDefinition> nested = MuleCorePlugin.getModuleManager().getNested();
		for (NestedDefinition candidate : nested) {
			if (qName.equals(candidate.getMuleElement())) {
				DefinitionElement definitionElement = new DefinitionElement(candidate, qName, ctx);
				if (parent.isAllowedCompletionChild(definitionElement)) {
					return definitionElement;
				}
			}
		}
		return null;
	}

	/**
	 * Only non-attribute entries of the parent's component metadata, that is values written as
	 * child elements, produce a text model. Expression support adds an inner-text validator keyed
	 * on the parent element's namespace and name.
	 */
	private static TextElementModel findAttributeOfDefinition(String localName, DomainEditingModelObject parentNode, QName qName, DefinitionElement parentDefElement) {
		AbstractComponentMeta componentMeta = (AbstractComponentMeta) parentDefElement.def.getService(AbstractComponentMeta.class);
		if (componentMeta != null) {
			AttributeHelper attribute = componentMeta.getAttribute(localName);
			if (attribute != null && !attribute.isAttribute()) {
				return attribute.isSupportsExpressions()?new TextElementModel(qName,new ElementModel.InnerTextValidator(new TextAreaITypeValidator(parentNode.getNamespace(),parentNode.getLocalName()),null)):new TextElementModel(qName);
			}
		}
		return null;
	}

	
	/**
	 * Validates element text through ValidationUtils against the model id "namespace/element". It
	 * returns null when the status is OK and otherwise the status message, reported at ERROR
	 * severity.
	 */
	private static class TextAreaITypeValidator implements ITypeValidator{
		final String modelId;

		public TextAreaITypeValidator(String namespace,
				String element) {
			modelId=namespace+"/"+element;
		}

		@Override
		public String validate(IProject project, String value,
				DomainEditingModelObject element,
				String typeSpecialization,
				String atrName) {
			String result = null;
			IStatus status = new ValidationUtils((IMuleProject) MuleRuntime.create(project)).validate(value, modelId);
			if (! Status.OK_STATUS.equals(status)) {
				result = status.getMessage();
			}
			return result;
		}

		public int getSeverity() {
			return IStatus.ERROR;
		}
	}

	/**
	 * Returns null when the QName has no mappings. When all candidates are concrete and differ
	 * only by the "-global" suffix, the one fitting isGlobal is chosen. Otherwise the first
	 * non-abstract candidate is chosen, or the first candidate if all are abstract.
	 */
	private static NodeDefinition getDef(QName qName, String version,boolean isGlobal) {
		ArrayList<NodeDefinition> possibilities = MuleCorePlugin.getModuleManager().getQNameMappings(version).get(qName);
		if (possibilities == null || possibilities.isEmpty()) {
			return null;
		}
		else{

			//Look for "-global" definition override
			if ( allNonAbstract(possibilities)){
				// Strips each id from the running string or the running string from each id. For
				// example, with "ns/x" and "ns/x-global", "" becomes "ns/x", then "ns/x-global"
				// minus "ns/x" leaves "-global". The ids are used as regular expressions by
				// replaceAll.
				String typeDifference = "";
				for (NodeDefinition nodeDefinition : possibilities) {
					String nodeType = nodeDefinition.getId();
					typeDifference = typeDifference.length() >= nodeType.length()
									? typeDifference.replaceAll(nodeType, "")
									: nodeType.replaceAll(typeDifference, "");
				}
				// This matches only when the candidates are a plain id and its "-global" twin. Any
				// other mix falls through to getFirstNonAbstract.
				if (typeDifference.equals(DEFINITION_ID_GLOBAL_SUFFIX)){

					for (NodeDefinition nodeDefinition : possibilities) {
						if(isGlobal && nodeDefinition.getId().endsWith(DEFINITION_ID_GLOBAL_SUFFIX)){
							return nodeDefinition;
						}
						else if(!isGlobal && !nodeDefinition.getId().endsWith(DEFINITION_ID_GLOBAL_SUFFIX)){
							return nodeDefinition;
						}
					}
				}
			}

			// A null result is not possible here, since the list is known to be non-empty.
			return getFirstNonAbstract(possibilities);
		}
	}

	private static boolean allNonAbstract(ArrayList<NodeDefinition> possibilities) {
		for (NodeDefinition nodeDefinition : possibilities) {
			if(nodeDefinition.isAbstract()){
				return false;
			}
		}
		return true;
	}

	private static NodeDefinition getFirstNonAbstract(ArrayList<NodeDefinition> possibilities) {
		NodeDefinition definition = null;
		for (NodeDefinition possibility : possibilities) {
			if (!possibility.isAbstract()) {
				definition = possibility;
				break;
			}
		}
		// If every candidate is abstract, the first one is used rather than null.
		return definition == null ? possibilities.get(0) : definition;
	}
	
	/**
	 * Lanes reached through this overload are numbered only when they are routes that have content
	 * or are required.
	 */
	private void enumerateLanes(List<CompartmentLane> lanes, AtomicInteger entityNumber,
			HashMap<Integer, IMessageFlowEntity> numberMap) {
		enumerateLanes(lanes, entityNumber, numberMap, false);
	}

	private void enumerateLanes(List<CompartmentLane> lanes, AtomicInteger entityNumber, HashMap<Integer, IMessageFlowEntity> numberMap, boolean considerLanes) {
		for (CompartmentLane lane : lanes) {
			// in some cases the validator recognizes a lane as an entity
			if (considerLanes) {
				putMessageFlowEntity(numberMap, entityNumber, lane);
			}
			// in other cases, only non-empty or required routes are numbered
			else {
				// Numbered routes take a slot before their entries, so an error on the route
				// itself can be found.
				if (lane instanceof Route) {
					Route route = (Route) lane;
					if (!route.isEmpty() || route.getDefinition().isRequired()) {
						putMessageFlowEntity(numberMap, entityNumber, lane);
					}
				}
			}
			enumerateLaneEntries(lane.getCompartmentLaneEntries(), entityNumber, numberMap);
		}
	}

	/**
	 * Exception strategies are numbered after all other entries of the same lane. For example,
	 * entries [logger, catch, set-payload] get numbers in the order logger, set-payload, catch,
	 * matching the numbering expected from the message side.
	 */
	private void enumerateLaneEntries(List<IMessageFlowEntity> compartmentLaneEntries, AtomicInteger entityNumber,
			HashMap<Integer, IMessageFlowEntity> numberMap) {
		List<IMessageFlowEntity> later = new ArrayList<>();
		for (IMessageFlowEntity value : compartmentLaneEntries) {
			if (MessageFlowUtils.isExceptionStrategy(value)) {
				later.add(value);
			} else {
				enumerateMessageFlowEntityContents(value, entityNumber, numberMap);
			}
		}
		
		for (IMessageFlowEntity entity : later) {
			enumerateMessageFlowEntityContents(entity, entityNumber, numberMap);
		}
		
	}

	/**
	 * Numbering is pre-order: the entity takes its number before any of its nested lanes or
	 * entries.
	 */
	private void enumerateMessageFlowEntityContents(IMessageFlowEntity value,
			AtomicInteger entityNumber, HashMap<Integer, IMessageFlowEntity> numberMap) {
		// Comments get no number but their contents, if any, are still walked.
		if (!ModelUtils.isComment(value))
			putMessageFlowEntity(numberMap, entityNumber, value);
		if (value instanceof SplitterNode) {
			SplitterNode splitter = (SplitterNode) value;
			enumerateLanes(splitter.getCompartment().getLanes(), entityNumber, numberMap);
		} else if (value instanceof CompartmentLane) {
			enumerateLaneEntries(((CompartmentLane) value).getCompartmentLaneEntries(), entityNumber, numberMap);
		} else if (value instanceof Container) {
			enumerateLanes(((Container) value).getLanes(), entityNumber, numberMap);
		}
	}
	
	/**
	 * Message numbers are one-based, so number n looks up key n-1; an unset number of 0 looks up
	 * -1 and finds nothing. A flow error with name and path is added only when the entity is
	 * found, using severity 2 for HIGH and 1 otherwise. Every message also yields an XML error at
	 * severity 2. It is built with createXMLMuleError when numbered and with
	 * createXMLSyntaxMuleError otherwise.
	 */
	private static IMuleError [] formErrorsList(HashMap<Integer, IMessageFlowEntity> numberMap, MuleConfiguration config, List<IMessage> messages, IFile xmlConfigFile, String validatorId) {
		ArrayList<IMuleError> result = new ArrayList<IMuleError>();
		for (IMessage message : messages) {
			String localizedMessage = message instanceof LocalizedMessage ? ((LocalizedMessage)message).getLocalizedMessage(): message.getText();
			if ( message instanceof NumberedMessage) {
				NumberedMessage numberedMessage = (NumberedMessage) message;
	 			IMessageFlowEntity messageFlowEntity = numberMap.get(numberedMessage.getNumber()-1);
				String name = "";
				String path = "";
				int severity = (numberedMessage.getSeverity() == IMessage.HIGH_SEVERITY) ? 2 : 1;
				if (messageFlowEntity != null) {
					name = MessageFlowUtils.getName(messageFlowEntity);
					MulePath mulePath = config.getPathFor(messageFlowEntity);
					if (mulePath != null) {
						path = mulePath.toPath();
					}
					result.add(MuleErrorFactory.createMessageFlowError(xmlConfigFile, path, name, localizedMessage, severity, validatorId));
				}
			}

			IMuleError xmlMuleError;
			if (message instanceof NumberedMessage) {
				xmlMuleError = MuleErrorFactory.createXMLMuleError(xmlConfigFile, "", localizedMessage, message, 2, validatorId);
			} else {
				xmlMuleError = MuleErrorFactory.createXMLSyntaxMuleError(xmlConfigFile, "", localizedMessage, message, 2, validatorId);
			}
			result.add(xmlMuleError);
		}
		return result.toArray(new IMuleError[result.size()]);
	}

	/**
	 * Drops a LOW_SEVERITY message when a different HIGH_SEVERITY message has the same offset. For
	 * example, an info at offset 40 and an error at offset 40 leave only the error. Removal is
	 * deferred to the end so that the indices stay valid while scanning.
	 */
	private static void removeMessagesWithLowerPriority(List<IMessage> messages) {
		List<IMessage> toRemoveMessages = new ArrayList<>();
		for (int i = 0; i < messages.size(); i++) {
			IMessage messageI = messages.get(i);
			if (messageI.getSeverity()==IMessage.LOW_SEVERITY){
				for (int j = 0; j < messages.size(); j++) {
					IMessage messageJ = messages.get(j);
					if (messageJ!=messageI && messageJ.getOffset()==messageI.getOffset() && messageJ.getSeverity()==IMessage.HIGH_SEVERITY){
						toRemoveMessages.add(messageI);
						break;
					}
				}
			}
		}
		messages.removeAll(toRemoveMessages);
	}
	
	/**
	 * Drops every message whose text equals the delegate-security-provider message exactly.
	 */
	private void removeErrorsSpringSecurityManager(List<IMessage> messages) {
		messages.removeIf(xmlError -> xmlError.getText().equals(ERROR_DELEGATE_SECURITY_PROVIDERS_IS_NOT_ALLOWED));
	}
	
	/**
	 * Only containers can be the default error handler. Anything else returns false.
	 */
	private boolean isDefaultErrorHandler(IMessageFlowEntity entity) {
		if (entity instanceof Container) {
			Container container = (Container) entity;
			return ModelUtils.isDefaultErrorHandler(container);
		}
		return false;
	}


	/**
	 * Numbers are assigned from 0 in document order: global entries and flows are merged and then
	 * sorted by location. The default error handler gets no number itself, but its lanes are still
	 * numbered. This must stay in step with how the traversal numbers the same elements, or errors
	 * will name the wrong entity.
	 */
	private HashMap<Integer, IMessageFlowEntity> enumerateMessageFlowEntities(MuleConfiguration config) {
		AtomicInteger entityNumber = new AtomicInteger();
		// Entity with errors are numbered in the same manner as this map to know which entity is in error
		HashMap<Integer, IMessageFlowEntity> numberMap = new HashMap<>();
		List<IMessageFlowEntity> globalEntries = config.getGlobalEntries();
		List<IMessageFlowEntity> rootEntries = new ArrayList<>();
		rootEntries.addAll(globalEntries);
		rootEntries.addAll(config.getFlows());
		
		// ensure list is sorted in order to take proper number assigned by the parser under account
		LocationComparator comparator = new LocationComparator();
		rootEntries.sort((x,y) -> comparator.compare(x.getElement().getLocation(),y.getElement().getLocation()));

		rootEntries.forEach(entity -> {
			if(!isDefaultErrorHandler(entity)) {
				putMessageFlowEntity(numberMap, entityNumber, entity);
			}
			if (entity instanceof Container) {
				List<CompartmentLane> lanes = ((Container) entity).getLanes();
				enumerateLanes(lanes, entityNumber, numberMap);
			}
		});
		return numberMap;
	}

	/**
	 * Gives the entity the next free number. The counter is shared across the whole walk, so
	 * numbers are unique and contiguous.
	 */
	private static void putMessageFlowEntity(HashMap<Integer, IMessageFlowEntity> numberMap, AtomicInteger entityNumber, IMessageFlowEntity value) {
		numberMap.put(entityNumber.getAndIncrement(), value);
	}
	
	/**
	 * Adapts the generic domain traversal to Mule rules: element resolution, expression checks,
	 * which attributes count as required, message naming and inner-text checks.
	 */
	private final class XMLDomainValidatorVisitor extends DomainValidatorVisitor {
		private final IProblemReporter iProblemReporter;

		private XMLDomainValidatorVisitor(IProblemReporter reporter, IProject project, IProblemReporter iProblemReporter) {
			super(reporter, project);
			this.iProblemReporter = iProblemReporter;
		}

		/**
		 * Reads the thread-local context, so it must only run inside validate while that context
		 * is set.
		 */
		protected ElementModel resolveElement(String namespace, String localName, boolean isGlobal, ElementModel parent,
				DomainEditingModelObject parentNode) {
			return MuleConfigurationValidator.resolve(namespace, localName, attributeContext.get(), isGlobal, parent, parentNode);
		}

		/**
		 * Runs the expression check on an attribute value, passing the traversal's number so that
		 * any problem is reported under that number.
		 */
		protected void customValudate(IDocumentAttributeNode currentAttribute, IProject project,
				String attributeValue, DomainEditingModelObject domainEditingModelObject, int number) {
			new MuleExpressionValidator(iProblemReporter, number).validate(currentAttribute, project, attributeValue, domainEditingModelObject, null);
		}

		/**
		 * Inbound and outbound endpoints use mode rules, and HTTP elements use
		 * HttpRequirementsValidator when it applies. Anything else, including blank arguments,
		 * uses the default rule. Any Throwable results in true, so the attribute is still checked.
		 */
		@Override
		protected boolean checkElementAttributeToRequiredValidation(String tag, String namespace, String attributeName) {
			try {
				if(CoreUtils.areNotBlank(tag, namespace, attributeName)) {
					if(tag.equals("inbound-endpoint") || tag.equals("outbound-endpoint")){
						return checkOldEndpointsRequiredValidation(tag, namespace, attributeName);
					} else{
						HttpRequirementsValidator httpRequirementsValidator = new HttpRequirementsValidator(namespace, tag, attributeName);
						if(httpRequirementsValidator.applies()){
							return httpRequirementsValidator.shouldAttributeBeValidated();
						}
					}
				}
				return super.checkElementAttributeToRequiredValidation(tag, namespace, attributeName);
			} catch (Throwable e) {
				// under no condition we want to break the validation mechanism due to an internal error
				// it is better to have a false positive
				return true;
			}
		}

		/**
		 * Looks up the attribute on the generic "namespace/endpoint" definition. An attribute
		 * marked "inbound" is not required on an outbound-endpoint, and "outbound" is not required
		 * on an inbound-endpoint. In every other case the answer is true.
		 */
		private boolean checkOldEndpointsRequiredValidation(String tag, String namespace, String attributeName) {
			NodeDefinition def = MuleCorePlugin.getModuleManager().getDefinition(namespace+"/endpoint");
			if(def!=null){
				AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
				if(service!=null){
					AttributeHelper attributeHelper = service.getAttribute(attributeName);
					if(attributeHelper.getMode()!=null && attributeHelper.getMode().length()>0){
						if(attributeHelper.getMode().equals("inbound") && tag.equals("outbound-endpoint")){
							return false;
						}
						if(attributeHelper.getMode().equals("outbound") && tag.equals("inbound-endpoint")){
							return false;
						}
					}
				}
			}
			return true;
		}

		/**
		 * Cloud connector elements are named by their capitalized prefix, e.g. prefix "abc" gives
		 * "Abc". All other elements, missing data and any Throwable (such as an empty prefix
		 * failing substring) give the tag unchanged.
		 */
		protected String getElementNameForValidaionMessage(String tag, String namespace) {
			IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
			if(moduleManager!=null) {
				try{
					NodeDefinition def = moduleManager.getDefinition(namespace + "/" + tag);
					if (def == null) return tag;
					String categoryId = def.getCategoryId();
					if (!categoryId.equals(Category.CLOUD_CONNECTORS.getCategoryString())) {
						return tag;
					}
					AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
					if (service == null)
						return tag;
					String prefix = service.getPrefix();
					if (prefix == null)
						return tag;
					prefix = prefix.substring(0, 1).toUpperCase() + prefix.substring(1);
					return prefix;
				} catch (Throwable e) {
					// under no condition we want to break the validation mechanism due to an internal error
					// it is better to have a false positive
					return tag;
				}
			}
			return tag;
		}
		
		/**
		 * Uses the last attribute helper of the element's metadata for which isAttribute() is
		 * true, together with its validator and the current context. It returns that validator's
		 * message, or null when there is no definition, metadata, helper or validator, or when
		 * anything throws.
		 */
		protected String validateElementInnerText(DomainEditingModelObject domainEditingModelObject, String value) {
			try{
				String namespace = domainEditingModelObject.getNamespace();
				String tag = domainEditingModelObject.getLocalName();
				IMuleModuleManager moduleManager = MuleCorePlugin.getModuleManager();
				NodeDefinition def = moduleManager.getDefinition(namespace + "/" + tag);
				if (def != null) {
					AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
					if (service != null) {
						AttributeHelper innerTextAttributeHelper = null;
						for (AttributeHelper candidate : service.getAllAttributes()) {
							if (candidate.isAttribute()) {
								innerTextAttributeHelper = candidate;
							}
						}
						if (innerTextAttributeHelper != null) {
							IValidator validator = innerTextAttributeHelper.getValidator();
							if (validator != null) {
								return validator.validate(value, attributeContext.get(), innerTextAttributeHelper);
							}
						}
						return null;
					}
				}
			} catch (Throwable e){
				// under no condition we want to break the validation mechanism due to an internal error
				// it is better to have a false positive
				return null;
			}
			return null;
		}
	}

	// Add an empty message for XML errors, just to allow setting the message number (index in the error map), this way we can report if there are errors to
	// stop execution.
	private static final class XMLProblemReporter implements IProblemReporter {
		private final IReporter reporter;
		private final MuleConfigurationValidator validator;
		private final IDocument document;
		/**
		 * Keys of messages already reported, formed as text+start+":"+end, e.g. "Bad value12:30".
		 * The same problem at the same span is added only once per reporter, which means once per
		 * doValidate run.
		 */
		HashSet<String> existing = new HashSet<String>();
		
		private XMLProblemReporter(IReporter reporter, MuleConfigurationValidator validator, IDocument document) {
			this.reporter = reporter;
			this.validator = validator;
			this.document = document;
		}

		/**
		 * Stores the traversal number on the message, so formErrorsList can link it to a flow
		 * entity. The line comes from the document, and an offset outside the document becomes an
		 * IllegalStateException.
		 */
		public void accept(int severity, int start, int end, String message, int number) {
			String mKey = message+start+":"+end;
			if (!existing.contains(mKey)) {
				existing.add(mKey);
				// Convert StatusEntity Severity to IMessage Severity
				int messageSeverity = iStatusToIMessageSeverity(severity);
				
				NumberedMessage ms = new NumberedMessage(messageSeverity, message);
				ms.setNumber(number);
				ms.setOffset(start);
				ms.setLength(end-start);
				try {
					ms.setLineNo(document.getLineOfOffset(start));
					reporter.addMessage(validator,ms);
				} catch (BadLocationException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		/**
		 * ERROR maps to HIGH, WARNING to NORMAL and INFO to LOW. Any other status value, OK
		 * included, maps to HIGH.
		 */
		private int iStatusToIMessageSeverity(int istatus) {
			int severity;
			if (istatus == IStatus.ERROR) {
				severity = IMessage.HIGH_SEVERITY;
			}
			else if (istatus == IStatus.WARNING) {
				severity = IMessage.NORMAL_SEVERITY;
			}
			else if (istatus == IStatus.INFO) {
				severity = IMessage.LOW_SEVERITY;
			}
			else {
				severity = IMessage.HIGH_SEVERITY;
			}
			return severity;
		}
	}

	/**
	 * a message to discover validation errors or warnings at the configuration level 
	 */
	private final static class NumberedMessage extends LocalizedMessage {

		/**
		 * Zero until setNumber is called. formErrorsList subtracts one from it to index the entity
		 * map.
		 */
		private int number;

		private NumberedMessage(int severity, String messageText) {
			super(severity, messageText);
		}

		public int getNumber() {
			return number;
		}

		public void setNumber(int number) {
			this.number = number;
		}
		
		@Override
		public String toString() {
			return "NumberedMessage(" + Integer.toString(number) + ", " + super.getLocalizedMessage() + ")";
		}
	}
	
	/**
	 * Overrides only the severity of a wrapped message and delegates every other getter and
	 * setter. getSeverity returns the constructor value even after setSeverity changes the wrapped
	 * message.
	 */
	private final static class SeverityMessageDecorator implements IMessage {
		private final IMessage decorated;
		private final int severity;
		
		
		public SeverityMessageDecorator(IMessage decorated, int severity) {
			this.decorated = decorated;
			this.severity = severity;
		}

		@Override
		public int getSeverity() {
			return severity;
		}

		@Override
		public Object getAttribute(String key) {
			return decorated.getAttribute(key);
		}

		@SuppressWarnings("rawtypes")
		@Override
		public HashMap getAttributes() {
			return decorated.getAttributes();
		}

		@Override
		public String getBundleName() {
			return decorated.getBundleName();
		}

		@Override
		public String getGroupName() {
			return decorated.getGroupName();
		}

		@Override
		public String getId() {
			return decorated.getId();
		}

		@Override
		public int getLength() {
			return decorated.getLength();
		}

		@Override
		public int getLineNumber() {
			return decorated.getLineNumber();
		}

		@Override
		public String getMarkerId() {
			return decorated.getMarkerId();
		}

		@Override
		public int getOffset() {
			return decorated.getOffset();
		}

		@Override
		public String[] getParams() {
			return decorated.getParams();
		}

		@Override
		public Object getTargetObject() {
			return decorated.getTargetObject();
		}

		@Override
		public String getText() {
			return decorated.getText();
		}

		@Override
		public String getText(ClassLoader loader) {
			return decorated.getText(loader);
		}

		@Override
		public String getText(Locale locale, ClassLoader loader) {
			return decorated.getText(locale, loader);
		}

		@Override
		public String getText(Locale locale) {
			return decorated.getText(locale);
		}

		@Override
		public void setAttribute(String key, Object value) {
			decorated.setAttribute(key, value);
		}

		@Override
		public void setBundleName(String bundleName) {
			decorated.setBundleName(bundleName);
		}

		@Override
		public void setGroupName(String groupName) {
			decorated.setGroupName(groupName);
		}

		@Override
		public void setId(String id) {
			decorated.setId(id);
		}

		@Override
		public void setLength(int length) {
			decorated.setLength(length);
		}

		@Override
		public void setLineNo(int lineNo) {
			decorated.setLineNo(lineNo);
		}

		@Override
		public void setMarkerId(String markerId) {
			decorated.setMarkerId(markerId);
		}

		@Override
		public void setOffset(int offset) {
			decorated.setOffset(offset);
		}

		@Override
		public void setParams(String[] params) {
			decorated.setParams(params);
		}

		/**
		 * Changes the wrapped message only. The severity reported by this decorator stays as set
		 * in the constructor.
		 */
		@Override
		public void setSeverity(int severity) {
			decorated.setSeverity(severity);
		}

		@Override
		public void setTargetObject(Object targetObject) {
			decorated.setTargetObject(targetObject);
		}

	}

}
