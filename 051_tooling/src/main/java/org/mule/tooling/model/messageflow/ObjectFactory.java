/*
 * Tells JAXB how Java model classes map to XML elements of the message-flow namespace. The
 * no-argument create methods return fresh, empty model objects. The annotated methods declare
 * global elements and wrap a value in a JAXBElement that carries the element name. Two elements,
 * compartment-lane-entry and global-entry, head substitution groups, and the other declared
 * elements name one of them as their head. The only shared state is the static QName constants,
 * which every wrapper call reuses unchanged.
 */
package org.mule.tooling.model.messageflow;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    private static final QName _ElementPlaceholder_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "elementPlaceholder");
    private static final QName _Response_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "response");
    private static final QName _Pattern_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "pattern");
    private static final QName _CompartmentLaneEntry_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "compartment-lane-entry");
    private static final QName _GlobalEntry_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "global-entry");
    private static final QName _MultiSource_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "multi-source");
    private static final QName _GlobalUnknown_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "global-unknown");
    private static final QName _Unknown_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "unknown");
    private static final QName _Endpoint_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "endpoint");
    private static final QName _Splitter_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "splitter");
    private static final QName _MessageToUser_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "message-to-user");
    private static final QName _Scope_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "scope");
    private static final QName _GlobalElement_QNAME = new QName("http://www.garletia.com/tooling/messageflow", "global-element");

    /**
     * Holds no instance state, so one instance can serve any number of calls.
     */
    public ObjectFactory() {
    }

    /**
     * Each plain factory method returns a new object with all fields unset; lists in those
     * objects, such as the placeholder list of PatternTemplate, are only created lazily by their
     * getters.
     */
    public MessageToUserNode createMessageToUserNode() {
        return new MessageToUserNode();
    }

    public MessageFlowEntity createMessageFlowEntity() {
        return new MessageFlowEntity();
    }

    public ScopeNode createScopeNode() {
        return new ScopeNode();
    }

    public GlobalElement createGlobalElement() {
        return new GlobalElement();
    }

    public GlobalUnknown createGlobalUnknown() {
        return new GlobalUnknown();
    }

    public UnknownNode createUnknownNode() {
        return new UnknownNode();
    }

    public EndpointNode createEndpointNode() {
        return new EndpointNode();
    }

    public SplitterNode createSplitterNode() {
        return new SplitterNode();
    }

    public ElementPlaceholder createElementPlaceholder() {
        return new ElementPlaceholder();
    }

    public ResponseNode createResponseNode() {
        return new ResponseNode();
    }

    public PatternNode createPatternNode() {
        return new PatternNode();
    }

    public MultiSourceNode createMultiSourceNode() {
        return new MultiSourceNode();
    }

    public MuleConfiguration createMuleConfiguration() {
        return new MuleConfiguration();
    }

    public Flow createFlow() {
        return new Flow();
    }

    public PatternTemplate createPatternTemplate() {
        return new PatternTemplate();
    }

    public Property createProperty() {
        return new Property();
    }

    public CompartmentLane createCompartmentLane() {
        return new CompartmentLane();
    }

    public PropertyCollection createPropertyCollection() {
        return new PropertyCollection();
    }

    public Compartment createCompartment() {
        return new Compartment();
    }

    /**
     * Declares elementPlaceholder as a member of the compartment-lane-entry substitution group, so
     * it may appear in any position that refers to that head element.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "elementPlaceholder", substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow", substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<ElementPlaceholder> createElementPlaceholder(ElementPlaceholder value) {
        // Passing a null scope makes JAXBElement treat the declaration as global; the raw
        // constructor gives an unchecked conversion to the declared generic return type.
        return new JAXBElement(_ElementPlaceholder_QNAME, ElementPlaceholder.class, (Class)null, value);
    }

    /**
     * Each method in the same shape as this one, with substitutionHeadName set to
     * compartment-lane-entry, adds one more node element to that group; here the response element
     * maps to ResponseNode.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "response",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<ResponseNode> createResponse(ResponseNode value) {
        return new JAXBElement(_Response_QNAME, ResponseNode.class, (Class)null, value);
    }

    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "pattern",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<PatternNode> createPattern(PatternNode value) {
        return new JAXBElement(_Pattern_QNAME, PatternNode.class, (Class)null, value);
    }

    /**
     * Head of the node substitution group, typed as MessageFlowEntity; a schema reference to it
     * accepts the head itself or any of its members, for example response, pattern, endpoint or
     * scope.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "compartment-lane-entry")
    public JAXBElement<MessageFlowEntity> createCompartmentLaneEntry(MessageFlowEntity value) {
        return new JAXBElement(_CompartmentLaneEntry_QNAME, MessageFlowEntity.class, (Class)null, value);
    }

    /**
     * Head of a second, separate substitution group, used for global-level entries instead of lane
     * entries.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "global-entry")
    public JAXBElement<MessageFlowEntity> createGlobalEntry(MessageFlowEntity value) {
        return new JAXBElement(_GlobalEntry_QNAME, MessageFlowEntity.class, (Class)null, value);
    }

    /**
     * For example, reading a multi-source element where compartment-lane-entry is expected gives a
     * JAXBElement whose getName() is _MultiSource_QNAME and whose value is a MultiSourceNode.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "multi-source",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<MultiSourceNode> createMultiSource(MultiSourceNode value) {
        return new JAXBElement(_MultiSource_QNAME, MultiSourceNode.class, (Class)null, value);
    }

    /**
     * Unlike unknown below, global-unknown joins the global-entry group, so the two cannot stand
     * in for each other.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "global-unknown",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "global-entry")
    public JAXBElement<GlobalUnknown> createGlobalUnknown(GlobalUnknown value) {
        return new JAXBElement(_GlobalUnknown_QNAME, GlobalUnknown.class, (Class)null, value);
    }

    /**
     * The unknown element belongs to the lane-entry group even though its class name resembles
     * GlobalUnknown.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "unknown",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<UnknownNode> createUnknown(UnknownNode value) {
        return new JAXBElement(_Unknown_QNAME, UnknownNode.class, (Class)null, value);
    }

    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "endpoint",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<EndpointNode> createEndpoint(EndpointNode value) {
        return new JAXBElement(_Endpoint_QNAME, EndpointNode.class, (Class)null, value);
    }

    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "splitter",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<SplitterNode> createSplitter(SplitterNode value) {
        return new JAXBElement(_Splitter_QNAME, SplitterNode.class, (Class)null, value);
    }

    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "message-to-user", substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<MessageToUserNode> createMessageToUser(MessageToUserNode value) {
        return new JAXBElement(_MessageToUser_QNAME, MessageToUserNode.class, (Class)null, value);
    }

    /**
     * Marshalling the result of createScope(node) writes a scope element in this namespace; the
     * ScopeNode's scope-template and compartment become its children.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "scope",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "compartment-lane-entry")
    public JAXBElement<ScopeNode> createScope(ScopeNode value) {
        return new JAXBElement(_Scope_QNAME, ScopeNode.class, (Class)null, value);
    }

    /**
     * The second member of the global-entry group; GlobalElement and GlobalUnknown are the only
     * classes declared for it here.
     */
    @XmlElementDecl(namespace = "http://www.garletia.com/tooling/messageflow", name = "global-element",substitutionHeadNamespace = "http://www.garletia.com/tooling/messageflow",substitutionHeadName = "global-entry")
    public JAXBElement<GlobalElement> createGlobalElement(GlobalElement value) {
        return new JAXBElement(_GlobalElement_QNAME, GlobalElement.class, (Class)null, value);
    }
}
