/*
 * Static helpers for the editor's metadata features. They turn a flow node into a W3C XML element
 * with its ;INDEX attributes removed, and read a node's type key, operation name and global
 * configuration reference. They also judge whether metadata is unknown, empty or different from
 * what is expected, build class loaders from a project's classpath, resolve type references
 * through a types cache, and show metadata and connection errors in a dialog. Two metadata models
 * are handled side by side, the MetaDataModel family and MetadataType, with overloads of
 * isUnknown, different and supportCollections for each. Every error dialog here ends in openError,
 * which builds either a single status or one whose children are stack trace lines.
 */
package org.mule.tooling.metadata.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.AnyType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.java.api.JavaTypeLoader;
import org.mule.metadata.java.api.annotation.ClassInformationAnnotation;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.mule.common.FailureType;
import org.mule.common.Result;
import org.mule.common.config.XmlConfigurationMuleArtifactFactory;
import org.mule.common.metadata.DefaultDefinedMapMetaDataModel;
import org.mule.common.metadata.DefaultListMetaDataModel;
import org.mule.common.metadata.DefaultMetaDataField;
import org.mule.common.metadata.DefaultParameterizedMapMetaDataModel;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataModelFactory;
import org.mule.common.metadata.MetaDataModelProperty;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.ParameterizedMapMetaDataModel;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.SimpleMetaDataModel;
import org.mule.common.metadata.StructuredMetaDataModel;
import org.mule.common.metadata.UnknownMetaDataModel;
import org.mule.common.metadata.XmlMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.Category;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.classloader.MuleClassLoader;
import org.mule.tooling.core.classloader.MuleClassLoaderUtils;
import org.mule.tooling.core.classloader.ProjectClassPath;
import org.mule.tooling.core.classloader.ProjectClassPathProvider;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.ExternalContributionMuleModule;
import org.mule.tooling.core.module.MappingDecisionStrategy;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.core.utils.XMLGeneratorVisitor;
import org.mule.tooling.metadata.api.MetaDataModelPseudoVisitor;
import org.mule.tooling.metadata.api.StudioInputOutputMetadataDescriptor;
import org.mule.tooling.metadata.api.TypeRefMetaDataModel;
import org.mule.tooling.metadata.api.impl.ConnectionFailureType;
import org.mule.tooling.metadata.cache.IMetadataTypesCache;
import org.mule.tooling.metadata.types.utils.DataWeaveTypeReader;
import org.mule.tooling.metadata.types.utils.JsonExampleTypeLoader;
import org.mule.tooling.metadata.cache.MetadataCache;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.MuleUIPlugin;
import org.mule.tooling.ui.utils.UiUtils;
import org.w3c.dom.Element;

/**
 * Not meant to be instantiated; every member is static, and the class keeps no state of its own
 * beyond the constant below, reading plug-in caches and preferences on demand.
 */
public final class MetadataUtils {

	/** The type key under which a connector's single (keyless) metadata is kept. */
	public static final String DEFAULT_OPERATION_TYPE_KEY = MetadataCache.DEFAULT_OPERATION_TYPE_KEY;

	private MetadataUtils() {

	}

	/**
	 * The text of the file at the given path (UTF-8).
	 */
	public static String getSelectedFileContent(String path) throws IOException {
		// The whole file is read into memory at once; a missing or unreadable file surfaces as the
		// IOException.
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/**
	 * Generates the node's XML with the visitor, then passes it through dom4j so the ;INDEX
	 * attributes can be stripped before a W3C element is handed back. The result is the first
	 * child of the generated document's root, not the root itself. When the visitor yields
	 * nothing, the conversion fails inside asW3cElement, which logs and returns null.
	 */
	public static Element createElementFrom(IMuleProject muleProject, MuleConfiguration muleConfiguration, IMessageFlowNode node) {
		XMLGeneratorVisitor visitor = new XMLGeneratorVisitor(muleConfiguration, muleProject);
		node.accept(visitor);
		// The visitor builds a W3C document; its dom4j reading is what the conversion below cleans.
		IElementWrapper generated = visitor.getResult();
		// The whole owner document is read, not only the generated node, so
		// removeInvalidAttributes later starts from that document's root element.
		return asW3cElement(generated == null ? null
				: new DOMReader().read(((AbstractNodeWrapperW3C) generated).getNode().getOwnerDocument()));
	}

	/**
	 * Describes a node for log messages as its type name, name and runtime class, or as the text
	 * null.
	 */
	private static String nodeToString(Node node) {
		if(node != null) {
			return node.getNodeTypeName() + " -> " + node.getName() + " (" + node.getClass() + ")";
		} else {
			return "null";
		}
	}

	/**
	 * Cleans the dom4j tree, writes it out as a W3C document and returns the first child of that
	 * document's root element. An element detached from any document is first made the root of a
	 * new one, since DOMWriter writes whole documents. Any failure, including a null node or a
	 * first child that is not an element (the cast then throws), is logged and gives null.
	 */
	private static Element asW3cElement(Node node) {
		Element w3cElement = null;
		try {
			org.dom4j.Element dom4jElement = removeInvalidAttributes(node);
			Document document = dom4jElement.getDocument();
			if(document == null) {
				document = DocumentHelper.createDocument();
				document.setRootElement(dom4jElement);
			}
			DOMWriter writer = new DOMWriter();
			org.w3c.dom.Document w3cDocument = null;
			w3cDocument = writer.write(document);
			w3cElement = w3cDocument.getDocumentElement();
			return (Element) w3cElement.getFirstChild();
		} catch (Exception e) {
			MuleCorePlugin.logError("Cannot convert node " + nodeToString(node) + " to W3C element", e);
		}
		return null;
	}

	/**
	 * Accepts either a document, whose root element is used, or an element; the removal runs on
	 * that element in place and the same element is returned.
	 */
	private static org.dom4j.Element removeInvalidAttributes(Node node) {
		org.dom4j.Element dom4jElement = null;
		if (node instanceof Document) {
			MuleCorePlugin.logInfo("Received document node " + nodeToString(node) + " instead of expected element. Returning document root element.");
			dom4jElement = ((Document) node).getRootElement();
		} else {
			dom4jElement = (org.dom4j.Element) node;
		}
		removeInvalidAttributes(dom4jElement);
		return dom4jElement;
	}

	/**
	 * Removes the ;INDEX attribute from this element and then, recursively and depth first, from
	 * every descendant element; the tree is changed in place.
	 */
	private static void removeInvalidAttributes(org.dom4j.Element dom4jElement) {
		Attribute attribute = dom4jElement.attribute(";INDEX");
		if (attribute != null) {
			dom4jElement.remove(attribute);
		}
		List<org.dom4j.Element> elements = dom4jElement.elements();
		for (org.dom4j.Element element : elements) {
			removeInvalidAttributes(element);
		}

	}

	/**
	 * Looks the property up on the node itself first, then in each of its property collections in
	 * order, taking the first non-null value. With none found it falls back to the default type
	 * key, so the result is never null. For example, a node lacking the property whose second
	 * collection holds it gives that collection's value.
	 */
	public static String getTypeValue(IMessageFlowNode nodeToBeTested, String typeName) {
		String propertyValue = PropertiesUtils.getPropertyValue(nodeToBeTested, typeName);
		if (propertyValue == null) {
			List<IReadOnlyPropertyCollection> propertyCollections = nodeToBeTested.getProperties().getPropertyCollections();
			for (IReadOnlyPropertyCollection propertyCollection : propertyCollections) {
				propertyValue = PropertiesUtils.getPropertyValue(propertyCollection, typeName);
				if (propertyValue != null) {
					break;
				}
			}
		}
		return propertyValue != null ? propertyValue : MetadataCache.DEFAULT_OPERATION_TYPE_KEY;

	}

	/**
	 * Whether a metadata tree's model (a type, or a field or attribute by its value) is of the XML format.
	 */
	public static boolean isXmlMetadata(Object model) {
		return model instanceof MetadataType && org.mule.metadata.api.model.MetadataFormat.XML.equals(((MetadataType) model).getMetadataFormat());
	}

	/**
	 * A null key is never the default.
	 */
	public static boolean isDefaultValue(String key) {
		if ((key != null) && key.equals(MetadataCache.DEFAULT_OPERATION_TYPE_KEY)) {
			return true;
		} 
		return false;
	}

	/**
	 * Metadata counts as empty only when its payload is unknown and no property scope holds a
	 * field; a known payload or a single property field makes it non-empty.
	 */
	public static boolean isMetadataEmpty(MetaData metadata) {
		boolean isEmptyPayload = isUnknownPayload(metadata);

		if (isEmptyPayload && isEmptyProperties(metadata)) {
			return true;
		}

		return false;
	}

	public static boolean isUnknownPayload(MetaData metadata) {
		// Null metadata is treated as having an unknown payload.
		if (metadata == null) {
			return true;
		}

		MetaDataModel payload = metadata.getPayload();
		return isUnknown(payload);
	}

	/**
	 * A tree node's model: a MetaDataModel as above, a MetadataType when it is the undefined type (arrays of it
	 * too); any other model is known.
	 */
	public static boolean isUnknown(Object model) {
		// A null model falls through to the MetaDataModel overload, which treats it as unknown.
		if (model == null || model instanceof MetaDataModel) {
			return isUnknown((MetaDataModel) model);
		}
		// An array is unknown when its item type is, checked recursively, so an array of arrays of
		// the undefined type is unknown too.
		if (model instanceof org.mule.metadata.api.model.ArrayType) {
			return isUnknown(((org.mule.metadata.api.model.ArrayType) model).getType());
		}
		return model instanceof org.mule.metadata.api.model.MetadataType
				&& org.mule.tooling.client.metadata.MetadataFactory.isUndefined((org.mule.metadata.api.model.MetadataType) model);
	}

	/**
	 * A list is unknown when its element model is, at any depth of nesting; any other model that
	 * is not an UnknownMetaDataModel counts as known.
	 */
	public static boolean isUnknown(MetaDataModel metadata) {
		if ((metadata == null) || (metadata instanceof UnknownMetaDataModel)) {
			return true;
		}

		if (metadata instanceof ListMetaDataModel) {
			MetaDataModel elementModel = ((ListMetaDataModel) metadata).getElementModel();
			return isUnknown(elementModel); // Recursively check the elements model
		}

		return false;
	}

	/**
	 * Checks every property scope in turn and is empty only when none has a field; the metadata
	 * must not be null here.
	 */
	protected static boolean isEmptyProperties(MetaData metadata) {
		for (MetaDataPropertyScope scope : MetaDataPropertyScope.values()) {
			if (!metadata.getProperties(scope).getFields().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Connectors and data mappers take their operation from the mode attribute property;
	 * endpoint-category nodes that are EndpointNode instances take it from their direction's
	 * string form. Any other node, including an endpoint that is not an EndpointNode, gives null.
	 */
	public static String getOperationName(IMessageFlowNode node) {
		String operationName = null;
		if (CoreUtils.isCloudConnector(node) || CoreUtils.isDataMapper(node)) {
			operationName = PropertiesUtils.getPropertyValue(node, "org.mule.tooling.ui.modules.core.widgets.meta.ModeAttribute");
		} else if (CoreUtils.getCategory(node) == Category.ENDPOINTS) {
			if (node instanceof EndpointNode) {
				operationName = ((EndpointNode) node).getDirection().toString();
			}
		}
		return operationName;
	}

	/**
	 * Chooses which attribute holds the node's global configuration reference. The
	 * listener-request type is checked first and gets a direction-specific name; otherwise nodes
	 * that are neither connectors nor data mappers use connector-ref, and connectors and data
	 * mappers use config-ref.
	 */
	public static String getGlobalReferenceAttributeName(IMessageFlowNode messageFlowNode) {
		String configRefAttName = "";
		if(isNewHtml(messageFlowNode)){
			configRefAttName = getHttpConfigName(messageFlowNode);
		} else if(!CoreUtils.isCloudConnector(messageFlowNode) && !CoreUtils.isDataMapper(messageFlowNode)) {
			configRefAttName = "connector-ref";
		} else {
			configRefAttName = "config-ref";
		}
		return configRefAttName;
	}
	
	private static String getHttpConfigName(IMessageFlowNode entity) {
		// The node must be an EndpointNode or the cast throws; OUTBOUND gives config-ref-outbound
		// and any other direction gives config-ref-inbound.
		return EndpointDirection.OUTBOUND.equals(((EndpointNode) entity	).getDirection()) ? "config-ref-outbound" : "config-ref-inbound";
	}

	private static boolean isNewHtml(IMessageFlowNode flowNode) {
		String type = flowNode.getType();
		// Only the exact type string matches, and the node's type must not be null.
		return type.equals("http://www.garletia.org/schema/mule/http/listener-request");
	}
	
	public static String getGlobalReference(IMessageFlowNode messageFlowNode) {
		// The attribute name depends on the node kind, so the value is read from whichever
		// attribute getGlobalReferenceAttributeName picks.
		String configRefAttName = getGlobalReferenceAttributeName(messageFlowNode);
		String propertyValue = PropertiesUtils.getPropertyValue(messageFlowNode, configRefAttName);
		return propertyValue;
	}

	/**
	 * The same comparison for the types of the newer metadata model: a null expected type, or one that accepts any
	 * value, never counts as different; a null actual type against an expected one always does; otherwise the two
	 * types are compared whole.
	 */
	public static boolean different(MetadataType expected, MetadataType actual) {
		if (expected == null || expected instanceof AnyType) {
			return false;
		}
		return actual == null || !expected.equals(actual);
	}

	/**
	 * Answers whether actual fails to match expected, leniently: no expectation, or an UNKNOWN
	 * expected data type, accepts anything. Lists compare element models recursively, XML models
	 * their root elements, POJOs their implementation classes. For two defined maps the actual
	 * keys must all be among the expected ones: expected {a, b} against actual {a} is not
	 * different, against {a, c} it is. Other maps use equals, and any remaining pair differs only
	 * when the data types differ.
	 */
	public static boolean different(MetaDataModel expected, MetaDataModel actual) {
		if ((expected == null) && (actual == null)) {
			return false;
		}
		if ((expected == null) && (actual != null)) {
			return false;
		}
		if ((expected != null) && (actual == null)) {
			return true;
		}

		if (expected.getDataType() == DataType.UNKNOWN) {
			return false;
		}

		// Both sides must be lists; a list against a non-list falls through to the data type
		// checks below.
		if (expected instanceof ListMetaDataModel && actual instanceof ListMetaDataModel) {
			return different(((ListMetaDataModel) expected).getElementModel(), ((ListMetaDataModel) actual).getElementModel());
		}

		if (expected instanceof XmlMetaDataModel && actual instanceof XmlMetaDataModel) {
			return (!((XmlMetaDataModel) expected).getRootElement().equals(((XmlMetaDataModel) actual).getRootElement()));
		}

		if ((expected.getDataType() == DataType.POJO) && (actual.getDataType() == DataType.POJO)) {
			return !expected.getImplementationClass().equals(actual.getImplementationClass());
		}

		if ((expected.getDataType() == DataType.MAP) && (actual.getDataType() == DataType.MAP)) {

			if ((expected instanceof DefinedMapMetaDataModel) && (actual instanceof DefinedMapMetaDataModel)) {
				DefinedMapMetaDataModel actualMap = (DefinedMapMetaDataModel) actual;
				DefinedMapMetaDataModel expectedMap = (DefinedMapMetaDataModel) expected;
				return !expectedMap.getKeys().containsAll(actualMap.getKeys());
			}
			return !actual.equals(expected);
		}

		if (expected.getDataType() != actual.getDataType()) {
			return true;
		}

		return false;
	}

	public static MuleClassLoader createServiceCallClasspath(IMuleProject muleProject, IMessageFlowNode messageFlowNode) {
		// Same as the overload below with no extra parent loader.
		return createServiceCallClasspath(muleProject, messageFlowNode, null);
	}

	/**
	 * Builds a class loader for calling a connector's service. The connector's module is picked
	 * for the project's runtime version using the preferred decision strategy. The cached runtime
	 * loader is the parent, combined with the given parent when one is passed. The minimal
	 * classpath for that module supplies the URLs and native library paths. A failure while
	 * reading that classpath or creating the loader is logged and gives null.
	 */
	public static MuleClassLoader createServiceCallClasspath(IMuleProject muleProject, IMessageFlowNode messageFlowNode, ClassLoader parentClassloader) {
		MappingDecisionStrategy decisionStrategy = MappingDecisionStrategy.createFrom(muleProject, UiUtils.getDefaultDecisionStrategyFromPreferences());
		List<ExternalContributionMuleModule> externalContributions = CoreUtils.getExternalContributionsFrom(messageFlowNode, muleProject.getServerDefinition());
		ExternalContributionMuleModule muleModule = CoreUtils.pickModuleForRuntimeVersion(externalContributions, muleProject.getServerDefinition().getVersion(), decisionStrategy);

		MuleClassLoader cachedMuleServerClassLoader = MuleCorePlugin.getInstance().getMuleRuntimeClassloaderCache().get(muleProject, XmlConfigurationMuleArtifactFactory.class.getClassLoader());
		ClassLoader fullExecutionClassLoader = cachedMuleServerClassLoader;
		if(parentClassloader != null) {
			fullExecutionClassLoader = new CompositeClassLoader(cachedMuleServerClassLoader, parentClassloader);
		}

		MuleClassLoader muleClassLoader = null;
		try {
			ProjectClassPath projectClassPath = new ProjectClassPathProvider().getMinimalClasspath(muleProject, muleModule);
			muleClassLoader = MuleClassLoaderUtils.createMuleClassLoader(projectClassPath.getUrls(), fullExecutionClassLoader);
			muleClassLoader.setLibraryPaths(projectClassPath.getNativeLibraryPaths());
		} catch (Exception e) {
			MuleCorePlugin.logError("Error getting classpath for project " + muleProject.getName(), e);
		}
		return muleClassLoader;
	}

	/**
	 * Returns the first configuration, in the cache's iteration order, that declares a global
	 * element of that name; null when none does.
	 */
	public static MuleConfiguration getMuleConfigurationFor(IMuleProject muleProject, String configRefName) {
		MuleConfiguration config = null;
		Collection<MuleConfiguration> muleConfigs = muleProject.getConfigurationsCache().getConfigurations();
		for (MuleConfiguration muleConfig : muleConfigs) {
			GlobalElement retrieveGlobalElement = CoreUtils.retrieveGlobalElement(muleConfig, configRefName);
			if (retrieveGlobalElement != null) {
				config = muleConfig;
				break;
			}
		}
		return config;
	}

	public static int showGetMetadataErrorMessage(StudioInputOutputMetadataDescriptor metadataDescriptor, boolean showsEditCredentials) {
		// Returns the code the dialog gives back.
		return showErrorMessage(metadataDescriptor, "Get object structure failed", "Error retrieving object structure", showsEditCredentials);
	}

	/** The failure of a connection test made through the tooling instance: its message and the stack trace of its cause. */
	public static int showTestConnectionErrorMessage(String message, String stackTrace) {
		// A blank message leaves the title bare; a message timeout gives Test connection failed:
		// timeout.
		String title = "Test connection failed" + (StringUtils.isNotBlank(message) ? ": " + message : "");
		// A null stack trace passes no throwable, so openError shows a single status instead of
		// trace lines.
		return openError(Display.getDefault().getActiveShell(), title, stackTrace, stackTrace != null ? new Throwable(stackTrace) : null, "Error in connection testing", false);
	}

	public static int showTestConnectionErrorMessage(StudioInputOutputMetadataDescriptor metadataDescriptor) {
		return showErrorMessage(metadataDescriptor, "Test connection failed", "Error in connection testing", false);
	}

	/**
	 * Takes message and stack trace from the descriptor's metadata result when there is one.
	 * Otherwise it takes them from the input metadata, falling back to the output metadata.
	 * Message and trace are chosen independently, so the message may come from input and the trace
	 * from output. A non-blank message is appended to the title.
	 */
	public static int showErrorMessage(StudioInputOutputMetadataDescriptor metadataDescriptor, String title, String dialogTitle, boolean showsEditCredentials) {
		Shell activeShell = Display.getDefault().getActiveShell();
		FailureType failureType = metadataDescriptor != null ? metadataDescriptor.getMetadataResult() != null ? metadataDescriptor.getMetadataResult().getFailureType() : FailureType.UNSPECIFIED : FailureType.UNSPECIFIED;
		String message = null;
		String stackTrace = null;
		if(metadataDescriptor != null){
			Result<?> connectionError = metadataDescriptor.getMetadataResult();
			if(connectionError != null){
				message = metadataDescriptor.getMetadataResult().getMessage();
				stackTrace = metadataDescriptor.getMetadataResult().getStacktrace();
			} else {
				Result<MetaData> inputMetaData = metadataDescriptor.getInputMetaData();
				Result<MetaData> outputMetaData = metadataDescriptor.getOutputMetaData(null);
				if(inputMetaData != null && inputMetaData.getStacktrace() != null){
					stackTrace = inputMetaData.getStacktrace();
				} else if (outputMetaData != null && outputMetaData.getStacktrace() != null){
					stackTrace = outputMetaData.getStacktrace();
				}
				if(inputMetaData != null && inputMetaData.getMessage() != null){
					message = inputMetaData.getMessage();
				} else if (outputMetaData != null && outputMetaData.getMessage() != null){
					message = outputMetaData.getMessage();
				}
			}
			if(StringUtils.isNotBlank(message)){
				title += ": " + message;
			}
		} else {
			// Reached only without a descriptor, so the failure type here is UNSPECIFIED and its
			// text replaces the title.
			title = ConnectionFailureType.getConnectionFailureType(failureType).getMessage();
		}
		return openError(activeShell, title, stackTrace, stackTrace != null ? new Throwable(stackTrace) : null, dialogTitle, showsEditCredentials);
	}

	/**
	 * The stack trace up to its first newline becomes the reason. For example, a trace starting
	 * java.io.IOException: refused then a newline gives java.io.IOException: refused, and a trace
	 * with no newline is used whole. Without a trace the dialog gets no message and one error
	 * status carrying the title. With one, it gets the title as message and a multi-status built
	 * from the throwable.
	 */
	public static int openError(Shell activeShell, String title, String stackTrace, Throwable exception, String dialogTitle, boolean showsEditCredentials) {
		String reason = null;
		if(stackTrace != null){
			int lineEnd = stackTrace.indexOf("\n");
			reason = lineEnd >= 0 ? stackTrace.substring(0, lineEnd) : stackTrace;
		}
		return DataSenseErrorDialog.openError(activeShell, dialogTitle, stackTrace == null ? null : title, stackTrace == null ? new Status(IStatus.ERROR, "org.mule.tooling.metadata", title) : (IStatus) getMultiStatus(reason, exception), IStatus.ERROR, showsEditCredentials);
	}

	/**
	 * Prints the throwable's stack trace into a string and makes one error child status per line,
	 * splitting on the platform line separator that PrintWriter's println writes. The given reason
	 * heads the result. With a null throwable the trace is empty and the split yields one child
	 * with an empty message.
	 */
	public static MultiStatus getMultiStatus(String reason, Throwable t) {
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);

			if (t != null) {
				t.printStackTrace(pw);
			}
			String trace = sw.toString(); // stack trace as a string
			List<IStatus> childStatuses = new ArrayList<IStatus>();
			for (String line : trace.split(System.getProperty("line.separator"))) {
				childStatuses.add(new Status(IStatus.ERROR, "PluginId", line));
			}
			return new MultiStatus("PluginId", IStatus.ERROR, childStatuses.toArray(new IStatus[0]), reason, t);
		} finally {

			// The writers are closed in finally; an IOException from closing the StringWriter is
			// ignored.
			if (sw != null) {
				try {
					sw.close();
				} catch (IOException ignore) {
				}
			}
			if (pw != null) {
				pw.close();
			}
		}
	}

	/**
	 * A loader of the types a DataWeave script declares, of the given format.
	 */
	public static TypeLoader createTypeLoader(String content, MetadataFormat format) {
		return new DataWeaveTypeReader(content, format);
	}

	/**
	 * The type of the JSON example held by the file at the given path.
	 */
	public static MetadataType createMetadataFromJsonExample(String examplePath) throws IOException {
		String example = new String(Files.readAllBytes(Paths.get(examplePath)), StandardCharsets.UTF_8);
		return new JsonExampleTypeLoader(example).load(null).get();
	}

	public static MetaDataModel getMetadataFromType(Type type) {
		// Delegates the mapping from a Java type to a MetaDataModel to the shared model factory
		// instance.
		MetaDataModel metadataModel = MetaDataModelFactory.getInstance().getMetadataModel(type);
		return metadataModel;
	}

	/**
	 * The metadata type of a Java type, read through the given class loader: a parameterized type gives the type
	 * of its raw class, and any other non-class type (a type variable, a wildcard) that of Object.
	 */
	public static MetadataType getMetadataFromType(Type type, ClassLoader classLoader) {
		Class<?> rawClass = Object.class;
		if (type instanceof Class) {
			rawClass = (Class<?>) type;
		} else if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() instanceof Class) {
			rawClass = (Class<?>) ((ParameterizedType) type).getRawType();
		}
		return new JavaTypeLoader(classLoader).load(rawClass);
	}

	/**
	 * The name of the Java class a metadata type stands for (its class information, else its type id); null when
	 * it names none.
	 */
	public static String getImplementationClass(MetadataType metadataType) {
		return metadataType.getAnnotation(ClassInformationAnnotation.class).map(ClassInformationAnnotation::getClassname)
				.orElseGet(() -> metadataType.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue).orElse(null));
	}

	/**
	 * A status of the given plug-in whose children are the lines of a stack trace, under the given reason.
	 */
	public static MultiStatus createMultiStatus(String pluginId, String reason, List<String> stackTraceLines) {
		// No throwable is attached, unlike getMultiStatus, so the children are exactly the lines
		// given, in order.
		List<IStatus> childStatuses = new ArrayList<IStatus>();
		for (String line : stackTraceLines) {
			childStatuses.add(new Status(IStatus.ERROR, pluginId, line));
		}
		return new MultiStatus(pluginId, IStatus.ERROR, childStatuses.toArray(new IStatus[0]), reason, null);
	}

	/**
	 * The lines of a stack trace kept as text.
	 */
	public static final class StackTraceElementProvider {

		private StackTraceElementProvider() {
		}

		/**
		 * Splits on a newline with an optional carriage return, so Windows and Unix traces give
		 * the same lines. String.split drops trailing empty strings, so a then CRLF then b then a
		 * newline gives [a, b]. The input must not be null.
		 */
		public static List<String> fromStackTrace(String stackTrace) {
			List<String> lines = new ArrayList<String>();
			for (String line : stackTrace.split("\\r?\\n")) {
				lines.add(line);
			}
			return lines;
		}
	}

	public static boolean isAutomaticDataSenseEnabled() {
		// Reads the datasense.automatic key from the UI plug-in's preference store, which gives
		// false when the key is unset.
		return MuleUIPlugin.getDefault().getPreferenceStore().getBoolean("datasense.automatic");
	}

	/**
	 * Only an unspecified failure keeps the result's own message and stack trace, with the message
	 * appended to the title when not blank. A specific failure type, or a null result, replaces
	 * the title with that failure type's message and keeps no stack trace, so openError shows a
	 * single status.
	 */
	public static void showErrorMessage(Result<?> result, Shell activeShell, String title, String dialogTitle) {
		FailureType failureType = result != null ? result.getFailureType() : FailureType.UNSPECIFIED;
		String message = null;
		String stackTrace = null;
		if(failureType == FailureType.UNSPECIFIED){
			if(result != null){
				message = result.getMessage();
				stackTrace = result.getStacktrace();
				if(StringUtils.isNotBlank(message)){
					title += ": " + message;
				}
			} else {
				title = ConnectionFailureType.getConnectionFailureType(failureType).getMessage();
			}
		} else {
			title = ConnectionFailureType.getConnectionFailureType(failureType).getMessage();
		}
		MetadataUtils.openError(activeShell, title, stackTrace, result != null ? new Throwable(stackTrace) : null, dialogTitle, false);
	}

	/**
	 * Unlike createServiceCallClasspath, uses the project's full classpath rather than one
	 * module's minimal classpath, under the cached runtime loader. A malformed URL or a
	 * CoreException is logged and gives null; other exceptions propagate.
	 */
	public static MuleClassLoader createMuleClassLoader(IMuleProject muleProject) {
		try {
			MuleClassLoader runtimeClassLoader = MuleCorePlugin.getInstance().getMuleRuntimeClassloaderCache().get(muleProject, XmlConfigurationMuleArtifactFactory.class.getClassLoader());

			ProjectClassPath projectClasspath = new ProjectClassPathProvider().getClassPath(muleProject);
			URL[] classPath = projectClasspath.getUrls();

			MuleClassLoader muleClassLoader = MuleClassLoaderUtils.createMuleClassLoader(classPath, runtimeClassLoader);
			muleClassLoader.setLibraryPaths(projectClasspath.getNativeLibraryPaths());
			return muleClassLoader;
		} catch (MalformedURLException e) {
			MuleCorePlugin.logError("Error trying to create a project classloader", e);
		} catch (CoreException e) {
			MuleCorePlugin.logError("Error trying to create a project classloader", e);
		}
		return null;
	}

	/**
	 * Replaces type references with the models they name in the types cache. Lists, parameterized
	 * maps and defined maps are rebuilt with their children dereferenced in turn, copying each
	 * container's properties and implementation class. Leaf models are returned as they are, and a
	 * resolved reference is returned without further dereferencing. A null model or cache gives
	 * null, so a null child, such as a missing list element model, stays null in the copy.
	 */
	public static MetaDataModel dereference(MetaDataModel payloadMetaDataModel, final IMetadataTypesCache metadataTypesCache) {
		if(payloadMetaDataModel == null || metadataTypesCache == null){
			return null;
		}
		if(payloadMetaDataModel instanceof TypeRefMetaDataModel){
			return ((TypeRefMetaDataModel)payloadMetaDataModel).getRefMetaDataModel(metadataTypesCache);
		} else {
			// The anonymous visitor reports its answer through this holder, since its visit
			// methods return nothing.
			final ObjectHolder<MetaDataModel> metaDataModelHolder = new ObjectHolder<MetaDataModel>();
			MetaDataModelPseudoVisitor pseudoVisitor = new MetaDataModelPseudoVisitor() {

				@Override
				public void visitXmlMetaDataModel(XmlMetaDataModel xmlMetaDataModel) {
					metaDataModelHolder.set(xmlMetaDataModel);
				}

				@Override
				public void visitUnknownMetaDataModel(UnknownMetaDataModel unknownMetaDataModel) {
					metaDataModelHolder.set(unknownMetaDataModel);
				}

				@Override
				public void visitStaticMapModel(ParameterizedMapMetaDataModel parameterizedMapMetaDataModel) {
					MetaDataModel keyMetaDataModel = MetadataUtils.dereference(parameterizedMapMetaDataModel.getKeyMetaDataModel(), metadataTypesCache);
					MetaDataModel valueMetaDataModel = MetadataUtils.dereference(parameterizedMapMetaDataModel.getValueMetaDataModel(), metadataTypesCache);
					DefaultParameterizedMapMetaDataModel dereferencedMap = new DefaultParameterizedMapMetaDataModel(keyMetaDataModel, valueMetaDataModel, parameterizedMapMetaDataModel.getName());
					cloneProperties(parameterizedMapMetaDataModel, dereferencedMap);
					dereferencedMap.setImplementationClass(parameterizedMapMetaDataModel.getImplementationClass());
					metaDataModelHolder.set(dereferencedMap);
				}

				@Override
				public void visitSimpleMetaDataModel(SimpleMetaDataModel simpleMetaDataModel) {
					metaDataModelHolder.set(simpleMetaDataModel);
				}

				@Override
				public void visitPojoModel(PojoMetaDataModel pojoMetaDataModel) {
					metaDataModelHolder.set(pojoMetaDataModel);
				}

				@Override
				public void visitListMetaDataModel(ListMetaDataModel listMetaDataModel) {
					MetaDataModel elementModel = MetadataUtils.dereference(listMetaDataModel.getElementModel(), metadataTypesCache);
					DefaultListMetaDataModel dereferencedList = new DefaultListMetaDataModel(elementModel, listMetaDataModel.isArray());
					cloneProperties(listMetaDataModel, dereferencedList);
					dereferencedList.setImplementationClass(listMetaDataModel.getImplementationClass());
					metaDataModelHolder.set(dereferencedList);
				}

				@Override
				public void visitDynamicMapModel(DefinedMapMetaDataModel dynamicMapMetaDataModel) {
					List<MetaDataField> fields = dynamicMapMetaDataModel.getFields();
					List<MetaDataField> dereferencedFields = new ArrayList<MetaDataField>();
					for(MetaDataField metaDataField : fields ){
						// Each field keeps its name, access type and field properties; only its
						// model is dereferenced.
						dereferencedFields.add(new DefaultMetaDataField(metaDataField.getName(), MetadataUtils.dereference(metaDataField.getMetaDataModel(), metadataTypesCache), metaDataField.getAccessType(), metaDataField.getProperties()));
					}
					DefaultDefinedMapMetaDataModel dereferencedMap = new DefaultDefinedMapMetaDataModel(dereferencedFields, dynamicMapMetaDataModel.getName());
					cloneProperties(dynamicMapMetaDataModel, dereferencedMap);
					dereferencedMap.setImplementationClass(dynamicMapMetaDataModel.getImplementationClass());
					metaDataModelHolder.set(dereferencedMap);
				}

				@Override
				public void visitJsonMetaDataModel(StructuredMetaDataModel structuredMetaDataModel) {
					metaDataModelHolder.set(structuredMetaDataModel);
				}

				@Override
				public void visitCsvMetaDataModel(StructuredMetaDataModel structuredMetaDataModel) {
					metaDataModelHolder.set(structuredMetaDataModel);
				}

				@Override
				public void visitExcelMetadataModel(StructuredMetaDataModel structuredMetaDataModel) {
					metaDataModelHolder.set(structuredMetaDataModel);
				}

				@Override
				public void visitUnhandledStructuredMetaDataModel(StructuredMetaDataModel structuredMetaDataModel) {
					metaDataModelHolder.set(structuredMetaDataModel);
				}

				@Override
				public void visitUnhandledMetaDataModel(MetaDataModel metaDataModel) {
					metaDataModelHolder.set(metaDataModel);
				}

				// Adds the base model's properties to the rebuilt model one by one, in their
				// order.
				private void cloneProperties(MetaDataModel baseMetaDataModel, MetaDataModel dereferencedMetaDataModel) {
					List<MetaDataModelProperty> properties = baseMetaDataModel.getProperties();
					for (MetaDataModelProperty metaDataModelProperty : properties) {
						dereferencedMetaDataModel.addProperty(metaDataModelProperty);
					}
				}
			};

			pseudoVisitor.visit(payloadMetaDataModel);

			return metaDataModelHolder.get();
		}
	}

	/**
	 * Collections are not offered for no type, nor for XML or CSV types.
	 */
	public static boolean supportCollections(MetadataType type) {
		return type != null && !MetadataFormat.XML.equals(type.getMetadataFormat())
				&& !MetadataFormat.CSV.equals(type.getMetadataFormat());
	}

	/**
	 * Null and XML models never support collections, and neither do structured models whose data
	 * type is CSV; every other model does.
	 */
	public static boolean supportCollections(MetaDataModel model){
		if (model == null || model instanceof XmlMetaDataModel) {
			return false;
		}
		if (model instanceof StructuredMetaDataModel && DataType.CSV.equals(model.getDataType())) {
			return false;
		}
		return true;
	}

}
