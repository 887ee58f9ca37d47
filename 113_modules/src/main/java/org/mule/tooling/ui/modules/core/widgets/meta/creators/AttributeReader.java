/*
 * Turns XML attribute descriptions into AttributeHelper objects, grouped under an
 * AttributeCategory, from which attribute editors are built. readAttributes parses a stream or
 * takes ready nodes. parseAttributes sends each top-level element either into a new named group or
 * into the category's empty-named group. parseAttr then looks up an AttributeCreator by element
 * name in a static registry, copies many optional XML attributes onto the resulting helper and
 * attaches child components. The creator registry, the component creators and the encoding option
 * list are filled once by the static initializer, and Eclipse extensions are added after the
 * built-in creators. Nested classes supply a global-reference validator and a hyperlink provider
 * for global element names.
 */
package org.mule.tooling.ui.modules.core.widgets.meta.creators;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ITypeHyperlinkProvider;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentAttributeNode;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.utils.ExpressionUtils;
import org.mule.tooling.core.xml.XmlFactoryUtils;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.internal.enablement.EnablementParser;
import org.mule.tooling.ui.modules.core.validation.MuleConfigurationValidator;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.ExpressionValuePersistence;
import org.mule.tooling.ui.modules.core.widgets.IValidator;
import org.mule.tooling.ui.modules.core.widgets.IValidatorWithSeverity;
import org.mule.tooling.ui.modules.core.widgets.IValueConverter;
import org.mule.tooling.ui.modules.core.widgets.editors.EnablementLoadValueModifier;
import org.mule.tooling.ui.modules.core.widgets.editors.GlobalRefEditor;
import org.mule.tooling.ui.modules.core.widgets.editors.ILoadedValueModifier;
import org.mule.tooling.ui.modules.core.widgets.editors.IModeUpdater;
import org.mule.tooling.ui.modules.core.widgets.editors.TextViewerCreator;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeCategory;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelperComponentManager;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.EnumOption;
import org.mule.tooling.ui.modules.core.widgets.meta.GlobalRefAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.IEditorSelectionListener;
import org.mule.tooling.ui.modules.core.widgets.meta.IHasListener;
import org.mule.tooling.ui.modules.core.widgets.meta.NameEditorsStackContainer;
import org.mule.tooling.ui.modules.core.widgets.meta.SpecialValuePersistence;
import org.mule.tooling.ui.modules.internal.meta.TypeChooserComponent;
import org.mule.tooling.utils.SilentRunner;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AttributeReader {

	/**
	 * Names of XML attributes read by parseAttr; all other attribute names are written inline
	 * where they are read.
	 */
	private static final String ATTR_ACCEPTS_EMPTY_VALUE = "acceptsEmptyValue";
	private static final String ATTR_DEPRECATED_VERSIONS = "deprecatedVersions";
	private static final String ATTR_DEPRECATED_MESSAGE = "deprecatedMessage";
	private static final String ATTR_WARNING_MESSAGE = "warningMessage";
	private static final String ATTR_REQUIRED_FOR_DATA_SENSE = "requiredForDataSense";

	/**
	 * The attribute icons are created once when the class loads and are shared through these
	 * static fields. Each is looked up by path inside the org.mule.tooling.ui.modules.core plugin.
	 */
	public static final Image booleanAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_boolean_obj.gif").createImage();

	public static final Image stringAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_string_obj.gif").createImage();

	public static final Image stringReqAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_req_obj.gif").createImage();

	public static final Image idAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_id_obj.gif").createImage();

	public static final Image fileAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_file_obj.gif").createImage();

	public static final Image classAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_class_obj.gif").createImage();

	public static final Image implAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_impl_obj.gif").createImage();

	public static final Image uriAtr = AbstractUIPlugin
			.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
					"icons/attrs/att_uri_obj.gif").createImage();

	public static final String FILE_DOES_NOT_EXIST_MESSAGE = "Path does not exist";
	public static List<NameEditorsStackContainer> currentNameEditorsList = new LinkedList<NameEditorsStackContainer>();

	/**
	 * Accepts a reference value only if it names a known global element or is an expression or
	 * property. hp supplies the attribute name that a global element may use as its reference
	 * name.
	 */
	public static class XMLAwareGlobalRefValidator implements IValidator {
		private final GlobalRefAttributeHelper hp;

		public XMLAwareGlobalRefValidator(GlobalRefAttributeHelper hp) {
			super();
			this.hp = hp;
		}

		@Override
		public String validate(Object value, AttributeContext context,
				AttributeHelper helper) {
			// Null and empty values pass without a message.
			if (value == null || value.toString().length() == 0) {
				return null;
			}
			
			List<IMessageFlowEntity> globals = null;
			
			// If getActualGlobals throws NullPointerException, the candidate list is rebuilt from
			// the configuration's global entries followed by the context's own global entries.
			try {
				globals = GlobalRefEditor.getActualGlobals(context);
			} catch (NullPointerException e) {
				MuleConfiguration muleConfiguration = context.getMuleConfiguration();
				List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
				List<IMessageFlowEntity> contextGlobalEntries = context.getGlobalEntries();
				globals = new ArrayList<IMessageFlowEntity>();
				globals.addAll(globalEntries);
				globals.addAll(contextGlobalEntries);
			} 

			List<String> globalElementNames = new ArrayList<String>();
			
			// Collects every name a reference could point to. For a GlobalElement the id is always
			// added, and then the first non-null of the helper's attribute, the id and the name
			// property is added as well. For example, an element with id "db" and neither other
			// property adds "db" twice, which does no harm because the list is only queried with
			// contains.
			for (IMessageFlowEntity entity : globals) {
				if (entity instanceof GlobalElement) {
					GlobalElement element = (GlobalElement) entity;
					PropertyCollectionMap propertyCollectionMap = new PropertyCollectionMap(element.getProperties());
					
					String refName = propertyCollectionMap.getProperty(hp.getAttrName(), null);
					String idValue = propertyCollectionMap.getProperty("id", null);

					if (idValue != null) {
						globalElementNames.add(idValue);
					}

					if (refName == null) {
						refName = idValue;
					}

					if (refName == null) {
						refName = propertyCollectionMap.getProperty("name", null);
					}

					if (refName != null) {
						globalElementNames.add(refName);
					}
					
				} else if (entity instanceof GlobalUnknown) {
					GlobalUnknown unknown = (GlobalUnknown) entity;
					String unknownName = unknown.getUnknownName();
					if (unknownName != null) {
						globalElementNames.add(unknownName);
					}
				}
			}

			String valueToValidate = value.toString();
			// Values that ExpressionUtils treats as an expression or property skip the lookup. Any
			// other value must match a collected name exactly, including case, or the error text
			// with the value appended is returned.
			if (!ExpressionUtils.isExpressionOrProperty(valueToValidate) && !globalElementNames.contains(valueToValidate)) {
				return "Reference to unknown global element:" + valueToValidate;
			}
			return null;
		}
	}

	static final class DirValidator implements IValidator,
			IValidatorWithSeverity {
		@Override
		public String validate(Object value, AttributeContext context,
				AttributeHelper helper) {

			return null;
		}

		@Override
		public int getSeverity() {
			return IStatus.ERROR;
		}
	}

	static final class PSValidator implements IValidator,
			IValidatorWithSeverity {
		@Override
		public String validate(Object value, AttributeContext context,
				AttributeHelper helper) {

			return null;
		}

		@Override
		public int getSeverity() {
			return IStatus.ERROR;
		}
	}

	public static final class NameHelper extends AttributeHelper {

		public NameHelper(String id, Class<?> type,
				boolean required) {
			super(id, type, required);
		}
	}

	/**
	 * Offers a hyperlink when the full text under the cursor equals the name attribute of a
	 * top-level element in the same document.
	 */
	public static final class GlobalRefHyperlinkProvider implements
			ITypeHyperlinkProvider {

		@Override
		public IHyperlink[] calculateHyperlinks(
				String attributeName,
				DomainEditingModelObject findElement, ITextViewer viewer, int offset,
				String startString, int lengthCompletion, final String fullString,
				String typeSpecialization) {

			// Scans only the direct children of the document root, casting each to
			// DomainEditingModelObject. A child must resolve to an ElementModel through
			// MuleConfigurationValidator, with a fresh AttributeContext, before its attributes are
			// checked, so top-level elements that do not resolve never produce links.
			for (IDocumentElementNode node : findElement.getRoot()
					.getChildNodes()) {
				DomainEditingModelObject obj = (DomainEditingModelObject) node;
				AttributeContext ctx = new AttributeContext();
				ElementModel resolve = MuleConfigurationValidator.resolve(
						obj.getNamespace(), obj.getLocalName(), ctx,
						obj.isGlobal(), null, null);
				if (resolve == null) {
					continue;
				}
				for (IDocumentAttributeNode u : obj.getNodeAttributes()) {
					if (u.getAttributeName().equals("name")) {
						// The first child whose name attribute equals fullString ends the scan,
						// and a single link is returned for it.
						if (u.getAttributeValue().equals(fullString)) {
							final IDocumentAttributeNode u2 = u;
							return new IHyperlink[] { new IHyperlink() {

								@Override
								public void open() {
								}

								@Override
								public String getTypeLabel() {
									return null;
								}

								@Override
								public IRegion getHyperlinkRegion() {
									// The region starts at the attribute value's start position
									// and spans fullString's length, covering the whole value.
									return new Region(u2.getValueStartPosition(),
											fullString.length());
								}

								@Override
								public String getHyperlinkText() {
									return "Open global element configuration";
								}
							} };
						}
					}
				}
			}

			// When nothing matches, an empty array is returned rather than null.
			return new IHyperlink[0];
		}

	}

	/**
	 * Parses the stream with the secure builder from XmlFactoryUtils and passes the root element's
	 * children to the NodeList overload. Parse and I/O failures are rethrown unchecked as
	 * IllegalStateException. The stream is not closed here, so the caller keeps ownership of it.
	 */
	public static void readAttributes(AttributeCategory atrs, InputStream stream,
			String mode, Artifact muleArtifact) {
		try {
			Document parse = XmlFactoryUtils.createSecureDocumentBuilder().parse(
					stream);
			NodeList ls = parse.getDocumentElement().getChildNodes();
			readAttributes(atrs, mode, ls, muleArtifact);
		} catch (SAXException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void readAttributes(AttributeCategory atrs, String mode,
			NodeList ls, Artifact muleArtifact) {
		HashMap<String, AttributeGroup> groups = new HashMap<String, AttributeGroup>();
		// Every child node is passed on; text and comment nodes are dropped in parseAttributes,
		// which acts only on Elements.
		for (int i = 0; i < ls.getLength(); i++) {
			Node n = ls.item(i);
			parseAttributes(atrs, mode, groups, n, muleArtifact);
		}
	}

	/**
	 * Handles a single node the same way the NodeList overload handles each child.
	 */
	public static void readAttributes(AttributeCategory atrs, String mode, Node node,
			Artifact muleArtifact) {
		HashMap<String, AttributeGroup> groups = new HashMap<String, AttributeGroup>();
		parseAttributes(atrs, mode, groups, node, muleArtifact);
	}

	private static void parseAttributes(AttributeCategory atrs, String mode,
			HashMap<String, AttributeGroup> groups, Node n, Artifact muleArtifact) {
		if (n instanceof Element) {
			Element el = (Element) n;
			// A group element creates a new AttributeGroup from its caption and reads its child
			// elements as attributes. Any other element is treated as one attribute in the
			// category's empty-named group.
			if (el.getNodeName().equals("group")) {
				AttributeGroup newGroup = atrs.newGroup(el
						.getAttribute("caption"));
				newGroup.setId(el.getAttribute("id"));
				String attribute = el.getAttribute("topAnchor");
				// DOM getAttribute returns an empty string for a missing attribute, so each
				// optional group setting is applied only when present, and the group's defaults
				// survive otherwise.
				if (attribute.length() > 0) {
					newGroup.setTopAnchor(attribute);
				}

				attribute = el.getAttribute("description");
				if (attribute.length() > 0) {
					newGroup.setDescription(attribute);
				}

				attribute = el.getAttribute("collapsable");
				if (attribute.length() > 0) {
					newGroup.setCollapsable(Boolean.parseBoolean(attribute));
				}

				attribute = el.getAttribute("collapsed");
				if (attribute.length() > 0) {
					newGroup.setCollapsed(Boolean.parseBoolean(attribute));
				}

				attribute = el.getAttribute("bottomAnchor");
				if (attribute.length() > 0) {
					newGroup.setBottomAnchor(attribute);
				}
				// A versions attribute restricts the group to a Mule version range;
				// parseVersionsAttribute describes the EE suffix.
				MuleVersionRange versionRange = parseVersionsAttribute(el);
				if (versionRange != null) {
					newGroup.setRange(versionRange);
				}
				groups.put(newGroup.getId(), newGroup);
				// Mode and controlled are set unconditionally, so when they are absent the group
				// stores empty strings.
				newGroup.setMode(el.getAttribute("mode"));
				newGroup.setControlledBy(el.getAttribute("controlled"));
				// Children are filtered by the caller's mode, not by the group's own mode
				// attribute.
				readAttrs(el.getChildNodes(), newGroup, mode, muleArtifact);
			} else {
				// The empty-named group is fetched from the category on every call, and its id and
				// mode are reset to empty before the element is read into it.
				AttributeGroup emptyGroup = atrs.getGroup("");
				emptyGroup.setId("");
				emptyGroup.setMode("");
				groups.put("", emptyGroup);
				readAttrs(el, emptyGroup, mode, muleArtifact);
			}
		}
	}

	/**
	 * Both readAttrs overloads end in parseAttr; the NodeList form walks a group's children one by
	 * one.
	 */
	private static void readAttrs(Node node, AttributeGroup group, String mode,
			Artifact muleArtifact) {
		parseAttr(group, mode, node, muleArtifact);
	}

	private static void readAttrs(NodeList ls, AttributeGroup group, String mode,
			Artifact muleArtifact) {
		for (int i = 0; i < ls.getLength(); i++) {
			Node n = ls.item(i);
			parseAttr(group, mode, n, muleArtifact);
		}
	}

	/**
	 * Maps a descriptor element name, such as string or enum, to the creator that builds its
	 * AttributeHelper. It is filled by the static initializer, with built-ins first and extensions
	 * second.
	 */
	private static HashMap<String, AttributeCreator> creators = new HashMap<String, AttributeCreator>();
	/**
	 * Maps a child element name to the creator of an AttributeHelper component, filled from
	 * AttributeHelperComponentManager.
	 */
	private static HashMap<String, AttributeHelperComponentCreator> componentsCreators = new HashMap<>();

	/**
	 * Builds one AttributeHelper from an attribute element using the creator registered for the
	 * element's name, which also receives the group, and then copies optional settings onto the
	 * helper. Most settings are applied only when the XML attribute is non-empty, so the helper's
	 * defaults survive. A few settings, such as captionIsUp, isToElement and wrapWithCDATA, are
	 * always set and fall back to false when absent.
	 */
	public static void parseAttr(AttributeGroup group, String mode, Node node,
			Artifact muleArtifact) {
		// Text, comment and other non-element nodes are ignored.
		if (!(node instanceof Element)) {
			return;
		}
		Element el = (Element) node;

		String theMode = el.getAttribute("mode");
		// Mode filter: with mode "edit", an element marked mode="create" is skipped, while an
		// element with no mode is kept. A null mode keeps every element.
		if (mode != null && theMode.length() > 0 && !theMode.equals(mode)) {
			return;
		}
		String name = el.getAttribute("name");
		String description = el.getAttribute("description");
		boolean required = Boolean
				.parseBoolean(el.getAttribute("required"));

		String type = el.getNodeName();
		// Element names with no registered creator are skipped without error, before any attribute
		// is read.
		AttributeCreator creator = creators.get(type);
		if (creator == null) {
			return;
		}
		AttributeHelper helper = creator.create(name, description, required,
				type, group, el, muleArtifact);

		// acceptsEmptyValue is read only for required attributes; optional ones keep the helper's
		// default.
		if (required) {
			boolean acceptsEmptyValue = Boolean
					.parseBoolean(el.getAttribute(ATTR_ACCEPTS_EMPTY_VALUE));
			helper.setAcceptsEmptyValue(acceptsEmptyValue);
		}

		// The element's own mode, possibly empty, is stored on the helper.
		helper.setMode(theMode);
		String attribute = el.getAttribute(ATTR_DEPRECATED_VERSIONS);
		if (attribute != null && attribute.length() > 0) {
			// An EE marker after a dot is rewritten with a semicolon before VersionRange parses
			// the text, so "[3.5,3.7).EE" becomes "[3.5,3.7);EE". A value containing EE without a
			// preceding dot is passed through unchanged.
			if (attribute.contains("EE")){
				attribute = attribute.replace(".EE", ";EE");
			}
			helper.setDeprecatedRange(new VersionRange(attribute));
		}
		
		String deprecatedMessage = el.getAttribute(ATTR_DEPRECATED_MESSAGE);
		if (StringUtils.isNotBlank(deprecatedMessage)) {
			helper.setDeprecatedMessage(deprecatedMessage);
		}
		
		String warningMessage = el.getAttribute(ATTR_WARNING_MESSAGE);
		if (StringUtils.isNotBlank(warningMessage)) {
			helper.setWarningMessage(warningMessage);
		}

		String singeLineForExpressions = el
				.getAttribute("singeLineForExpressions");
		if (singeLineForExpressions.length() > 0) {
			helper.setSingleLineExp(Boolean
					.parseBoolean(singeLineForExpressions));
		}
		String visible = el.getAttribute("visibleInDialog");
		if (visible.length() > 0) {
			helper.setVisibleInDialog(Boolean.parseBoolean(visible));
		}

		String unchangeable = el.getAttribute("unchangeable");
		if (unchangeable.length() > 0) {
			helper.setUnchangeable(Boolean.parseBoolean(unchangeable));
		}

		String spanStr = el.getAttribute("span");
		// A missing, non-numeric or zero span leaves the helper's span as it is. For example,
		// span="abc" is swallowed by the catch, and span stays 0 and is not applied.
		int span = 0;
		if (spanStr != null && spanStr.length() > 0) {
			try {
				span = Integer.parseInt(spanStr);
			} catch (NumberFormatException e) {
			}
		}
		if (span != 0) {
			helper.setSpan(span);
		}

		String indented = el.getAttribute("indented");
		if (indented.length() > 0) {
			helper.setIndented(Boolean.parseBoolean(indented));
		}

		String indentationStr = el.getAttribute("indentation");
		// Indentation follows the same rule as span: only a parsed, non-zero value is applied.
		int indentation = 0;
		if (indentationStr != null && indentationStr.length() > 0) {
			try {
				indentation = Integer.parseInt(indentationStr);
			} catch (NumberFormatException e) {
			}
		}
		if (indentation != 0) {
			helper.setIndentation(indentation);
		}

		boolean captionIsUp = Boolean.parseBoolean(el
				.getAttribute("captionIsUp"));
		helper.setCaptionIsUp(captionIsUp);

		String mflow = el.getAttribute("storeIndependently");
		// Any non-empty storeIndependently value, even "false", prefixes the id with
		// auxiliary;meta, so an id of timeout becomes auxiliary;metatimeout. Later steps that read
		// helper.getId(), such as expression value persistence, see the prefixed id.
		if (mflow.length() > 0) {
			helper.setStoreInMFlow(Boolean.parseBoolean(mflow));
			helper.setId("auxiliary;meta" + helper.getId());
		}
		String controlled = el.getAttribute("controlled");
		if (controlled.length() > 0) {
			helper.setRequiredPropertyId(controlled);
		}
		String revalidateOnEnablementChange = el
				.getAttribute("revalidateOnEnablementChange");
		if (revalidateOnEnablementChange.length() > 0) {
			helper.setRevalidateOnEnablementChange(Boolean
					.parseBoolean(revalidateOnEnablementChange));
		}
		String recalcWhen = el.getAttribute("recalcWhen");
		if (recalcWhen.length() > 0) {
			helper.setRecalcWhen(recalcWhen);
		}

		String tiny = el.getAttribute("tiny");
		if (tiny.length() > 0) {
			helper.setTiny(Boolean.parseBoolean(tiny));
		}

		String transient_ = el.getAttribute("transient");
		if (transient_.length() > 0) {
			helper.setTransient(Boolean.parseBoolean(transient_));
		}
		
		// hiddenForUser is only ever switched on here, never off.
		boolean hiddenForUser = Boolean.parseBoolean(el.getAttribute("hiddenForUser"));
		if (hiddenForUser) {
			helper.setHiddenForUser(true);
		}

		String alwaysFill = el.getAttribute("alwaysFill");
		if (alwaysFill.length() > 0) {
			helper.setAlwaysFill(Boolean.parseBoolean(alwaysFill));
		}

		String alwaysFillSimple = el.getAttribute("alwaysFillSimple");
		if (alwaysFillSimple.length() > 0) {
			helper.setAlwaysFillSimple(Boolean
					.parseBoolean(alwaysFillSimple));
		}

		String saveAs = el.getAttribute("saveAs");
		if (saveAs.length() > 0) {
			helper.setSaveAs(saveAs);
		}
		String placeholder = el.getAttribute("placeholder");
		if (placeholder.length() > 0) {
			helper.setPlaceholder(placeholder);
		}

		String persistenceTransformer = el
				.getAttribute("persistenceTransformer");
		// Short transformer names map to fixed transformer classes together with constructor
		// argument types and values, which the helper receives by class name. Any other value is
		// passed through unchanged. The prefixed forms carry a parameter after one space: for
		// example, "EnableIfAttributeExists host" yields the arguments {name, "host"}.
		if (persistenceTransformer != null
				&& persistenceTransformer.length() > 0) {
			if (persistenceTransformer
					.equals("DefaultDynamicEditorPersistenceTransformer")) {
				// editorsIds is passed exactly as read, as an empty string if absent.
				String editorsIds = el.getAttribute("editorsIds");
				Class[] types = { String.class, String.class };
				Object[] args = { name, editorsIds };
				helper.setPersistenceTransformer(
						"org.mule.tooling.ui.modules.core.widgets.editors.dynamic.DefaultDynamicEditorPersistenceTransformer",
						types, args);

			} else if (persistenceTransformer.equals("EnableIfElementExists")) {
				Class[] types = { String.class };
				Object[] args = { name };
				helper.setPersistenceTransformer(
						"org.mule.tooling.ui.modules.core.widgets.meta.EnableIfElementExists",
						types, args);
			} else if (persistenceTransformer
					.startsWith("EnableIfAttributeExists ")) {
				// Everything after the prefix, including any extra spaces, becomes the second
				// constructor argument.
				int start = "EnableIfAttributeExists ".length();
				String attrName = persistenceTransformer.substring(start);
				Class[] types = { String.class, String.class };
				Object[] args = { name, attrName };
				helper.setPersistenceTransformer(
						"org.mule.tooling.ui.modules.core.widgets.meta.EnableIfAttributeExists",
						types, args);
			} else if (persistenceTransformer.startsWith("JoinWith ")) {
				int start = "JoinWith ".length();
				String attrName = persistenceTransformer.substring(start);
				Class[] types = { String.class, String.class };
				Object[] args = { name, attrName };
				helper.setPersistenceTransformer(
						"org.mule.tooling.ui.modules.core.widgets.meta.JoiningPersistenceTransformer",
						types, args);
			} else {
				helper.setPersistenceTransformer(persistenceTransformer);
			}
		}

		String topAnchor = el.getAttribute("topAnchor");
		if (topAnchor.length() > 0) {
			helper.setTopAnchor(topAnchor);
		}

		String bottomAnchor = el.getAttribute("bottomAnchor");
		if (bottomAnchor.length() > 0) {
			helper.setBottomAnchor(bottomAnchor);
		}
		String groupIn = el.getAttribute("groupIn");
		if (groupIn.length() > 0) {
			helper.setGroupIn(groupIn);
		}
		String groupLabel = el.getAttribute("groupLabel");
		if (groupLabel.length() > 0) {
			helper.setGroupLabel(groupLabel);
		}

		// A non-numeric priority is ignored and the helper keeps its default.
		String priority = el.getAttribute("priority");
		if (priority.length() > 0) {
			try {
				helper.setPriority(Integer.parseInt(priority));
			} catch (NumberFormatException e) {
			}
		}

		String supportsExpressions = el
				.getAttribute("supportsExpressions");
		if (supportsExpressions.length() > 0) {
			helper.setSupportsExpressions(Boolean.parseBoolean(supportsExpressions));
		}

		String requiresExpression = el
				.getAttribute("requiresExpression");
		if (requiresExpression.length() > 0) {
			helper.setRequiresExpression(Boolean.parseBoolean(requiresExpression));
		}

		String valuePersistence = el
				.getAttribute("valuePersistence");
		// The value expression selects ExpressionValuePersistence, bound to the helper's current
		// (possibly prefixed) id. Any other value is a class name instantiated by reflection, and
		// a bad name throws IllegalStateException from createInstance.
		if (valuePersistence.length() > 0) {
		    IValueConverter pers = null;
		    if (valuePersistence.equals("expression")) {
		        pers = new ExpressionValuePersistence(helper.getId());
		    } else {
		        pers = createInstance(valuePersistence, IValueConverter.class);
		    }
			helper.setValuePersistence(pers);
		}

		String customTextViewerCreator = el
				.getAttribute("customTextViewerCreator");
		if (StringUtils.isNotBlank(customTextViewerCreator)) {
			helper.setCustomTextViewerCreator(createInstance(
					customTextViewerCreator, TextViewerCreator.class));
		}

		String selHandler = el.getAttribute("changeHandler");
		if (selHandler.length() > 0) {
			// The change handler is instantiated only for helpers that implement IHasListener. For
			// any other helper the attribute is ignored and no class is loaded.
			if (helper instanceof IHasListener) {
				IEditorSelectionListener pers = createInstance(selHandler,
						IEditorSelectionListener.class);
				((IHasListener) helper).setListener(pers);
			}
		}

		boolean isToElement = Boolean.parseBoolean(el
				.getAttribute("isToElement"));
		// The helper maps to an XML attribute unless isToElement is true, so an absent isToElement
		// means attribute.
		helper.setAttribute(!isToElement);

		String attrXmlOrder = el.getAttribute("xmlOrder");
		// xmlOrder is parsed without a catch, so a non-numeric value ends parseAttr with
		// NumberFormatException, whereas span and priority simply ignore bad numbers.
		if (StringUtils.isNotEmpty(attrXmlOrder)) {
			helper.setXmlOrder(Integer.parseInt(attrXmlOrder));
		}
		
		boolean showOnlyInInbound = Boolean.parseBoolean(el.getAttribute("showOnlyInInbound"));
		if (showOnlyInInbound) {
			helper.setShowOnlyInInbound(true);
		}
		

		boolean showOnlyInOutbound = Boolean.parseBoolean(el.getAttribute("showOnlyInOutbound"));
		if (showOnlyInOutbound) {
			helper.setShowOnlyInOutbound(true);
		}

		String nestedName = el.getAttribute("nestedName");
		if (nestedName.length() > 0) {
			helper.setNestedTagName(nestedName);
		}

		// wrapWithCDATA is always set, and is false when absent.
		helper.setCData(Boolean.parseBoolean(el
				.getAttribute("wrapWithCDATA")));

		String canonicalPath = el.getAttribute("canonicalPath");

		if (canonicalPath.length() > 0) {
			helper.setCanonicalPath(canonicalPath);
		}

		String appearsAsRequired = el
				.getAttribute("appearsAsRequired");
		if (appearsAsRequired.length() > 0) {
			helper.setAppearsAsRequired(Boolean
					.parseBoolean(appearsAsRequired));
		}

		String customValidator = el.getAttribute("customValidator");
		if (customValidator.length() > 0) {
			// Custom validator and updater classes are loaded by fully qualified name through
			// createInstance. A missing class or a class of the wrong type throws
			// IllegalStateException.
			helper.setValidator(createInstance(customValidator,
					IValidator.class));
		}

		String updater = el.getAttribute("updater");
		if (updater.length() > 0) {
			helper.setUpdater(createInstance(updater,
					IModeUpdater.class));
		}

		String alternativeTo = el.getAttribute("alternativeTo");
		if (alternativeTo.length() > 0) {
			// Comma-separated alternatives are added in order with empty pieces dropped, so "a,,b"
			// adds a and b. Spaces are not trimmed, so "a, b" adds " b".
			for (String s : alternativeTo.split(",")) {
				if (s.length() > 0) {
					helper.addAlternative(s);
				}
			}
		}

		String enablementCondition = el.getAttribute("enabledWhen");
		String loadedValueModifierClassName = el.getAttribute("loadedValueModifier");
		if (loadedValueModifierClassName.length() > 0) {
			ILoadedValueModifier loadedValueModifier = createInstance(loadedValueModifierClassName,
					ILoadedValueModifier.class);
			
			helper.setLoadedValueModifier(loadedValueModifier);
		}
		// When both loadedValueModifier and enabledWhen are present, the
		// EnablementLoadValueModifier built from the condition is set after the custom class
		// instance.
		if (enablementCondition.length() > 0) {
			EnablementLoadValueModifier loadedValueModifier = new EnablementLoadValueModifier();
			
			loadedValueModifier.setEnablement(EnablementParser.newIsntance().getCondition(enablementCondition));
			helper.setLoadedValueModifier(loadedValueModifier);
		}

		// A versions attribute restricts the helper to a Mule version range; without one the
		// helper's range is not touched.
		MuleVersionRange versions = parseVersionsAttribute(el);
		if (versions != null) {
			helper.setRange(versions);
		}

		String fillWhenNotEmpty = el.getAttribute("fillWhenNotEmpty");
		if (fillWhenNotEmpty.length() > 0) {
			helper.setFillWhenNotEmpty(Boolean
					.parseBoolean(fillWhenNotEmpty));
		}

		boolean svpRequired = Boolean.parseBoolean(el.getAttribute("specialValuePersistenceRequired"));
		String specialPersistence = el.getAttribute("specialValuePersistance");
		String defaultValue = el.getAttribute("defaultValue");
		// The special persistence is set after any valuePersistence handled above. It carries the
		// required flag and the defaultValue attribute, which is an empty string if absent.
		if (specialPersistence.length() > 0) {
			helper.setValuePersistence(new SpecialValuePersistence(specialPersistence, svpRequired, defaultValue));
		}
		
		// text area height
		String isTextArea = el.getAttribute("isTextArea");
		if (isTextArea.length() > 0) {
			helper.setTextArea(Boolean.parseBoolean(isTextArea));
		}
		String textAreaHeight = el.getAttribute("textAreaHeight");
		// textAreaHeight follows the span rule: only a parsed, non-zero height is applied.
		int height = 0;
		if (textAreaHeight != null && textAreaHeight.length() > 0) {
			try {
				height = Integer.parseInt(textAreaHeight);
			} catch (NumberFormatException e) {
			}
		}
		if (height != 0) {
			helper.setTextAreaHeight(height);
		}
		
		boolean requiredForDataSense = Boolean.parseBoolean(el.getAttribute(ATTR_REQUIRED_FOR_DATA_SENSE));
		// we mark what is required for data sense or type choosers
		helper.setRequiredForDataSense(helper.isTypeChooser() || requiredForDataSense);

		// Child elements reach the component creators before the compatibility step, so a
		// TypeChooserComponent registered from a child element is already present when that step
		// checks for one.
		processComponents(helper, el.getChildNodes(), muleArtifact);
		applyCompatibilityCorrections(helper);
	}

	/**
	 * Only child elements whose names match a registered component creator are handled; all other
	 * nodes are skipped. Each matching creator builds its component and registers it on the
	 * helper.
	 */
	private static void processComponents(AttributeHelper helper, NodeList nodeList, Artifact muleArtifact) {
	    for (int i = 0; i < nodeList.getLength(); i++) {
            Node n = nodeList.item(i);
            if (n instanceof Element) {
                final Element el = (Element) n;
                final String type = el.getNodeName();
                final AttributeHelperComponentCreator capabilityCreator = componentsCreators.get(type);
                if (capabilityCreator != null) {
                   capabilityCreator.createAndRegister(el, muleArtifact, helper);
                }
            }
        }
	}

	/**
	 * An enum helper marked as a type chooser gets a TypeChooserComponent built from its key
	 * parts, but only when no such component was registered yet.
	 */
	private static void applyCompatibilityCorrections(AttributeHelper helper) {
		if(helper instanceof EnumHelper && ((EnumHelper) helper).isTypeChooser()) {
			EnumHelper enumHelper = (EnumHelper) helper;
			final Optional<TypeChooserComponent> component = helper.getComponent(TypeChooserComponent.class);
			if(!component.isPresent()) {
				final TypeChooserComponent element = new TypeChooserComponent(enumHelper.getKeyParts());
				helper.registerComponent(TypeChooserComponent.class, element);
			}
		}
	}

	public static MuleVersionRange parseVersionsAttribute(Element el) {
	    return parseVersionsAttribute(el, null);
	}
	
	/**
	 * Returns defaultRange when versions is blank. Otherwise the text from the first semicolon
	 * onward is dropped and the range is marked enterprise. For example, "[3.5,4.0);EE" yields the
	 * range [3.5,4.0) with enterprise true, while "[3.5,4.0)" yields enterprise false. The text
	 * after the semicolon is not examined.
	 */
	public static MuleVersionRange parseVersionsAttribute(Element el, MuleVersionRange defaultRange) {
		String versions = el.getAttribute("versions");
		boolean enterprise = false;
		if (StringUtils.isNotBlank(versions)) {
			int indexOf = versions.indexOf(';');
			if (indexOf != -1) {
				versions = versions.substring(0, indexOf);
				enterprise = true;
			}
			return new MuleVersionRange(new VersionRange(versions), enterprise);
		} else {
		    return defaultRange;
		}
	}

	/**
	 * Charset choices for encoding attributes, loaded once by the static initializer. The field
	 * stays null if the properties file cannot be read.
	 */
	private static ArrayList<EnumOption> encodingOptions;

	static {
		// Reads charset.properties from the org.mule.tooling.utils.epl bundle. It expects
		// totalnumber, then codeset.N.label and codeset.N.iana for N from 0 to totalnumber minus
		// 1, and each pair becomes an EnumOption with the IANA name first. With totalnumber=2, the
		// keys codeset.0.* and codeset.1.* are read. An IOException is printed, and registration
		// of the creators below still runs.
		try {
			ArrayList<EnumOption> options = new ArrayList<EnumOption>();
			Bundle bundle = Platform
					.getBundle("org.mule.tooling.utils.epl");
			URL resource = bundle.getResource("charset.properties");
			try (InputStream openStream = resource.openStream();) {
				Properties ps = new Properties();
				ps.load(openStream);
				for (int i = 0; i < Integer.parseInt(ps
						.getProperty("totalnumber")); i++) {

					String label = ps.getProperty("codeset." + i + ".label");
					String iana = ps.getProperty("codeset." + i + ".iana");

					options.add(new EnumOption(iana, label));
				}
				// The list is assigned to the field only after the loop has read every entry.
				encodingOptions = options;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Built-in creators keyed by descriptor element name; parseAttr matches these keys against
		// el.getNodeName().
		creators.put("string", new StringAttributeCreator());
		creators.put("dummy", new DummyAttributeCreator());
		creators.put("separator", new SeparatorAttributeCreator());
		creators.put("button", new ButtonAttributeCreator());
		creators.put("switch", new SwitchAttributeCreator());
		creators.put("horizontal", new HorizontalAttributeCreator());
		creators.put("switchCase", new SwitchCaseAttributeCreator());
		creators.put("groupTabs", new GroupTabsAttributeCreator());
		creators.put("multi-way", new MultiWayAttributeCreator());
		creators.put("password", new PasswordAttributeCreator());
		creators.put("text", new TextAttributeCreator());
		creators.put("dynamicEditors", new DynamicEditorAttributeCreator());
		creators.put("dw-script", new DWScriptAttributeCreator());
		creators.put("globalRef", new GlobalRefAttributeCreator());
		creators.put("list", new ListAttributeCreator());
		creators.put("childElement", new ChildElementAttributeCreator());
		creators.put("childController", new ChildControllerAttributeCreator());
		creators.put("regexp", new RegexAttributeCreator());
		creators.put("label", new LabelAttributeCreator());
		creators.put("enum", new EnumAttributeCreator());
		creators.put("booleanList", new BooleanListAttributeCreator());
		creators.put("set", new SetAttributeCreator());
		creators.put("content", new ContentAttributeCreator());
		creators.put("radio", new RadioAttributeCreator());
		creators.put("encoding", new EncodingAttributeCreator());
		creators.put("boolean", new BooleanAttributeCreator());
		creators.put("flowRef", new FlowRefAttributeCreator());
		creators.put("radioBoolean", new RadioBooleanAttributeCreator());
		creators.put("name", new NameAttributeCreator());
		creators.put("custom", new CustomAttributeCreator());
		creators.put("dynamic", new DynamicAttributeCreator());
		creators.put("classname", new ClassNameAttributeCreator());
		creators.put("integer", new IntegerAttributeCreator());
		creators.put("datetime", new DateTimeAttributeCreator());
		creators.put("time", new TimeAttributeCreator());
		creators.put("long", new LongAttributeCreator());
		creators.put("double", new DoubleAttributeCreator());
		creators.put("url", new UrlAttributeCreator());
		creators.put("path", new PathAttributeCreator());
		creators.put("file", new FileAttributeCreator());
		creators.put("resource", new ResourceAttributeCreator());
		creators.put("element-multi-type-chooser", new MultiTypeChooserAttributeCreator());
		creators.put("require", new RequiredElementsAttributeCreator());

		// Extensions are processed after the built-ins, so an extension registered under the same
		// name replaces the built-in map entry; component creators are filled last.
		processCreatorExtensions();
		processEditorComponentCreators();
	}

	private static void processEditorComponentCreators() {
        // Each manager value contributes its name and creator; a later value with a repeated name
        // overwrites an earlier one.
        AttributeHelperComponentManager.values().forEach((x) -> componentsCreators.put(x.getName(), x.getAttributeHelperComponentCreator()));
    }

    /**
     * Returns the shared static list itself, not a copy, and returns null if the charset file
     * failed to load.
     */
    public static ArrayList<EnumOption> getEncodingOptions() {
		return encodingOptions;
	}

	/**
	 * Reads the contributions to the attributeCreator extension point. Each contribution's name
	 * attribute becomes the map key, and its class attribute is instantiated through the Eclipse
	 * registry inside SilentRunner.run, one contribution at a time.
	 */
	private static void processCreatorExtensions() {
		IExtensionRegistry robj = Platform.getExtensionRegistry();
		for (final IConfigurationElement ie : robj
				.getConfigurationElementsFor("org.mule.tooling.ui.modules.core.attributeCreator")) {
			final String name = ie.getAttribute("name");
			SilentRunner.run(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					creators.put(name, (AttributeCreator) ie
							.createExecutableExtension("class"));
					return null;
				}
			}, null);
		}
	}

	/**
	 * Loads a class by fully qualified name with Class.forName, calls its no-argument constructor
	 * and casts the result to clazz. Any failure, including a class of the wrong type, is wrapped
	 * in an IllegalStateException that names the class.
	 */
	private static <T> T createInstance(final String name, final Class<T> clazz) {
		T instance = null;
		try {
			instance = clazz.cast(Class.forName(name).newInstance());
		} catch (Exception e) {
			throw new IllegalStateException("Could not instantiate class: " + name, e);
		}

		return instance;
	}

}
