/*
 * Adapts a module node definition and its qualified element name to the XML editor's element
 * model. It answers completion, property and child-rule questions and validates one parsed element
 * against its definition. Most answers come from the AbstractComponentMeta service looked up on
 * the definition; without that service, isAllowedChild accepts everything, validateChildren
 * returns at once and completion accepts only dynamic element models. validateChildren is the main
 * entry: it takes the element node, an ordered map from child nodes to their models, a reporter
 * and a problem number, and runs order, component, requirement, alternative, exclusivity, child,
 * multiway and error-handling checks in turn. Each check reports a severity, an offset range and a
 * message, and evalEnd limits every range to the first line of the element's text.
 */
package org.mule.tooling.ui.modules.core.widgets;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DEMOElementWrapper;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeValidator;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.namespace.QName;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.requirement.AbstractValidationCallback;
import org.mule.tooling.core.requirement.RequirementValidator;
import org.mule.tooling.core.requirement.ValidationResult;
import org.mule.tooling.core.validation.Message;
import org.mule.tooling.core.validation.ValidationConstants;
import org.mule.tooling.model.messageflow.DefaultNodeNameProvider;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitorAdapter;
import org.mule.tooling.model.module.ContainerDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedContainerDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.model.module.filter.ModuleManagerNodeDefinitionResolver;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractCompositeAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroupRequirement;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ChildElementAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.DynamicElementModel;
import org.mule.tooling.ui.modules.core.widgets.meta.IComponentValidator;
import org.mule.tooling.ui.modules.core.widgets.meta.LabelHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.MultiWayHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TextAttributeMeta;

public class DefinitionElement implements ElementModel
{

    public static final String NO_VALID_OPERATION_SELECTED_MESSAGE = "No valid operation selected.";


    /**
     * Callback handed to RequirementValidator for one requirement. It holds the reporter, node,
     * problem number, end offset and message so that a failed result can be reported once
     * validation has run.
     */
    class ProblemReporterCallback extends AbstractValidationCallback<ValidationResult> {

        private IProblemReporter reporter;
        private DomainEditingModelObject pNode;
        private int number;
        private int end;
        private String errorMessage;

        public ProblemReporterCallback(IProblemReporter reporter, DomainEditingModelObject pNode, int number, int end, String errorMessage) {
            super(true);
            this.reporter = reporter;
            this.pNode = pNode;
            this.number = number;
            this.end = end;
            this.errorMessage = errorMessage;
        }

        @Override
        public void doRun(ValidationResult result) {
            if (!result.isSuccessful()) {
                // A failed result is reported with code 4 from the node's start offset to the
                // precomputed end. A successful result reports nothing.
                reporter.accept(4, pNode.getOffset(), end, errorMessage, number);
            }
        }
    }

    /**
     * Attribute names that let an on-error handler pass validateOnError; any one of them present
     * on the handler is enough.
     */
    private static final ArrayList<String> ON_ERROR_VALID_ATTRS = Lists.newArrayList("ref", "when", "type");

    /**
     * Qualified element name. The constructor fills in a prefix when the given one is empty, and
     * getName, getPrefix, getUrl, getShortName, toString and the endpoint mode checks all read it.
     */
    private QName name;

    private AttributeContext context;
    protected static ImageRegistry registry;


    /**
     * Prefix plus colon that getName puts in front of the local part. It stays empty for the core
     * prefix, so core elements keep bare local names.
     */
    private String propAdd = "";
    public final NodeDefinition def;

    public DefinitionElement(NodeDefinition def, QName localName, AttributeContext ctx) {
        this.def = def;
        this.name = localName;
        this.context = ctx;
        
        // An empty prefix is derived from the last path segment of the namespace URI. For example,
        // a namespace ending in /mule/file with local part read gives prefix file, and getName
        // then returns file:read.
        if (localName.getPrefix().length()==0){
            this.name = QNameUtils.get(localName.getLocalPart(),calcPref(localName.getNamespaceURI()),localName.getNamespaceURI());
        }
        // This runs after the prefix has been filled in, so a derived prefix also gets the colon
        // form, unless it is exactly core.
        String namespacePrefix = name.getPrefix();
        if (!namespacePrefix.equals("core"))
        {
            propAdd = namespacePrefix + ":";
        }
    }

    /**
     * Returns everything after the last slash. With no slash, lastIndexOf gives -1 and the whole
     * URI comes back; a trailing slash gives an empty prefix.
     */
    private String calcPref(String namespaceURI) {
        return namespaceURI.substring(namespaceURI.lastIndexOf('/')+1);
    }

    public NodeDefinition getDef() {
        return def;
    }

    public boolean isExplicitlyAllowedChild(NestedDefinition nd)
    {
        // True only when the service exists and explicitly allows the nested definition; a missing
        // service gives false.
        AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
        if (service != null && service.isExplicitlyAllowed(nd))
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAllowedChild(ElementModel resolveElement)
    {
        // Without a service, or when the service allows any child, every element model is
        // accepted.
        AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
        if (service != null && (!service.isAllowAny()))
        {
            if (resolveElement instanceof DefinitionElement)
            {
                DefinitionElement definitionElement = (DefinitionElement) resolveElement;
                NodeDefinition nodeDefinition = definitionElement.def;
                if (nodeDefinition instanceof NestedDefinition)
                {
                    NestedDefinition nestedDefinition = (NestedDefinition) nodeDefinition;
                    if (service != null)
                    {
                        return service.isAllowedChild(nestedDefinition);
                    }
                }
            }
            // Under a restricting service, only a DefinitionElement backed by a NestedDefinition
            // can pass, and only when the service accepts it; text and other models are refused.
            return false;
        }
        return true;
    }

    public String getName()
    {
        return propAdd + name.getLocalPart();
    }

    @Override
    public HashSet<AttributeModel> getAllProperties() {
        // Builds the set of attributes offered for this element, or returns null when nothing is
        // known about it.
        AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
        if (service == null){
            String attrName = name.getLocalPart();
            String attrNamespace = name.getNamespaceURI();    
            // The special case applies only when there is no service and the local name is choice
            // or all in the core namespace URI being compared. It offers a single Boolean tracking
            // attribute.
            if (("choice".equals(attrName) || "all".equals(attrName)) && "http://www.garletia.org/schema/mule/core".equals(attrNamespace))
            {
                HashSet<AttributeModel> allProperties = new HashSet<AttributeModel>();
                allProperties.add(new BasicAttributeModel("tracking:enable-default-events").withClass("class java.lang.Boolean"));
                return allProperties;
            }
            return null;
        }
        Map<String, AttributeCategory> attributeCategoryMap = service.getAttributeCategoryMap();
        HashSet<AttributeModel> result = new HashSet<AttributeModel>();
        // The name and description attributes in the doc prefix are added first, and only when the
        // definition allows them.
        if (def.getAllowsName())
        {
            result.add(new BasicAttributeModel("doc:name"));
        }
        if (def.getAllowsDescription())
        {
            result.add(new BasicAttributeModel("doc:description"));
        }
        // A null context or null version turns off category and group version filtering. Helpers
        // are still asked to match the version one by one in addAllHelpers.
        String version = context == null ? null : context.getVersion();
        for (AttributeCategory a : attributeCategoryMap.values())
        {
            if (version != null && !a.matches(version))
            {
                continue;
            }
            for (AttributeGroup g : a.getGroups())
            {
                if (version!=null && !g.matches(version))
                {
                    continue;
                }
                addAllAttributesFromGroup(g, version, result);
            }
        }
        return result;
    }

    private void addAllAttributesFromGroup(final AttributeGroup group, final String version,
                                           final HashSet<AttributeModel> out)
    {
        // The visitor separates endpoints from all other definitions. For an endpoint, a group
        // with a non-blank mode contributes only when this element's name is the inbound or
        // outbound element that the mode names. Any other definition takes every group.
        def.accept(new NodeDefinitionVisitorAdapter()
        {
            @Override
            public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
                final String mode = group.getMode();
                final boolean hasMode = mode != null && StringUtils.isNotBlank(mode);
                if (hasMode) {
                    if (elementNameBelongsToMode(name, mode, endpointDefinition)) {
                        defaultVisit(endpointDefinition);
                    }
                } else {
                    defaultVisit(endpointDefinition);
                }
            }

            @Override
            public void defaultVisit(NodeDefinition containerDefinition) {
                Iterable<AttributeHelper> helpers = group.elements();
                addAllHelpers(helpers, version, out);
            }
        });
    }

    /**
     * The whole qualified name must equal the endpoint's inbound or outbound element, and the mode
     * must be the matching literal. For example, mode outbound against the inbound element gives
     * false.
     */
    private boolean elementNameBelongsToMode(QName _name, String mode, EndpointDefinition endpointDefinition) {
        QName inboundMuleElement = endpointDefinition.getInboundMuleElement();
        QName outboundMuleElement = endpointDefinition.getOutboundMuleElement();
        if (_name.equals(inboundMuleElement) && mode.equals("inbound")
            || _name.equals(outboundMuleElement) && mode.equals("outbound"))
        {
            return true;
        }
        return false;
    }

    private void addAllHelpers(Iterable<AttributeHelper> helpers, String version,
                               final HashSet<AttributeModel> out) {
        // Helpers are handled in iteration order, and composites recurse, so nested helpers are
        // flattened into the same output set.
        for (final AttributeHelper h : helpers)
        {
            if (!h.matches(version))
            {
                continue;
            }
            // Child-element helpers stand for nested XML elements rather than attributes, so they
            // are never offered as properties.
            if (h instanceof ChildElementAttributeHelper) {
                continue;
            }
            if (h.isAttribute())
            {
                if (h instanceof LabelHelper)
                {
                    continue;
                }

                // A composite's children are added before the composite's own hidden or transient
                // check, so the children of a hidden composite can still appear.
                if (h instanceof AbstractCompositeAttributeHelper)
                {
                    AbstractCompositeAttributeHelper composite = (AbstractCompositeAttributeHelper) h;
                    final List<AttributeHelper> children = composite.getChildren();
                    addAllHelpers(children, version, out);
                }
                if (h.isHiddenForUser() || h.isTransient())
                {
                    continue;
                }

                // The model is built before the mode check, but it is added to the output only
                // through the visitor below.
                final AttributeModel attributeModel = new AttributeModelWithHelper(h, context);
                final String mode = h.getMode();
                final boolean hasMode = mode != null && StringUtils.isNotBlank(mode);
                // This repeats the group-level mode rule for each helper. On an endpoint, a helper
                // whose mode is inbound is offered only on the inbound element, while other
                // definition kinds ignore the mode.
                def.accept(new NodeDefinitionVisitorAdapter()
                {
                    @Override
                    public void visitEndpointDefinition(EndpointDefinition endpointDefinition) {
                        if (hasMode) {
                            if (elementNameBelongsToMode(name, mode, endpointDefinition)) {
                                defaultVisit(endpointDefinition);
                            }
                        } else {
                            defaultVisit(endpointDefinition);
                        }
                    }

                    @Override
                    public void defaultVisit(NodeDefinition containerDefinition)
                    {
                        out.add(attributeModel);
                    }
                });
            }
        }
    }

    /**
     * True only for elements that are neither nested nor the default error handler. A route counts
     * as not nested here, so it does increment.
     */
    public boolean shouldIncNumber() {
        final boolean ignored = ignoreInc();
        if (!isNested() && !ignored){
            return true;
        }
        return false;
    }

    private boolean isNested() {
        // Nested definitions count as nested except routes; nested containers always count as
        // nested.
        if(def instanceof NestedDefinition && !(def instanceof RouteDefinition) || def instanceof NestedContainerDefinition) {
            return true;
        }
        return false;
    }

    private boolean ignoreInc() {
        return ModelUtils.isDefaultErrorHandler(def);
    }

    public String getUrl()
    {
        return name.getNamespaceURI();
    }

    public String getDescription()
    {
        return def.getDescription();
    }

    public boolean mayHaveChilds()
    {
        return false;
    }
    
    public Image getIconImage(){
        return def.getIconImage();
    }

    public boolean isAbstract()
    {
        // Hidden when the definition is abstract and not overridden, or when it is hidden from
        // XML, whatever its abstract flag.
        if ((def.isAbstract() && !def.isOverriden()) || (def.isHiddenFromXML()))
        {
            return true;
        }
        return false;
    }

    public String getPrefix()
    {
        return name.getPrefix();
    }
    
    public static boolean isInboundElement(IDocumentElementNode node, ElementModel model)
    {    
        // Answers false for any node or model that is not a domain object and a definition
        // element.
        if (node instanceof DomainEditingModelObject && model instanceof DefinitionElement)
        {        
            DomainEditingModelObject element = (DomainEditingModelObject)node; 
            DefinitionElement de = (DefinitionElement) model;
            NodeDefinition nodeDefinition = de.getDef();
            if (!(nodeDefinition instanceof EndpointDefinition)) {
                return false;
            }
            EndpointDefinition ed = (EndpointDefinition)nodeDefinition;
            if (ed.isSupportsInbound())
            {
                // Only local names are compared, so an element with the same local name under
                // another namespace also matches.
                String xmlLocalName = element.getLocalName();
                QName inboundMuleElement = ed.getInboundMuleElement();
                String inboundLocalName = inboundMuleElement.getLocalPart();                        
                if (xmlLocalName.equals(inboundLocalName))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public static boolean isOutboundElement(IDocumentElementNode node, ElementModel model)
    {    
        if (node instanceof DomainEditingModelObject && model instanceof DefinitionElement)
        {        
            DomainEditingModelObject element = (DomainEditingModelObject)node; 
            DefinitionElement de = (DefinitionElement) model;
            NodeDefinition nodeDefinition = de.getDef();
            if (!(nodeDefinition instanceof EndpointDefinition)) {
                return false;
            }
            EndpointDefinition ed = (EndpointDefinition)nodeDefinition;
            if (ed.isSupportsOutbound())
            {                
                // Mirrors isInboundElement for the outbound element. An endpoint that supports
                // both directions and uses the same local name for both matches both checks.
                String xmlLocalName = element.getLocalName();
                QName outboundMuleElement = ed.getOutboundMuleElement();
                String outboundLocalName = outboundMuleElement.getLocalPart();                
                if (xmlLocalName.equals(outboundLocalName))
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public void validateChildren(final DomainEditingModelObject node, final LinkedHashMap<IDocumentElementNode, ElementModel> childMap, final IProblemReporter reporter, int number)
    {
    	// A definition without a component service gets no child validation at all.
    	AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
    	if (service == null) {
    		return;
    	}
    	
    	// Add attributes elements to the supported child elements
        final List<AttributeHelper> childElements = new ArrayList<>();
        // The order check must know every child the service declares, including non-attribute
        // helpers such as inner-text entries, so both lists are merged here.
        childElements.addAll(Arrays.asList(service.getChildElements()));
        childElements.addAll(service.getAllAttributes().stream().filter(x -> !x.isAttribute()).collect(Collectors.toList()));
        
        // The order check runs first and reports at most one problem, then returns. The remaining
        // checks run whatever its result.
        validateChildrenOrder(childMap, childElements, reporter, node, number);
        
        IComponentValidator componentValidator = service.getComponentValidator();
        if (componentValidator != null) {
        	final Message componentValidationResult = componentValidator.validateComponent(node);
        	
        	// a validator written to the older contract answers null for a valid component
        	if (componentValidationResult != null && componentValidationResult != ValidationConstants.MESSAGE_OK) {
        		int end = evalEnd(node);
        		reporter.accept(componentValidationResult.getSeverity().getCode(), node.getOffset(), end, componentValidationResult.getMessage(), number);
        	}
        }
                            
        // The remaining checks run in a fixed sequence and all share the same problem number. The
        // property map is built once from the node's text, attributes and nested children and
        // handed to the checks that need it.
        validateDefinitionRequirements(node, reporter, number);
        PropertyCollectionMap nodePropertyCollectionMap = fillPropertyCollecitonMapFromNode(node);
        validateRequirementAlternatives(node, reporter, number, service, nodePropertyCollectionMap);
        validateRepeatedAndNotAllowMultiple(node, reporter, number, service, nodePropertyCollectionMap);
        validateChildNodes(node, childMap, reporter, number, service);
        validateMultiwayRequiredChildren(service, reporter, node, number);
        validateErrorMappings(node, childMap, reporter, number, service);
        // The error-handler check starts one number higher and then adds each handler's index to
        // that base.
        validateErrorHandlers(node, childMap, reporter, number + 1, service);
    }

    private void validateErrorHandlers(final DomainEditingModelObject node,
                                       final LinkedHashMap<IDocumentElementNode, ElementModel> childMap,
                                       final IProblemReporter reporter, int number,
                                       final AbstractComponentMeta service) {
        // Applies to both error-handler kinds. Children are collected in the map's iteration
        // order, which is its insertion order, so the handler removed below is the last one
        // inserted.
        if (ModelUtils.isErrorHandler(def) || ModelUtils.isDefaultErrorHandler(def)) {

            final List<IDocumentElementNode> onErrors = new ArrayList<>();

            childMap.forEach((k,v)->{
                if (v instanceof DefinitionElement && ModelUtils.isOnError(((DefinitionElement) v).getDef())) {
                    onErrors.add(k);
                }
            });

            if (!onErrors.isEmpty()) {
                // The last on-error is dropped before checking, so it alone may omit when, type
                // and ref. With three handlers, the first two are checked with numbers base and
                // base+1.
                onErrors.remove(onErrors.size() - 1);
                IntStream.range(0, onErrors.size())
                    .forEach(index -> validateOnError(onErrors.get(index), reporter, number + index));
            }
        }
    }

    private void validateOnError(final IDocumentElementNode onError, final IProblemReporter reporter, int number) {
        // The handler passes if it has any one of ref, when or type, with any value.
        boolean hasAnyAttribute = Arrays.stream(onError.getNodeAttributes())
            .anyMatch(attribute -> ON_ERROR_VALID_ATTRS.contains(attribute.getAttributeName()));
        if (!hasAnyAttribute) {
            reporter.accept(4, onError.getOffset(), evalEnd(onError),
                "Every handler (except for the last one) within an 'error-handler' must specify a 'when' or 'type' attribute.",
                number);
        }
    }

    private void validateErrorMappings(final DomainEditingModelObject node,
                                       final LinkedHashMap<IDocumentElementNode, ElementModel> childMap, final IProblemReporter reporter, int number, final AbstractComponentMeta service) {
        // Error mappings are identified by their definition. Collecting them in a set loses the
        // map's order, which only affects the order of the offending types in the message.
        Set<IDocumentElementNode> errorMappings = Sets.newHashSet();

        childMap.forEach((k,v)->{
            if (v instanceof DefinitionElement && ModelUtils.isErrorMapping(((DefinitionElement) v).getDef())) {
                errorMappings.add(k);
            }
        });

        validateMultipleAnySources(node, reporter, number, errorMappings);
        validateRepeatedSources(node, reporter, number, errorMappings);
    }

    private void validateRepeatedSources(final DomainEditingModelObject node, final IProblemReporter reporter, int number, final Set<IDocumentElementNode> errorMappings) {
        // A missing or blank sourceType counts as ANY, so an empty mapping and an explicit ANY
        // collide as repeats.
        final List<String> sources = errorMappings
                .stream()
                .map(mapping -> {
                    String sourceTypes = mapping.getXMLAttributeValue("sourceType");
                    if (StringUtils.isBlank(sourceTypes)) {
                        return "ANY";
                    }

                    return sourceTypes;
                })
                .collect(Collectors.toList());

        // Comparing sizes detects any duplicate. The disjunction lists the surplus copies: sources
        // A, A, B against distinct A, B leaves A, and three copies of A leave A twice.
        final List<String> distinctSources = sources.stream().distinct().collect(Collectors.toList());
        if (sources.size() != distinctSources.size()) {
            reporter.accept(4, node.getOffset(), evalEnd(node),
                    String.format("Repeated source types are not allowed. Offending types are '%s'.", Joiner.on("', '").join(CollectionUtils.disjunction(sources, distinctSources))),
                    number);
        }
    }

    private void validateMultipleAnySources(final DomainEditingModelObject node, final IProblemReporter reporter, int number, final Set<IDocumentElementNode> errorMappings) {
        // Counts the mappings that are empty or whose sourceType is ANY in any letter case; two or
        // more trigger one report on the parent.
        final boolean moreThanOneAny = errorMappings
                .stream()
                .filter(mapping -> {
                    String sourceType = mapping.getXMLAttributeValue("sourceType");
                    if (sourceType != null && !StringUtils.isBlank(sourceType)) {
                        return sourceType.toUpperCase().equals("ANY");
                    }
                    return true;
                })
                .count() > 1;

        if (moreThanOneAny) {
            reporter.accept(4, node.getOffset(), evalEnd(node), "Only one mapping for 'ANY' or an empty source type is allowed.", number);
        }
    }

    /**
     * Builds a tree of properties from the parsed XML. Non-empty text goes under the #text key,
     * each attribute goes under its name, and each domain-object child adds a nested collection
     * keyed by its local name, built by recursion.
     */
    private PropertyCollectionMap fillPropertyCollecitonMapFromNode(DomainEditingModelObject node) {
    	PropertyCollectionMap nodePropertyCollectionMap = new PropertyCollectionMap();
    	if(node.getTextNode() != null && StringUtils.isNotEmpty(node.getTextNode().getText())) {
    		nodePropertyCollectionMap.addProperty("#text", node.getTextNode().getText());
    	}
        for (IDocumentAttributeNode n : node.getNodeAttributes())
        {
        	nodePropertyCollectionMap.addProperty(n.getAttributeName(), n.getAttributeValue());
        }
        
        for (IDocumentElementNode child : node.getChildNodes()) {
        	if (child instanceof DomainEditingModelObject) {
        		final PropertyCollectionMap newPropertyCollection = fillPropertyCollecitonMapFromNode((DomainEditingModelObject) child);
        		nodePropertyCollectionMap.addPropertyCollection(((DomainEditingModelObject) child).getLocalName(), newPropertyCollection);
        	}
        }
        
        return nodePropertyCollectionMap;
	}

	private void validateDefinitionRequirements(final DomainEditingModelObject node, final IProblemReporter reporter, int number) {
		// Only requirements that are required and not ambiguous are checked. Each one gets its own
		// callback, and any report happens inside the validator's callback.
		def.getRequirements().stream().filter(x -> x.isRequired() && !x.isAmbiguous()).forEach(requirement -> {
            int end = evalEnd(node);
            final String errorMessage = requirement.getErrorMesssage();
            ProblemReporterCallback callback = new ProblemReporterCallback(reporter, node, number, end, errorMessage);
            RequirementValidator.validate(context.getProject(), requirement, callback, false);
        });
	}

	private void validateRequirementAlternatives(final DomainEditingModelObject node, final IProblemReporter reporter,
			int number, AbstractComponentMeta service, PropertyCollectionMap nodePropertyCollectionMap) {
		List<AttributeGroupRequirement> alternativesRequirement = service.getAttributeGroupRequirements();
        if (!alternativesRequirement.isEmpty()){
            // The properties come from generating a pattern node through the service, not from the
            // raw attribute map. Multiway attributes are thus present in the form each requirement
            // checks.
            IReadOnlyPropertyCollection propertiesWithMultiwayAttributes = getPropertyCollectionWithMultiWayAttributes(service, node);
            PropertyCollectionMap propertiesMapWithMultiwayAttributes = new PropertyCollectionMap(propertiesWithMultiwayAttributes);
            for (AttributeGroupRequirement requirement : alternativesRequirement){
                Message validate = requirement.validate(propertiesMapWithMultiwayAttributes);
                // Messages are compared by reference against the shared OK constant. Any other
                // message is reported with its own severity code.
                if(validate != ValidationConstants.MESSAGE_OK){
                    int end = evalEnd(node);
                    reporter.accept(validate.getSeverity().getCode(), node.getOffset(), end, validate.getMessage(), number);
                }
            }
        }
	}

	private void validateRepeatedAndNotAllowMultiple(final DomainEditingModelObject node, final IProblemReporter reporter,
			int number, AbstractComponentMeta service, PropertyCollectionMap nodePropertyCollectionMap) {
		// Each attribute present on the node is checked against its declared alternatives, and the
		// first alternative also present is reported. When two attributes list each other, both
		// directions produce a message.
		for (AttributeHelper helper : service.getAllAttributes())
        {
            HashSet<String> logicalAlternativeTo = helper.getAlternatives();
            if (!logicalAlternativeTo.isEmpty() && nodePropertyCollectionMap.hasProperty(helper.getId()))
            {
                // For example, helper path with alternatives {url} on a node that has both
                // attributes gives "Attribute path should not be specified together with attribute
                // 'url'".
                Optional<String> alternativeAttribute = logicalAlternativeTo.stream().filter(s -> nodePropertyCollectionMap.hasProperty(s)).findFirst();
                if (alternativeAttribute.isPresent())
                {
                    int end = evalEnd(node);
                    reporter.accept(4, node.getOffset(), end, "Attribute " + helper.getId() + " should not be specified together with attribute '" + alternativeAttribute.get() + "'", number);
                }
            }
        }
	}

	private void validateChildNodes(final DomainEditingModelObject node, final LinkedHashMap<IDocumentElementNode, ElementModel> childMap,
			final IProblemReporter reporter, int number, AbstractComponentMeta service) {
		// Checks whether the child is a valid child for this element.
        Set<AttributeHelper> requiredChildren = new HashSet<>(service.getRequiredChildren());

        HashSet<NodeDefinition> defs = new HashSet<>();
        
        final Set<IDocumentElementNode> elements = childMap.keySet();
        for (final IDocumentElementNode elementNode : elements) {
        	ElementModel elementModel = childMap.get(elementNode);
        	if (elementModel instanceof DefinitionElement) {
        		DefinitionElement definitionElement = (DefinitionElement) elementModel;
        		NodeDefinition nodeDefinition = definitionElement.def;
        		// defIsNested is taken from the model's own definition before any lookup. A
        		// definition replaced by the module manager lookup is still treated as not nested
        		// in the repeat and allowed checks.
        		boolean defIsNested = nodeDefinition instanceof NestedDefinition;
        		if (!defIsNested) {
        			DomainEditingModelObject ml = (DomainEditingModelObject) elementNode;
        			// The lookup uses the XML local name and namespace, with a null prefix, so a
        			// top-level definition can be swapped for a nested definition registered under
        			// the same element name.
        			QName qName = QNameUtils.get(ml.getLocalName(), null, ml.getNamespace());
        			NestedDefinition nestedDefinition = MuleCorePlugin.getModuleManager().getNestedDefinition(qName);
        			nodeDefinition = nestedDefinition != null ? nestedDefinition : nodeDefinition;
        		}
        		if (defIsNested) {
        			// The set's add returns false on the second and later sight of the same
        			// definition. Only then does allowMultiple decide whether the repeat is
        			// reported on that child's range.
        			if (!defs.add(nodeDefinition)) {
        				//this is a repeated element
						if (!service.allowMultiple((NestedDefinition) nodeDefinition)) {
							reporter.accept(4, elementNode.getOffset(), evalEnd(elementNode), "Element: " + nodeDefinition.getName() + " is not allowed to be repeated", number);
						}
					}
				}
        		
        		// This means I have a child.
        		if (!defIsNested || !service.isAllowedChild((NestedDefinition) nodeDefinition)) {
                	if (service != null && !service.isAllowAny()) {
                		if (!canBeInsideEndpoint(nodeDefinition)) {
                			//Special case for routes
                    		NodeDefinition fruta = service.getDefinition();
                    		// When the service's definition is a route, the route's accepts filter
                    		// gets the last word. Any other definition reports the child as not
                    		// allowed.
                    		if (fruta instanceof RouteDefinition) {
                    			RouteDefinition route = (RouteDefinition) fruta;
                    			if (!route.getAcceptsFilter().accepts(nodeDefinition, ModuleManagerNodeDefinitionResolver.get())) {
                    				reporter.accept(4, elementNode.getOffset(), evalEnd(elementNode), "Element: " + getDisplayName(nodeDefinition) + " is not allowed to be child of element " + getDisplayName(def), number);	
                    			}
                    		} else {
                    			reporter.accept(4, elementNode.getOffset(), evalEnd(elementNode), "Element: " + getDisplayName(nodeDefinition) + " is not allowed to be child of element " + getDisplayName(def), number);				
                    		}
                		}
                	}
                }

        		// Remove from the list of required children
        		final NodeDefinition currentDef = nodeDefinition;
    			// After this step the set holds only ChildElementAttributeHelper entries that do
    			// not accept this child. The effectively final copy is needed for use inside the
    			// lambda.
    			requiredChildren = requiredChildren.stream()
    				.filter(ChildElementAttributeHelper.class::isInstance)
    				.map(ChildElementAttributeHelper.class::cast)
    				.filter(helper -> !helper.isAllowed(currentDef))
    				.collect(Collectors.toSet());
        	} else if (elementModel instanceof TextElementModel) {
        		// I have a child which is a text node. Let's calculate the name of the attribute
        		String elementName = ((TextElementModel) elementModel).getShortName();
        		// Remove from the list of required children
    			requiredChildren = requiredChildren.stream()
    					.filter(TextAttributeMeta.class::isInstance)
    					.map(TextAttributeMeta.class::cast)
    					.filter(helper -> !helper.getId().equals(elementName))
    					.collect(Collectors.toSet());
    		}
        }
        
        // Each required entry still left produces its own report on the parent's first-line range.
        for (AttributeHelper s : requiredChildren) {
        	int end = evalEnd(node);
        	reporter.accept(4, node.getOffset(), end, "Required element: " + s.getCaption() + " is missing", number);
		}
	}

	private void validateMultiwayRequiredChildren(AbstractComponentMeta service, final IProblemReporter reporter, final DomainEditingModelObject pNode, int number) {
		// Only services that declare a multiway helper pay for building the generated property
		// collection. Each multiway helper then reports its own problems.
		final boolean hasMultiwayAttribute = service.hasHelper(MultiWayHelper.class);
		
		if (hasMultiwayAttribute) {
			IReadOnlyPropertyCollection propertyCollection = getPropertyCollectionWithMultiWayAttributes(service, pNode);
			service.getMultiwayHelpers().forEach(h -> h.validateMultiWay(propertyCollection, reporter, pNode, number));
		}
	}

	/**
	 * Wraps the node, lets the service generate a fresh pattern node from it, and then searches
	 * the generated property tree for the collection built for this wrapper.
	 */
	public static IReadOnlyPropertyCollection getPropertyCollectionWithMultiWayAttributes(AbstractComponentMeta service, DomainEditingModelObject pNode) {
		IElementWrapper element = wrap(pNode);
	    PatternNode node = new PatternNode(new DefaultNodeNameProvider(), null);
	    service.generate(element, node);
	    IReadOnlyPropertyCollection propertyCollection = node.getProperties();
		return findCorrespondingPropertyCollection(propertyCollection, element);
	}

	private static IReadOnlyPropertyCollection findCorrespondingPropertyCollection(
			final IReadOnlyPropertyCollection propertyCollection, final IElementWrapper element) {
		IReadOnlyPropertyCollection correspondingCollection = propertyCollection;
		
		// The match is by reference, so only the wrapper created in the caller can match. When the
		// root collection is that element's own, it is returned directly.
		if (correspondingCollection.getElement() != element) {
			final List<IReadOnlyPropertyCollection> propertyCollections = correspondingCollection.getPropertyCollections();
			for (IReadOnlyPropertyCollection collection : propertyCollections) {
				IReadOnlyPropertyCollection foundCollection = findCorrespondingPropertyCollection(collection, element);
				if (foundCollection != null) {
					correspondingCollection = foundCollection;
					return correspondingCollection;
				}
			}
		} else {
			return correspondingCollection;
		}
		
		return correspondingCollection;
	}

	private static IElementWrapper wrap(DomainEditingModelObject pNode) {
		IElementWrapper element = new DEMOElementWrapper(pNode);
		return element;
	}

    /**
     * 
     * Checks the order of the children.
     * 
     * If this component has children that are in a bad order, this validation displays one error.
     *
     */
    private void validateChildrenOrder(final LinkedHashMap<IDocumentElementNode, ElementModel> childMap,
    		final List<AttributeHelper> supportedChildElements, final IProblemReporter reporter,
    		final DomainEditingModelObject pNode, final int number) {
    	
        // With one child or fewer, or with no declared child elements, there is no order to check.
        if (childMap.size() > 1 && !supportedChildElements.isEmpty()) {
            int lastXmlOrder = -1;
            ElementModel lastElementModel = null;
            // The map iterates in insertion order, and the check expects each known child's XML
            // order never to drop. Equal orders are accepted, and children with no matching helper
            // are skipped without changing the last order.
            for (Map.Entry<IDocumentElementNode, ElementModel> child : childMap.entrySet()) {
                ElementModel childValue = child.getValue();
                if (childValue != null) {
                    AttributeHelper helper = getChildElementAttributeHelperForElementModel(childValue, supportedChildElements);
                    if (helper != null) {
                        int childXmlOrder = helper.getXmlOrder();
                        // For example, helpers A with order 1 and B with order 2, and children B
                        // then A: at A, 1 < 2, so one message says A must be before B, and
                        // checking stops.
                        if (childXmlOrder < lastXmlOrder) {
                        	reporter.accept(4, pNode.getOffset(), evalEnd(pNode), "Element " + pNode.getLocalName() + " has children in incorrect order: " + childValue.getName() +
                            		" must be before of " + lastElementModel.getName(), number);
            				return;
                        }
                        lastXmlOrder = childXmlOrder;
                        lastElementModel = childValue;
                    }
                }
                else {
                    // A child with no model does not take part in the order check; its namespace
                    // and local name are only written to standard output.
                    if (child.getKey() instanceof DomainEditingModelObject){
                        DomainEditingModelObject domainEditingModelObject = (DomainEditingModelObject) child.getKey();
                        System.out.println("There is not a definition for the element: "  +domainEditingModelObject.getNamespace() + "/" + domainEditingModelObject.getLocalName());
                    }
                }
                
            }
        }
    }

    private AttributeHelper getChildElementAttributeHelperForElementModel(ElementModel child, List<AttributeHelper> supportedChildElements) {
		// The first supported helper that matches in list order wins. A definition child matches
		// by definition id, either directly or through a child-element helper's allowed
		// definitions. Any other model matches by short name.
		for (AttributeHelper supportedChild : supportedChildElements) {
			if (child instanceof DefinitionElement) {
				NodeDefinition childNodeDefinition = ((DefinitionElement) child).getDef();
				
	            // A child without a definition has a null id, which never equals a helper id, so
	            // only other models can match by name.
	            String childId = childNodeDefinition != null ? childNodeDefinition.getId() : null;
				if (supportedChild.getId().equals(childId)){
				    return supportedChild;
				} else if (supportedChild instanceof ChildElementAttributeHelper) {
				    for (NodeDefinition childDef : ((ChildElementAttributeHelper) supportedChild).getAllowedDefinitions()){
				        if (childDef.getId().equals(childId)){
				            return supportedChild;                      
				        }
				    }
				}
			} else if (supportedChild.getId().equals(child.getShortName())) {
				return supportedChild;
			}
		}
		return null;
	}

    /**
     * Prefers the XML local part of the element for containers and nested definitions, falls back
     * to the definition name, and returns null for a null definition.
     */
    private String getDisplayName(NodeDefinition nodeDefitinion) {
        if(nodeDefitinion != null){
            if (nodeDefitinion instanceof ContainerDefinition) {
                ContainerDefinition containerDefinition = (ContainerDefinition) nodeDefitinion;
                if (containerDefinition.getMuleElement() != null) {
                    return containerDefinition.getMuleElement().getLocalPart();
                }
            } else  if (nodeDefitinion instanceof NestedDefinition) {
                NestedDefinition nestedDefinition = (NestedDefinition) nodeDefitinion;
                if (nestedDefinition.getMuleElement() != null) {
                    return nestedDefinition.getMuleElement().getLocalPart();
                }
            } 
            return nodeDefitinion.getName();
        }
        return null;
    }
    
    public void validateScopeNode(final DomainEditingModelObject pNode, final LinkedHashMap<IDocumentElementNode, ElementModel> childMap, final IProblemReporter reporter, int number)
    {
        final Set<IDocumentElementNode> elements = childMap.keySet();
        for (IDocumentElementNode iDocumentElementNode : elements)
        {
            // Every inbound endpoint child produces its own report, each placed on the parent's
            // first-line range.
            if (DefinitionElement.isInboundElement(iDocumentElementNode, childMap.get(iDocumentElementNode)))
            {            
                String message = pNode.getXMLTagName() + " shouldn't contain " + iDocumentElementNode.getXMLTagName();
                int end = evalEnd(pNode);
                reporter.accept(4, pNode.getOffset(), end, message, number);
            }
        }
                
    }

    private static int evalEnd(IDocumentElementNode node) {
        // The range covers only the first line of the element's text when that text starts with a
        // tag and contains a newline; otherwise it covers the whole text.
        String s = node.toString();
        int indexOfNewLine = s.indexOf('\n');
        int start = node.getOffset();
        // For example, offset 100 with text starting "<flow name=\"a\">" followed by a newline at
        // index 15 gives end 115. Single-line text of length 20 at offset 100 gives 120.
        int end = start + (s.startsWith("<") && indexOfNewLine != -1 ? indexOfNewLine : s.length());
        return end;
    }

    private static boolean canBeInsideEndpoint(NodeDefinition d)
    {
        if (d == null)
        {
            return false;
        } 
        String id = d.getId();
        // Pattern definitions pass, as do definitions whose id ends with one of the listed
        // suffixes.
        if (d instanceof PatternDefinition || id.endsWith("logger") || id.endsWith("splitter") || id.endsWith("resequencer") || id.endsWith("aggregator") || id.endsWith("-service") || id.endsWith("-client") || id.endsWith("custom-processor")
            || id.endsWith("/processor"))
        {
            return true;
        }
        return false;
    }

    @Override
    public String getShortName()
    {
        return name.getLocalPart();
    }
    
    
    public boolean isAllowedCompletionChild(ElementModel childElement) {
        // Dynamic models are always offered; with no service nothing else is.
        if (childElement instanceof DynamicElementModel) {
            return true;
        }
        AbstractComponentMeta service= def.getService(AbstractComponentMeta.class);
        if (service == null){
            return false;
        }
        // A container accepts any model that is neither nested nor global, including models that
        // are not definition elements.
        if (def instanceof ContainerDefinition) {
            if (!isNested(childElement) && !isGlobal(childElement)){
                return true;
            }
            return false;
        }
        // Outside containers, only nested definition children are offered, and only when the
        // service allows them for completion.
        if (childElement instanceof DefinitionElement)
        {
            DefinitionElement childDefinitionElement = (DefinitionElement) childElement;
            NodeDefinition childNodeDefinition = childDefinitionElement.getDef();
            if (childNodeDefinition instanceof NestedDefinition)
            {
                NestedDefinition childNestedDefinition = (NestedDefinition) childNodeDefinition;
                if (service != null)
                {
                    return service.isAllowedChildCompletion(childNestedDefinition);
                }
            }
        }
        return false;
    }


    private boolean isNested(ElementModel elementModel) {
        if (elementModel instanceof DefinitionElement) {
            DefinitionElement definitionElement = (DefinitionElement) elementModel;
            NodeDefinition nodeDefinition = definitionElement.getDef();
            return nodeDefinition instanceof NestedDefinition;
        }
        return false;
    }


    private boolean isGlobal(ElementModel elementModel) {
        if (elementModel instanceof DefinitionElement) {
            DefinitionElement definitionElement = (DefinitionElement) elementModel;
            NodeDefinition nodeDefinition = definitionElement.getDef();
            return nodeDefinition instanceof GlobalDefinition;
        }
        return false;
    }
    
    public boolean skipUnknownChildren(){
        return true;
    }
    
    public ElementModel.InnerTextValidator getTextValidator() {
        if (def != null) {
            AbstractComponentMeta service = def.getService(AbstractComponentMeta.class);
            if (service != null) {
                final AttributeHelper h;
                AttributeHelper innerTextAttributeHelper = null;
                Collection<AttributeHelper> allAttributes = service.getAllAttributes();
                // The first non-attribute helper in the service's iteration order is taken as the
                // inner-text helper; any later ones are ignored.
                for (AttributeHelper attributeHelper : allAttributes) {
                    if (!attributeHelper.isAttribute()) {
                        innerTextAttributeHelper = attributeHelper;                    
                        break;
                    }
                }                
                
                if (innerTextAttributeHelper != null)
                {
                    final IValidator validator = innerTextAttributeHelper.getValidator();
                    h = innerTextAttributeHelper;
                    // A helper without a validator gives no text validator, so the method returns
                    // null as in the other fallthrough cases.
                    if (validator != null) {
                        ITypeValidator iTypeValidator = new ITypeValidator() {

                            @Override
                            public String validate(IProject project, String value, DomainEditingModelObject element,String typeSpecialization, String atrName) {
                                // The richer five-argument check is used only when both the type
                                // specialization and the attribute name are given and the
                                // validator supports it. Otherwise the plain check runs with this
                                // element's context and helper.
                                if (typeSpecialization != null && atrName != null && validator instanceof ITypeValidator){
                                   ITypeValidator tv=(ITypeValidator) validator;
                                   return tv.validate(project, value, element, typeSpecialization, atrName);
                                }
                                return validator.validate(value, context, h);
                            }

                            public int getSeverity() {
                                // The validator's own severity is used when it provides one, and 4
                                // otherwise.
                                if (validator instanceof IValidatorWithSeverity){
                                    IValidatorWithSeverity sv=(IValidatorWithSeverity) validator;
                                    return sv.getSeverity();
                                }
                                return 4;
                            }                            
                        };
                        // Pairs the adapter with the helper's nested tag name, so that the caller
                        // knows which inner element the text validation applies to.
                        ElementModel.InnerTextValidator textValidator = new ElementModel.InnerTextValidator(iTypeValidator,  h.getNestedTagName());
                        return textValidator;
                    }
                }
            }
        }
        return null;
    }
    
    public String toString(){
        return QNameUtils.toQualifiedName(name);
    }

	public String getCompletionProposalDocName() {
		return def.getCompletionProposalDocName();
	}

	/**
	 * All checks for definition-backed elements run in validateChildren, so this entry point has
	 * nothing to do.
	 */
	public void validate(DomainEditingModelObject node, LinkedHashMap<IDocumentElementNode, ElementModel> childMap,
			IProblemReporter reporter, int number) {
		// Nothing to do. Definition Element does not need validation
		
	}

	public boolean isShownInXML() {
		return def.isShownInXML();
	}

	/**
	 * Nested elements other than routes have problems reported on their parent, as isNested
	 * decides.
	 */
	public boolean reportOnParent() {
		return isNested();
	}
}
