/*
 * Builds a node definition and its component meta from one contribution XML element, then
 * registers the definition with the module loader handler. handleElement drives the work: it gets
 * a fresh definition from the subclass factory, and loadCommonProperties fills it from the
 * element's attributes and children. That call returns the attribute categories and collects
 * attribute-group requirements into a list the caller passes in. The subclass then builds the
 * component meta from those categories, and handleElement sets version range, metadata, validator
 * and namespace settings on it. configureMeta registers the meta under several service interfaces
 * before the definition is handed to the handler.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.builder.messageflow.ICanMatchElement;
import org.mule.tooling.core.builder.messageflow.ICanMatchNested;
import org.mule.tooling.core.builder.messageflow.IQNameMeta;
import org.mule.tooling.core.builder.messageflow.IXmlOrder;
import org.mule.tooling.core.dom.ElementUtils;
import org.mule.tooling.core.dom.QNameUtils;
import org.mule.tooling.core.generator.IModelGenerator;
import org.mule.tooling.core.generator.INodeXmlGenerator;
import org.mule.tooling.core.module.Artifact;
import org.mule.tooling.core.module.EditorsXmlConstants;
import org.mule.tooling.core.module.IContributionElementHandler;
import org.mule.tooling.core.module.IModuleLoaderHandler;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.messageflow.dialog.IDialogController;
import org.mule.tooling.model.module.ICanEvalGlobalRefs;
import org.mule.tooling.model.module.IKnowsVersionRange;
import org.mule.tooling.model.module.IRequirementsProvider;
import org.mule.tooling.model.module.Keyword;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.RequiredAlternatives;
import org.mule.tooling.model.module.RequiredJar;
import org.mule.tooling.model.module.RequiredNativeLibrary;
import org.mule.tooling.model.module.Requirement;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.model.module.filter.LocationFilterFactory;
import org.mule.tooling.model.module.filter.NodeDefinitionFilterFactory;
import org.mule.tooling.ui.modules.core.internal.metadata.ComponentIdBasedKey;
import org.mule.tooling.ui.modules.core.metadata.MetadataCacheKeyProvider;
import org.mule.tooling.ui.modules.core.widgets.meta.creators.AttributeReader;
import org.mule.tooling.ui.modules.core.widgets.meta.propertypage.ContributionHandlerPropertyPageProvider;
import org.mule.tooling.ui.modules.internal.meta.StereotypeParser;
import org.w3c.dom.Element;

@SuppressWarnings("restriction")
public abstract class AbstractContributionHandler<T extends NodeDefinition> implements IContributionElementHandler<T>,
		EditorsXmlConstants {

	/**
	 * Square brackets make both ends inclusive in OSGi version-range notation, so any version from
	 * 1.0.0 to 99.0.0 matches.
	 */
	public static final String DEFAULT_VERSION_RANGE = "[1.0.0,99.0.0]";
	/**
	 * EE is a compile-time constant, so it is usable here even though it is declared below; the
	 * value is the default range followed by ";EE", and handleElement reads anything after a ';'
	 * as the EE marker.
	 */
	public static final String DEFAULT_EE_VERSION_RANGE = DEFAULT_VERSION_RANGE + ";" + AbstractContributionHandler.EE;
	public static final String DEFAULT_CE_VERSION_RANGE = DEFAULT_VERSION_RANGE;
	public static final String EE = "EE";
	/**
	 * Comma separator shared by the doNotInherit and categories attributes; handleElement splits
	 * on it without trimming, so "a, b" yields "a" and " b".
	 */
	public static final String OPERATION_CATEGORIES_SEPARATOR = ",";

	/**
	 * Returns categories in document order. The key "" holds loose attributes, "wrap-in-attrs"
	 * holds wrapper attributes, and every other key is a category caption; a repeated caption
	 * replaces the earlier category but keeps its first position. attrGroupRequirements is an
	 * out-parameter that receives one entry per required-set-alternatives child.
	 */
	private LinkedHashMap<String, AttributeCategory> loadCommonProperties(T definition, Element element, Artifact muleArtifact, String namespace,
			List<AttributeGroupRequirement> attrGroupRequirements) throws CoreException {
		definition.setExtendsDefinition(element.getAttribute("extends"));
		// DOM getAttribute returns "" for a missing attribute and parseBoolean("") is false, so a
		// node is abstract only when abstract="true" is written.
		String isAbstract = element.getAttribute("abstract");
		definition.setAbstract(Boolean.parseBoolean(isAbstract));


		if (element.hasAttribute("defaultDocName")) {
			String defaultDocName = element.getAttribute("defaultDocName");
			definition.setDefaultDocName(defaultDocName);
		}

		if (element.hasAttribute("defaultDocName")) {
			String defaultDocName = element.getAttribute("defaultDocName");
			definition.setDefaultDocName(defaultDocName);
		}

		if (element.hasAttribute("completionProposalDocName")) {
			String completionProposalDocName = element.getAttribute("completionProposalDocName");
			definition.setCompletionProposalDocName(completionProposalDocName);
		}

		// Each guarded setter runs only when its attribute is present, so the definition keeps its
		// own default otherwise.
		if (element.hasAttribute("showProposalInXML")) {
			String showProposalInXML = element.getAttribute("showProposalInXML");
			definition.setShownInXML(Boolean.parseBoolean(showProposalInXML));
		}

		if (element.hasAttribute("visibleInPalette")) {
			String visible = element.getAttribute("visibleInPalette");
			definition.setVisibleInPalette(Boolean.parseBoolean(visible));
		}

		if (element.hasAttribute("allowsName")) {
			String allowsName = element.getAttribute("allowsName");
			definition.setAllowsName(Boolean.parseBoolean(allowsName));
		}

		if (element.hasAttribute("allowsDescription")) {
			String allowsDescription = element.getAttribute("allowsDescription");
			definition.setAllowsDescription(Boolean.parseBoolean(allowsDescription));
		}

		if (element.hasAttribute("elementMatcher")) {
			definition.setElementMatcher(element.getAttribute("elementMatcher"));
		}

		if (element.hasAttribute("acceptedByElements")) {
			String validContainerValue = element.getAttribute("acceptedByElements");
			INodeDefinitionFilter validContainerFilter = NodeDefinitionFilterFactory.createFilter(validContainerValue);
			definition.setAcceptedByFilter(validContainerFilter);
		}

		if (element.hasAttribute("location")) {
			String locationFilter = element.getAttribute("location");
			definition.setLocationFilter(LocationFilterFactory.createFilter(locationFilter));
		}

		// Unlike the guarded attributes above, titleColor is always set and becomes "" when
		// absent.
		definition.setTitleColor(element.getAttribute("titleColor"));

		if (element.hasAttribute("displayNameAttribute"))
			definition.setDisplayNameAtribute(element.getAttribute("displayNameAttribute"));

		String isHiddenFromXML = element.getAttribute("hiddenFromXML");
		definition.setHiddenFromXML(Boolean.parseBoolean(isHiddenFromXML));

		LinkedHashMap<String, AttributeCategory> result = new LinkedHashMap<String, AttributeCategory>();

		// Children that are not handled by one of the continue branches below reach the second
		// if-chain, and any name it does not recognise is read as an attribute of the default ""
		// category.
		for (Element el : ElementUtils.toElemList(element.getChildNodes())) {

			String elementName = el.getNodeName();

			if (elementName.equals("attribute-category")) {
				String caption = el.getAttribute("caption");
				// The category is stored before its attributes are read; the map holds the same
				// object, so the attributes read next land in the stored entry.
				AttributeCategory atrs = new AttributeCategoryBuilder().loadFromElement(el).build();
				result.put(caption, atrs);
				AttributeReader.readAttributes(atrs, null, el.getChildNodes(), muleArtifact);
				continue;
			} else if (elementName.equals("stereotype")) {
				Stereotype stereotype = new StereotypeParser().processStereotype(el);
				definition.setStereotype(stereotype);
				continue;
			} else if (elementName.equals("wrap-in-attrs")) {
				// Kept under a reserved key so handleElement can remove it before the component
				// meta is built and attach it separately as wrap attributes.
				AttributeCategory strs = new AttributeCategory("", null);
				AttributeReader.readAttributes(strs, null, el.getChildNodes(), muleArtifact);
				result.put("wrap-in-attrs", strs);
				continue;
			} else if (elementName.equals("required-set-alternatives")) {
				// The value attribute of every child element becomes one alternative of the group.
				AttributeGroupRequirement t = new AttributeGroupRequirement(muleArtifact);

				for (Element itemElem : ElementUtils.toElemList(el.getChildNodes())) {
					String attribute = itemElem.getAttribute("value");
					t.addRequiredAttrsAlternative(attribute);
				}

				String attribute = el.getAttribute("exclusive");

				// exclusive keeps the requirement's own default unless the attribute is written.
				if (attribute.length() != 0) {
					t.setExclusive(Boolean.parseBoolean(attribute));
				}

				attribute = el.getAttribute("required");

				// A missing required attribute means the group is required: required="false" gives
				// false, and no attribute gives true.
				if (attribute.length() != 0) {
					t.setRequired(Boolean.parseBoolean(attribute));

				} else {
					t.setRequired(true);
				}

				attribute = el.getAttribute("message");

				if (attribute.length() > 0) {
					t.setCustomMessage(attribute);
				}

				attribute = el.getAttribute("messageProvider");

				if (attribute.length() > 0) {
					t.setCustomClass(attribute);
				}
				
				attribute = el.getAttribute("requiredForDataSense");

				if (attribute.length() > 0) {
					t.setRequiredForDataSense(Boolean.parseBoolean(attribute));
				}

				attrGroupRequirements.add(t);
				continue;

			} else if (elementName.equals("require")) {
				List<Requirement> requirements = processRequirements(el);
				definition.addRequirements(requirements);
			}

			if (elementName.equals("error-types")) {
				List<String> errorTypes = processErrorTypes(el);
				definition.addErrorTypes(errorTypes);
			} else if (elementName.equals("keywords")) {
				List<Keyword> keywords = new ArrayList<Keyword>();
				for (Element item : ElementUtils.toElemList(el.getChildNodes())) {
					String attribute = item.getAttribute("value");
					Keyword keyword = new Keyword(attribute);

					String weight = item.getAttribute("weight");
					// Each keyword item must carry an integer weight; a missing weight is "" and
					// makes parseInt throw NumberFormatException, which aborts loading of the
					// element.
					keyword.setWeight(Integer.parseInt(weight));

					String topHit = item.getAttribute("topHit");
					keyword.setTopHit(Boolean.parseBoolean(topHit));

					keywords.add(keyword);
				}
				// setKeywords is called once per keywords child, so the definition holds the list
				// built from the last one.
				definition.setKeywords(keywords);
			}


			else {
				// The default category is created on first use with empty caption, mode and
				// description, then reused for later loose attributes.
				AttributeCategory atrs = result.get("");

				if (atrs == null) {
					atrs = new AttributeCategory("", null);
					result.put("", atrs);
					atrs.setCaption("");
					atrs.setMode("");
					atrs.setDescription("");
				}

				AttributeReader.readAttributes(atrs, null, el, muleArtifact);
			}
		}

		// The id joins the namespace URI and localId with a slash, e.g. namespace "ns" and localId
		// "logger" give "ns/logger".
		definition.setId(namespace + "/" + element.getAttribute("localId"));
		if (definition.getId() == null)
			throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "No id specified for node.", null));
		definition.setName(element.getAttribute("caption"));
		definition.setDescription(element.getAttribute("description"));
		definition.setCategoryId(element.getAttribute("category"));
		// An empty category attribute is replaced by the subclass's default for this element.
		if (definition.getCategoryId().length() == 0) {
			definition.setCategoryId(getDefaultCategory(element));
		}
		definition.setPaletteCategoryId(element.getAttribute("paletteCategory"));
		
		// getDefaultPaletteCategory re-reads the same empty attribute, so this always yields
		// getDefaultCategory(element). For example, category="X" with no paletteCategory gives a
		// palette category from the subclass default, not "X".
		if (definition.getPaletteCategoryId().length() == 0) {
			definition.setPaletteCategoryId(getDefaultPaletteCategory(element));
		}
		String iconPath = element.getAttribute("icon");
		// Icon and image paths are stored together with the artifact id; blank values leave them
		// unset.
		if (StringUtils.isNotBlank(iconPath)) {
			definition.setIconPath(muleArtifact.getId(), iconPath);
		}
		String imagePath = element.getAttribute("image");
		if (StringUtils.isNotBlank(imagePath)) {
			definition.setImagePath(muleArtifact.getId(), imagePath);
		}
		// A stereotype child takes precedence, and the subclass default is used only when none was
		// parsed.
		if (definition.getStereotype() == null) {
			definition.setStereotype(getDefaultStereotype());
		}

		return result;
	}

	/**
	 * Collects the name of each error-type child in document order, ignores other children, and
	 * adds "" for a child without a name.
	 */
	private List<String> processErrorTypes(Element el) {
		List<String> errorTypes = Lists.newArrayList();

		for (Element child : ElementUtils.toElemList(el.getChildNodes())) {
			String childName = child.getNodeName();

			if (childName.equals("error-type")) {
				String errorName = child.getAttribute("name");
				errorTypes.add(errorName);
			}
		}

		return errorTypes;
	}

	/**
	 * Turns the children of a require element into requirements and ignores unknown child names.
	 * An or child is parsed by calling this method recursively and then validated, so nested
	 * groups are rejected there rather than during parsing.
	 */
	public static List<Requirement> processRequirements(Element element) {
		List<Requirement> requirements = Lists.newArrayList();


		for (Element child : ElementUtils.toElemList(element.getChildNodes())) {

			String childName = child.getNodeName();
			String requiredAttribute = child.getAttribute("required");
			// An empty required attribute means true; any other text goes through Boolean.valueOf,
			// so "yes" gives false and only "true" in any case gives true.
			boolean required = StringUtils.isEmpty(requiredAttribute) ? true : Boolean.valueOf(requiredAttribute);

			if (childName.equals("nativeLib")) {
				String displayName = child.getAttribute("name");
				String emptyLocationLabel = child.getAttribute("emptyLocationLabel");

				requirements.add(new RequiredNativeLibrary(displayName, emptyLocationLabel, required));
			} else if (childName.equals("jar")) {
				String displayName = child.getAttribute("name");
				String className = child.getAttribute("className");
				String fileName = child.getAttribute("fileName");
				String emptyLocationLabel = child.getAttribute("emptyLocationLabel");
				String suggestedCoordinates = child.getAttribute("suggestedCoordinates");

				// Every jar field is taken as written, and missing attributes are passed on as "".
				RequiredJar requiredClass = new RequiredJar(displayName, className, fileName, emptyLocationLabel, suggestedCoordinates, required);
				requirements.add(requiredClass);
			} else if (childName.equals("or")) {
				List<Requirement> alternativeRequirements = processRequirements(child);
				validateAlternativeRequirements(alternativeRequirements);
				// The group's own required flag comes from the or element, while each alternative
				// keeps the flag read from its own element.
				RequiredAlternatives alternativeRequirement = new RequiredAlternatives(child.getAttribute("name"), alternativeRequirements, required);
				requirements.add(alternativeRequirement);
			}
		}

		return requirements;
	}

	/**
	 * Throws IllegalArgumentException if any alternative is itself an "or" group, or is of another type than the one
	 * before it.
	 */
	public static void validateAlternativeRequirements(List<Requirement> alternativeRequirements) {

		// Checking each requirement against its predecessor is enough to make every member share
		// one type id; an empty or one-item list passes.
		Requirement lastRequirement = null;
		for (Requirement requirement : alternativeRequirements) {
			if ("or".equals(requirement.getTypeId()))
				throw new IllegalArgumentException("Cannot nest requirement alternatives");
			if (lastRequirement != null && !lastRequirement.getTypeId().equals(requirement.getTypeId())) {
				throw new IllegalArgumentException("All child elements of Requirement Alternative should be of the same type (" + lastRequirement.getTypeId()
						+ " != " + requirement.getTypeId() + ")");
			}
			lastRequirement = requirement;
		}
	}

	/**
	 * Subclasses supply the category used when the element declares none;
	 * getDefaultPaletteCategory also falls back to it.
	 */
	protected abstract String getDefaultCategory(Element element);

	/**
	 * Falls back to the default category when no palette category is set.
	 */
	protected String getDefaultPaletteCategory(Element element) {
		String paletteCategoryAttribute = element.getAttribute("paletteCategory");
		return StringUtils.isEmpty(paletteCategoryAttribute) ? getDefaultCategory(element) : paletteCategoryAttribute;
	}

	/**
	 * Returns null and logs a warning with a stack trace when either argument is null, so callers
	 * must handle a null QName.
	 */
	protected QName createQName(Namespace ns, String localName) {
		if (ns != null && localName != null) {
			return QNameUtils.get(localName, ns.getPrefix(), ns.getURI());
		} else {
			String msg = "Cannot create QName for namespace '" + ((ns != null) ? ns.getName() : "*null*") + "' and localName '"
					+ ((localName != null) ? localName : "*null*") + "'";
			MuleCorePlugin.logWarning(msg, new Throwable(msg).fillInStackTrace());
			return null;
		}
	}

	/**
	 * The same meta object is registered under every service interface, so a lookup by any of
	 * these types returns one shared instance. addSpecificMeta runs last, so a subclass override
	 * can add services or replace entries registered here.
	 */
	protected void configureMeta(T nodeDefinition, AbstractComponentMeta componentMeta) {
		nodeDefinition.registerService(INodeXmlGenerator.class, componentMeta);
		nodeDefinition.registerService(IModelGenerator.class, componentMeta);
		nodeDefinition.registerService(ICanMatchElement.class, componentMeta);
		nodeDefinition.registerService(ICanMatchNested.class, componentMeta);
		nodeDefinition.registerService(IQNameMeta.class, componentMeta);
		nodeDefinition.registerService(IXmlOrder.class, componentMeta);
		nodeDefinition.registerService(AbstractComponentMeta.class, componentMeta);
		nodeDefinition.registerService(ICanEvalGlobalRefs.class, componentMeta);
		nodeDefinition.registerService(IRequirementsProvider.class, componentMeta);
		nodeDefinition.setPropertyPagesProvider(new ContributionHandlerPropertyPageProvider(componentMeta));
		addSpecificMeta(nodeDefinition);
	}

	/**
	 * Default hook that gives the definition a metadata cache key provider based on the component
	 * id, using a shared instance.
	 */
	protected void addSpecificMeta(T nodeDefinition) {
		nodeDefinition.registerService(MetadataCacheKeyProvider.class, ComponentIdBasedKey.getInstance());
	}

	@Override
	public T handleElement(Namespace ns, Element element, Artifact muleArtifact, IModuleLoaderHandler handler) throws CoreException {

		T nodeDefinition = createNodeDefinition(ns, element, muleArtifact, handler);

		List<AttributeGroupRequirement> rs = new ArrayList<AttributeGroupRequirement>();
		// ns must be non-null because its URI prefixes the node id.
		LinkedHashMap<String, AttributeCategory> commonProperties = loadCommonProperties(nodeDefinition, element, muleArtifact, ns.getURI(), rs);

		//you can cause some properties to be ignored by a subclass that uses the properties
		String attribute = element.getAttribute("doNotInherit");

		String wrapIn = element.getAttribute("wrapIn");
		if (wrapIn.length() > 0) {
			nodeDefinition.setWrapIn(wrapIn);
		}
		// Empty pieces are skipped, so "a,,b" yields {a, b}; a missing attribute gives an empty
		// set.
		HashSet<String> doNotInherit = new HashSet<String>();

		if (attribute.length() > 0) {
			for (String s : attribute.split(OPERATION_CATEGORIES_SEPARATOR)) {
				if (s.length() > 0)
					doNotInherit.add(s);
			}
		}
		// Removing the wrapper attributes here keeps them out of the categories given to
		// createComponentMeta; they are attached to the meta further down.
		AttributeCategory remove = commonProperties.remove("wrap-in-attrs");
		final AbstractComponentMeta componentMeta = createComponentMeta(ns, nodeDefinition, commonProperties, doNotInherit);

		// Each definition gets its own dialog controller.
		final DefaultDialogController dialogController = new DefaultDialogController();
		nodeDefinition.registerService(IDialogController.class, dialogController);

		// Expects "prefix:uri" entries separated by ';'. The split is at the first colon, so
		// "p:urn:a:b" gives prefix "p" and URI "urn:a:b"; an entry with no colon makes
		// substring(0, -1) throw StringIndexOutOfBoundsException.
		String add = element.getAttribute("additionalNamespaces");
		if (add.length() > 0) {
			for (String s : add.split(";")) {
				int indexOf = s.indexOf(':');
				String pref = s.substring(0, indexOf);
				String url = s.substring(indexOf + 1);

				componentMeta.addExtraNamespace(Namespace.get(pref, url));
			}
		}

		// A missing categories attribute gives an empty list, never a one-element list holding "".
		String operationCategoriesAttribute = element.getAttribute("categories");
		componentMeta.setCategoryNames(operationCategoriesAttribute.isEmpty()
				? Collections.<String>emptyList()
				: Arrays.asList(operationCategoriesAttribute.split(OPERATION_CATEGORIES_SEPARATOR)));

		componentMeta.setConnectivityTesting(element.getAttribute("connectivityTesting"));
		componentMeta.setConnectivityTestingLabel(element.getAttribute("connectivityTestingLabel"));
		componentMeta.setMetadataStatus(element.getAttribute("metaData"));
		// A blank usesMetadataTypes means true; otherwise Boolean.valueOf applies, so only "true"
		// enables it.
		componentMeta.setUsesMetadataTypes(StringUtils.isBlank(element.getAttribute("usesMetadataTypes")) ? true : Boolean.valueOf(element.getAttribute("usesMetadataTypes")));
		componentMeta.setMetadataKeyDisplay(element.getAttribute("metaDataKeyDisplay"));
		componentMeta.setReturnType(element.getAttribute("returnType"));
		componentMeta.setForceMetadataRefreshAttributes(element.getAttribute("forceMetadataRefreshAttributes"));

		String supportCustomMetadata = element.getAttribute("supportsUserDefinedMetaData");
		// When the attribute is blank the meta keeps its own default instead of receiving false.
		if (StringUtils.isNotBlank(supportCustomMetadata)) {
			Boolean supportUserDefinedMetadata = Boolean.valueOf(supportCustomMetadata);
			componentMeta.setSupportsUserDefinedMetaData(supportUserDefinedMetadata);
		}
		String persistenceTransformer = element.getAttribute("persistenceTransformer");
		if (StringUtils.isNotBlank(persistenceTransformer)) {
			componentMeta.setPersistenceTransformer(persistenceTransformer);
		}

		// Check for version range
		attribute = element.getAttribute("versions");
		if (remove != null) {
			componentMeta.setWrapAttributes(remove);
		}

		// A missing versions attribute falls back to the default range, which carries no EE
		// marker. Otherwise ".EE" becomes ";EE", e.g. "[3.5.0,4.0.0].EE" becomes
		// "[3.5.0,4.0.0];EE".
		if (attribute.length() == 0) {
			attribute = DEFAULT_VERSION_RANGE;
		} else {
			attribute = attribute.replace(".EE", ";" + EE);
		}
		if (attribute.length() > 0) {
			int indexOf = attribute.indexOf(';');
			// Text from the first ';' onward is cut off and marks the component as EE, so
			// "[3.5.0,4.0.0];EE" gives range "[3.5.0,4.0.0]" with EE set.
			if (indexOf != -1) {
				attribute = attribute.substring(0, indexOf);
				componentMeta.setEE(true);
			}
			componentMeta.setRange(new VersionRange(attribute));
		}

		// With no deprecatedVersions the meta gets no deprecated range at all.
		attribute = element.getAttribute("deprecatedVersions");
		if (attribute != null && attribute.length() > 0) {
			if (attribute.contains(EE)) {
				attribute = attribute.replace(".EE", ";" + EE);
			}
			componentMeta.setDeprecatedRange(new VersionRange(attribute));
		}

		// The validator class is loaded by name and needs an accessible no-argument constructor. A
		// class that cannot be found or created is only printed, leaving no validator, but a class
		// that does not implement IComponentValidator throws ClassCastException out of
		// handleElement.
		final String componentValidatorName = element.getAttribute("componentValidator");
		if (componentValidatorName != null && componentValidatorName.length() > 0) {
			configureValidator(componentMeta, componentValidatorName);
		}

		final String allowAny = element.getAttribute("allowAny");
		if (allowAny.length() > 0) {
			componentMeta.setAllowAny(Boolean.parseBoolean(allowAny));
		}

		// Group requirements are attached in the document order in which loadCommonProperties
		// collected them.
		for (AttributeGroupRequirement t : rs) {
			componentMeta.addGroupAlternativeRequirement(t);
		}

		(nodeDefinition).registerService(IKnowsVersionRange.class, componentMeta);

		// Runs after every setter above so the registered services see the fully configured meta.
		configureMeta(nodeDefinition, componentMeta);

		// The handler receives the definition only after its services are registered.
		handler.addDefinition(nodeDefinition);

		return nodeDefinition;
	}

	private void configureValidator(AbstractComponentMeta componentMeta, String componentValidatorName) {
		try {
			final Class<?> componentValidatorClass = Class.forName(componentValidatorName);
			final IComponentValidator componentValidator = (IComponentValidator) componentValidatorClass.newInstance();
			componentMeta.setComponentValidator(componentValidator);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	protected abstract AbstractComponentMeta createComponentMeta(Namespace ns, T nodeDefinition, LinkedHashMap<String, AttributeCategory> commonProperties,
			HashSet<String> doNotInherit);

	/**
	 * Wraps the subclass factory and stamps the new definition with the artifact id as its bundle
	 * symbolic name; the handler argument is not used here.
	 */
	protected T createNodeDefinition(Namespace ns, Element element, Artifact muleArtifact, IModuleLoaderHandler handler) {
		T nodeDefinition = createNodeDefinition(ns, element);
		nodeDefinition.setBundleSymbolicName(muleArtifact.getId());
		return nodeDefinition;
	}

	protected abstract T createNodeDefinition(Namespace ns, Element element);

	/**
	 * Supplies the stereotype used when the element has no stereotype child.
	 */
	protected abstract Stereotype getDefaultStereotype();
}
