/*
 * Holds the palette model of one module: node, global and nested definitions plus their
 * categories, indexed by category, by palette category and by supertype id. There are two ways to
 * fill it. initialize(IConfigurationElement) reads extension-registry children and dispatches each
 * to a load method. initialize(Artifact, Document) expands templates and hands each element to a
 * contribution handler, which calls back through ModeOperationOverrideModuleLoaderHandler into the
 * same add methods. Global categories must be registered before the globals that use them, because
 * parent-category propagation looks them up at add time. The getters expose the internal maps and
 * lists directly.
 */
package org.mule.tooling.core.module;

import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Namespace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.core.IconsLocator;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.internal.ContributionHandlerManager;
import org.mule.tooling.core.module.internal.IOverrideHandler;
import org.mule.tooling.core.module.templates.TemplateManager;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.internal.core.module.BundleBasedArtifact;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.mule.tooling.model.module.PatternDefinition;
import org.mule.tooling.model.module.PropertyPageDefinition;
import org.mule.tooling.model.module.RouteDefinition;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Two modules are equal when they have the same id and the same artifact, so a module keeps its
 * identity across both initialization paths.
 */
public class MuleModule {

    public static final String DEFAULT_IMAGES_CATEGORY_SUFFIX = ".default";
    public static final String ICONS_CATEGORIES_DIRECTORY = "icons/categories/";
    public static final String DEFAULT_CATEGORY_ICON_SUFFIX = ".icon.default";
    public static final String DEFAULT_CATEGORY_IMAGE_SUFFIX = ".image.default";

    /**
     * Fixed at construction; initialize(IConfigurationElement) refuses to run when it is null.
     */
    protected final String id;
    protected String name;
    private String description;
    /**
     * Kept as-is when the registry's icon attribute is empty, so a value from setIconPath survives
     * initialization.
     */
    protected String iconPath;

    /**
     * Created lazily by getIconImage and disposed by shutdown; this class owns it.
     */
    protected Image iconImage;

    /**
     * Set by either initialize method and dereferenced by loadCommonProperties and every resource,
     * version and class delegate below, so those calls need a prior initialize.
     */
    protected Artifact muleArtifact;

    /**
     * Keyed by definition id; on a duplicate id the first definition added is kept.
     */
    protected Map<String, NodeDefinition> definitions = new HashMap<String, NodeDefinition>();

    protected Map<String, GlobalDefinition> globals = new HashMap<String, GlobalDefinition>();

    protected Map<String, NestedDefinition> nestedDefinitions = new HashMap<String, NestedDefinition>();
    protected Map<String, CategoryDefinition> categories = new HashMap<String, CategoryDefinition>();
    /**
     * Holds only non-abstract definitions, in the order they were added.
     */
    protected Map<String, List<NodeDefinition>> defsByCategoryId = new HashMap<String, List<NodeDefinition>>();
    protected Map<String, List<NodeDefinition>> defsByPaletteCategoryId = new HashMap<String, List<NodeDefinition>>();

    protected Map<String, CategoryDefinition> globalCategories = new HashMap<String, CategoryDefinition>();
    protected Map<String, List<GlobalDefinition>> globalsByCategoryId = new HashMap<String, List<GlobalDefinition>>();
    protected Map<String, List<GlobalDefinition>> globalsByPaletteCategoryId = new HashMap<String, List<GlobalDefinition>>();

    /**
     * Maps each supertype id listed in a nested definition's extendsDefinition to the definitions
     * that name it; these are direct subtypes only.
     */
    protected Map<String, Set<NestedDefinition>> subtypeDefinitions = new HashMap<String, Set<NestedDefinition>>();
    /**
     * Same mapping for globals, but filled before the abstract check, so abstract globals appear
     * here even though they are left out of the category lists.
     */
    private Map<String, Set<GlobalDefinition>> globalSubtypeDefinitions = new HashMap<String, Set<GlobalDefinition>>();

	/**
	 * Passed to every contribution handler in initElements; it is how parsed definitions get back
	 * into this module's maps.
	 */
	private ModeOperationOverrideModuleLoaderHandler handlerRef;


    /**
     * Uses an override handler that does nothing, so registerOverride callbacks are discarded.
     */
    public MuleModule(String id) {
		this(id, new ModeOperationOverrideModuleLoaderHandler(new NaiveOverrideHandler()));
    }
    
	/**
	 * Points the handler back at this module; because setModule overwrites, a handler given to two
	 * modules routes callbacks to the one constructed last.
	 */
	public MuleModule(String id, ModeOperationOverrideModuleLoaderHandler handlerRef) {
		this.id = id;
		this.handlerRef = handlerRef;
		this.handlerRef.setModule(this);
	}
    
    /**
     * Children are handled in declaration order, and unrecognized element names are skipped. A
     * globalCategory must come before the globals that refer to it so that processGlobalCategory
     * can find its parent.
     */
    public void initialize(IConfigurationElement configurationElement) throws CoreException {
        muleArtifact = getBundle(configurationElement);
        // The artifact is resolved before this check, so a null id fails only after the bundle
        // lookup.
        if (this.id == null) {
            throw new IllegalStateException("Bundle ID should not be null");
        }
        this.name = configurationElement.getAttribute("name");
        this.setDescription(configurationElement.getAttribute("description"));
        String iconPath = configurationElement.getAttribute("icon");
        // A missing or empty icon attribute leaves the current iconPath unchanged.
        if (iconPath != null && iconPath.length() > 0) {
            this.iconPath = iconPath;
        }

        for (IConfigurationElement child : configurationElement.getChildren()) {
            String type = child.getName();
            if ("category".equals(type)) {
                loadCategory(child);
            } else if ("globalCategory".equals(type)) {
                loadGlobalCategory(child);
            } else if ("endpoint".equals(type)) {
                loadEndpoint(child);
            } else if ("pattern".equals(type)) {
                loadPattern(child);
            } else if ("global".equals(type)) {
                loadGlobal(child);
            }
        }
    }

    /**
     * Unlike addDefinition, a repeated id replaces the earlier nested definition. A definition
     * flagged ignoreInHierarchy is stored but never listed as a subtype.
     */
    protected void addNestedDefinition(NestedDefinition definition) {
        nestedDefinitions.put(definition.getId(), definition);
        if (!definition.isIgnoreInHierarchy()) {

            String extendsDefinition = definition.getExtendsDefinition();
            if (StringUtils.isNotBlank(extendsDefinition)) {
                // The split does not trim, so extendsDefinition "a, b" registers the definition
                // under "a" and " b".
                Arrays.asList(extendsDefinition.split(",")).forEach(extendDefinition -> {
                    subtypeDefinitions.computeIfAbsent(extendDefinition, k -> Sets.newHashSet()).add(definition);
                });
            }
        }
    }

    /**
     * Returns null when either part is missing; loadEndpoint stores that null directly, e.g. for
     * an endpoint with no outboundLocalName.
     */
    protected QName createQName(String namespace, String localName) {
        return namespace == null || localName == null ? null : new QName(namespace, localName);
    }

    protected void loadCategory(IConfigurationElement element) throws CoreException {
        CategoryDefinition category = new CategoryDefinition();
        category.setId(element.getAttribute("id"));
        category.setName(element.getAttribute("name"));

        // A missing attribute also reaches the catch, because Integer.parseInt(null) throws
        // NumberFormatException; the weight then becomes 0.
        String paletteWtStr = element.getAttribute("paletteWeight");
        try {
            category.setPaletteWeight(Integer.parseInt(paletteWtStr));
        } catch (NumberFormatException e) {
            category.setPaletteWeight(0);
        }

        String expandStr = element.getAttribute("expandByDefault");
        // Case-insensitive: "TRUE" expands, while an absent attribute gives false.
        category.setExpandByDefault("true".equalsIgnoreCase(expandStr));

        // A later category with the same id replaces the earlier one.
        categories.put(category.getId(), category);
    }

    protected void loadGlobalCategory(IConfigurationElement element) throws CoreException {
        CategoryDefinition category = new CategoryDefinition();
        category.setId(element.getAttribute("id"));
        category.setName(element.getAttribute("name"));
        // Read by processGlobalCategory to also list each global under this parent.
        category.setParentCategory(element.getAttribute("parentCategory"));
        // Shown beside the category in the global type chooser: the module's icon.
        category.setIcon(getIcon());

        globalCategories.put(category.getId(), category);
    }

    /**
     * A duplicate id is reported on standard output and dropped, keeping the first. Abstract
     * definitions are kept in definitions for lookup but left out of both category indexes, so
     * they never show in the palette lists.
     */
    protected void addDefinition(NodeDefinition definition) {
        String id = definition.getId();
        if (definitions.containsKey(id)) {
            System.out.println("Duplicate entry detected! " + id + " - Please, remove it!");
            return;
        }
        definitions.put(id, definition);

        if (!definition.isAbstract()) {
            // Add to the category -> definition mapping
            List<NodeDefinition> defs = defsByCategoryId.get(definition.getCategoryId());
            if (defs == null) {
                defs = new ArrayList<NodeDefinition>();
                defsByCategoryId.put(definition.getCategoryId(), defs);
            }
            defs.add(definition);

            // Add to the category -> palette definition mapping
            defs = defsByPaletteCategoryId.get(definition.getPaletteCategoryId());
            // The key is whatever getPaletteCategoryId returns, null included; HashMap accepts a
            // null key, so such definitions are grouped under it.
            if (defs == null) {
                defs = new ArrayList<NodeDefinition>();
                defsByPaletteCategoryId.put(definition.getPaletteCategoryId(), defs);
            }
            defs.add(definition);
        }

    }

    /**
     * Duplicates are dropped the same way as in addDefinition. Subtype registration happens before
     * the abstract check, so an abstract global can still be found as a supertype.
     */
    protected void addGlobalDefinition(GlobalDefinition global) {
        String id = global.getId();
        if (globals.containsKey(id)) {
            System.out.println("Duplicate global entry detected! " + id + " - Please, remove it!");
            return;
        }
        globals.put(id, global);

        String extendsDefinition = global.getExtendsDefinition();
        if (StringUtils.isNotBlank(extendsDefinition)) {
            // Ids are not trimmed, so spaces after commas become part of the supertype key.
            Arrays.asList(extendsDefinition.split(",")).forEach(
                    extendDefinition -> globalSubtypeDefinitions.computeIfAbsent(extendDefinition, k -> Sets.newHashSet())
                            .add(global));
        }

        if (!global.isAbstract()) {
            String categoryId = global.getCategoryId();
            processGlobalCategory(global, categoryId);
        }
    }

    /**
     * Adds the global to its category's list and its palette category's list, then repeats for the
     * parent category. For example, a global in category "db" whose global category has parent
     * "conn" ends up in the lists for both "db" and "conn". The parent is read from
     * globalCategories at call time, so a category registered later adds nothing.
     */
    private void processGlobalCategory(GlobalDefinition global, String categoryId) {
        List<GlobalDefinition> existing = globalsByCategoryId.get(categoryId);
        if (existing == null) {
            existing = new ArrayList<GlobalDefinition>();
            globalsByCategoryId.put(categoryId, existing);
        }
        existing.add(global);

        // Add to the category -> palette definition mapping
        String paletteCategoryId = global.getPaletteCategoryId();
        existing = globalsByPaletteCategoryId.get(paletteCategoryId);
        if (existing == null) {
            existing = new ArrayList<GlobalDefinition>();
            globalsByPaletteCategoryId.put(paletteCategoryId, existing);
        }
        existing.add(global);

        // Also register the global under the parent category, if any
        CategoryDefinition categoryDefinition = this.globalCategories.get(categoryId);
        if (categoryDefinition != null) {
            String parentCategory = categoryDefinition.getParentCategory();
            if (parentCategory != null) {
                processGlobalCategory(global, parentCategory);
            }
        }
    }

    /**
     * The supports flags match only the exact lowercase "true", unlike expandByDefault in
     * loadCategory.
     */
    protected void loadEndpoint(IConfigurationElement element) throws CoreException {
        EndpointDefinition endpoint = new EndpointDefinition();
        loadCommonProperties(endpoint, element);

        // One namespace is shared by the inbound and the outbound element names.
        String namespace = element.getAttribute("muleNamespace");
        String inboundName = element.getAttribute("inboundLocalName");
        String outboundName = element.getAttribute("outboundLocalName");

        endpoint.setInboundMuleElement(createQName(namespace, inboundName));
        endpoint.setOutboundMuleElement(createQName(namespace, outboundName));

        endpoint.setSupportsInbound("true".equals(element.getAttribute("supportsInbound")));
        endpoint.setSupportsOutbound("true".equals(element.getAttribute("supportsOutbound")));
        endpoint.setDefaultMep(element.getAttribute("defaultMep"));

        addDefinition(endpoint);
    }

    /**
     * muleLocalName is required here, since split is called on it directly. Each comma-separated
     * name becomes a QName as written, without trimming.
     */
    protected void loadPattern(IConfigurationElement element) throws CoreException {
        PatternDefinition pattern = new PatternDefinition();
        loadCommonProperties(pattern, element);

        String namespace = element.getAttribute("muleNamespace");
        String localNamesDelimited = element.getAttribute("muleLocalName");
        String[] localNames = localNamesDelimited.split(",");
        for (String localName : localNames) {
            pattern.getMuleElements().add(createQName(namespace, localName));
        }

        pattern.setCausesSplit("true".equals(element.getAttribute("causesSplit")));
        pattern.setCausesJoin("true".equals(element.getAttribute("causesJoin")));
        pattern.setProcessesResponse("true".equals(element.getAttribute("processesResponse")));

        pattern.setContributesToPath("true".equals(element.getAttribute("contributesToPath")));
        // The path expression is stored whether or not contributesToPath is true.
        pattern.setPathExpression(element.getAttribute("pathExpression"));

        addDefinition(pattern);
    }

    /**
     * Unlike loadPattern, each local name is trimmed, so "config, connection" yields the QNames
     * "config" and "connection".
     */
    protected void loadGlobal(IConfigurationElement element) throws CoreException {
        GlobalDefinition global = new GlobalDefinition();
        loadCommonProperties(global, element);

        String namespace = element.getAttribute("muleNamespace");
        String localNamesDelimited = element.getAttribute("muleLocalName");
        String[] localNames = localNamesDelimited.split(",");
        for (String localName : localNames) {
            global.getMuleElements().add(createQName(namespace, localName.trim()));
        }

        addGlobalDefinition(global);
    }

    /**
     * Fills fields shared by every node kind. It fails with a CoreException when id or category is
     * missing, and the id check comes first. The XML and model generator classes are mandatory,
     * while the action delegate is optional. Images are registered last, once both paths are set.
     */
    protected void loadCommonProperties(NodeDefinition definition, IConfigurationElement element) throws CoreException {
        definition.setBundleSymbolicName(muleArtifact.getId());
        // The contributor's bundle name is used both to resolve icon and image paths and to load
        // the classes below.
        String plugin = element.getContributor().getName();
        definition.setId(element.getAttribute("id"));

        if (definition.getId() == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "No id specified for node.", null));
        }

        definition.setName(element.getAttribute("name"));
        definition.setDescription(element.getAttribute("description"));
        definition.setCategoryId(element.getAttribute("category"));
        if (definition.getCategoryId() == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "No category id specified for "
                    + definition.getId(), null));
        }
        definition.setPaletteCategoryId(element.getAttribute("paletteCategory"));

        String iconPath = element.getAttribute("icon");
        String imagePath = element.getAttribute("image");

        if (!StringUtils.isEmpty(iconPath)) {
            definition.setIconPath(plugin, iconPath);
        }

        if (!StringUtils.isEmpty(imagePath)) {
            definition.setImagePath(plugin, imagePath);
        }

        definition.setXmlGenerator(getXmlGenerator(element));
        definition.setModelGenerator(getModelGenerator(element));
        definition.setActionDelegate(getActionDelegate(element));

        IConfigurationElement[] pageElements = element.getChildren("propertyPage");
        definition.setPropertyPages(getPropertyPages(pageElements));
        cacheImages(definition);
    }

    /**
     * Builds "id:version/path"; for example, artifact "my.bundle" at version "1.0.0" with
     * "icons/a.png" gives "my.bundle:1.0.0/icons/a.png".
     */
    public static String createUniqueIdForImage(Artifact muleArtifact, String relatePathOfImageInsideBundle) {
        return muleArtifact.getId() + ":" + muleArtifact.getVersion() + "/" + relatePathOfImageInsideBundle;
    }

    /**
     * One page per propertyPage child, in declaration order; no children gives an empty list.
     */
    protected List<PropertyPageDefinition> getPropertyPages(IConfigurationElement[] elements) {
        List<PropertyPageDefinition> results = new ArrayList<PropertyPageDefinition>();
        for (IConfigurationElement element : elements) {
            results.add(getPropertyPage(element));
        }
        return results;
    }

    /**
     * The page class is null when it cannot be loaded. A direction of exactly "Outbound" maps to
     * OUTBOUND, any other value to INBOUND, and an absent direction leaves it unset.
     */
    protected PropertyPageDefinition getPropertyPage(IConfigurationElement element) {
        PropertyPageDefinition page = new PropertyPageDefinition();
        page.setName(element.getAttribute("name"));
        page.setDescription(element.getAttribute("description"));
        String classname = element.getAttribute("pageClass");
        page.setPageClass(getClassFromPlugin(element, classname));
        String direction = element.getAttribute("direction");
        if (direction != null) {
            if ("Outbound".equals(direction)) {
                page.setDirection(EndpointDirection.OUTBOUND);
            } else {
                page.setDirection(EndpointDirection.INBOUND);
            }
        }
        return page;
    }

    /**
     * Both a missing attribute and an unloadable class raise a CoreException. The second message
     * names the class and the contributing bundle.
     */
    protected Class<?> getXmlGenerator(IConfigurationElement element) throws CoreException {
        String className = element.getAttribute("xmlGenerator");
        if (className == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "XML generator class not specified.", null));
        }
        Class<?> clazz = getClassFromPlugin(element, className);
        if (clazz == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "XML generator class could not be loaded. Class: "
                    + className + " Bundle: " + element.getContributor().getName(), null));
        }
        return clazz;
    }

    /**
     * Same contract as getXmlGenerator, but the failure message omits the class and the bundle.
     */
    protected Class<?> getModelGenerator(IConfigurationElement element) throws CoreException {
        String className = element.getAttribute("modelGenerator");
        if (className == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Model generator class not specified.", null));
        }
        Class<?> clazz = getClassFromPlugin(element, className);
        if (clazz == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Model generator class could not be loaded.", null));
        }
        return clazz;
    }

    /**
     * Returns null when no delegate is declared, but fails when one is declared and cannot be
     * loaded.
     */
    protected Class<?> getActionDelegate(IConfigurationElement element) throws CoreException {
        String className = element.getAttribute("actionDelegate");
        if (className == null) {
            return null;
        }
        Class<?> clazz = getClassFromPlugin(element, className);
        if (clazz == null) {
            throw new CoreException(MuleCorePlugin.createStatus(IStatus.ERROR, "Action delegate class could not be loaded.", null));
        }
        return clazz;
    }

    /**
     * Loads the class through the contributing bundle's class loader. ClassNotFoundException and
     * InvalidRegistryObjectException are swallowed and turned into a null result, which the
     * callers check.
     */
    public static Class<?> getClassFromPlugin(IConfigurationElement element, String classname) {
        String plugin = element.getContributor().getName();
        Class<?> clazz;
        try {
            Bundle bundle = Platform.getBundle(plugin);
            clazz = bundle.loadClass(classname);
            return clazz;
        } catch (InvalidRegistryObjectException e) {
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    /**
     * Releases the SWT image created by getIconImage; the field is not reset.
     */
    public void shutdown() {
        if (iconImage != null) {
            iconImage.dispose();
        }
    }

    /**
     * Wraps the contributor's bundle as an Artifact; it returns null when the registry element is
     * no longer valid.
     */
    protected Artifact getBundle(IConfigurationElement element) {
        String plugin = element.getContributor().getName();
        try {
            return new BundleBasedArtifact(Platform.getBundle(plugin));
        } catch (InvalidRegistryObjectException e) {
            return null;
        }
    }

    /**
     * Returns the map's live values view, so later registrations show through it.
     */
    public Collection<CategoryDefinition> getCategories() {
        return categories.values();
    }

    public Collection<CategoryDefinition> getGlobalCategories() {
        final Collection<CategoryDefinition> values = globalCategories.values();
        return values;
    }

    public Collection<NodeDefinition> getDefinitions() {
        return definitions.values();
    }

    public Collection<GlobalDefinition> getGlobalDefinitions() {
        return globals.values();
    }

    /**
     * Returns the internal list itself, or null when no non-abstract definition uses that
     * category.
     */
    public List<NodeDefinition> getNodesForCategoryId(String categoryId) {
        return defsByCategoryId.get(categoryId);
    }

    public List<NodeDefinition> getNodesForPaletteCategoryId(String paletteCategoryId) {
        return defsByPaletteCategoryId.get(paletteCategoryId);
    }

    public List<GlobalDefinition> getGlobalDefinitionsForCategoryId(String categoryId) {
        return globalsByCategoryId.get(categoryId);
    }

    public List<GlobalDefinition> getGlobalDefinitionsForPaletteCategoryId(String paletteCategoryId) {
        return globalsByPaletteCategoryId.get(paletteCategoryId);
    }

    /**
     * Returns direct subtypes only, with an empty set instead of null for unknown ids;
     * getNestedElementsFor gives the transitive view.
     */
    public Set<NestedDefinition> getSubtypes(String definitionId) {
        return (Set<NestedDefinition>) Optional.ofNullable(subtypeDefinitions.get(definitionId)).orElse(Collections.emptySet());
    }

    public Set<GlobalDefinition> getGlobalSubtypes(String globalId) {
        return (Set<GlobalDefinition>) Optional.ofNullable(globalSubtypeDefinitions.get(globalId)).orElse(Collections.emptySet());
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Falls back to the generic palette image when the locator finds nothing for iconPath.
     */
    public ImageDescriptor getIcon() {
        ImageDescriptor icon = IconsLocator.getDescriptor(iconPath);
        return icon == null ? StudioImages.PALETTE_GENERIC : icon;
    }

    /**
     * Built once and cached. If SWT cannot create the image, the failure is logged and the generic
     * palette image is used and cached instead.
     */
    public Image getIconImage() {
        if (iconImage == null) {
            ImageDescriptor icon = getIcon();
            try {
                iconImage = icon != null ? icon.createImage() : null;
            } catch (SWTException ex) {
                MuleCorePlugin.logWarning("Failed to load icon: " + iconPath, ex);
                iconImage = StudioImages.PALETTE_GENERIC.createImage();
            }
        }

        return iconImage;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Templates are expanded before parsing. The root element's url and prefix attributes form the
     * namespace that is given to each handler, and this module's handler receives the results.
     */
    public void initialize(Artifact muleArtifact, Document document) {
        this.muleArtifact = muleArtifact;
        document = TemplateManager.process(document);
        Element namespaceDocumentElement = document.getDocumentElement();
        String namespaceUrl = namespaceDocumentElement.getAttribute("url");
        String prefix = namespaceDocumentElement.getAttribute("prefix");
        Namespace namespace = Namespace.get(prefix, namespaceUrl);

        NodeList childNodes = namespaceDocumentElement.getChildNodes();
        initElements(childNodes, muleArtifact, namespace, handlerRef);
    }

	/**
	 * Only element nodes are handled; text and comments are skipped. The handler is chosen by
	 * element name, and elements with no handler are ignored. A CoreException is logged and the
	 * loop continues, so one bad element does not stop the rest. The results come back in document
	 * order.
	 */
	public static List<? extends NodeDefinition> initElements(NodeList childNodes, Artifact muleArtifact,
			Namespace namespace, IModuleLoaderHandler handlerRef) {
		List<NodeDefinition> initedNodeDefinitions = new ArrayList<>();
        
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node item = childNodes.item(i);
            if (item.getNodeType() == Node.ELEMENT_NODE) {
                try {
                    Element element = (Element) item;
                    IContributionElementHandler<?> contributionElementHandler = ContributionHandlerManager.instance().getContributionElementHandler(element.getNodeName());
                    if (contributionElementHandler != null)
                    {
                    	initedNodeDefinitions.add(contributionElementHandler.handleElement(namespace, element, muleArtifact, handlerRef));
                    }
                } catch (CoreException e) {
                    MuleCorePlugin.getLog().log( e.getStatus());
                }
            }
        }
        return initedNodeDefinitions;
	}

    /**
     * Returns every concrete nested definition whose ancestry includes superTypeId, counting the
     * definition itself. For example, if C extends B and B extends A, a query for A returns C.
     * Ancestry is recomputed for each definition on every call.
     */
    public Collection<? extends NestedDefinition> getNestedElementsFor(String superTypeId) {
        ArrayList<NestedDefinition> result = new ArrayList<>();
        for (NestedDefinition d : nestedDefinitions.values()) {
            if (!d.isAbstract()) {
                if (!d.isIgnoreInHierarchy()) {
                    HashSet<String> allSuperTypeIds = getAllSuperTypeIds(d);
                    if (allSuperTypeIds.contains(superTypeId)) {
                        result.add(d);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Recursive walk through the module manager's parent lookup, which can resolve parents defined
     * in other modules; the result starts with d's own id.
     */
    private HashSet<String> getAllSuperTypeIds(NestedDefinition d) {
        HashSet<String> result = new HashSet<>();
        result.add(d.getId());
        List<NestedDefinition> parentDefinitions = MuleCorePlugin.getModuleManager().getExtendedNestedElements(d);
        for (NestedDefinition nestedDefinition : parentDefinitions) {
            result.addAll(getAllSuperTypeIds(nestedDefinition));
        }
        return result;
    }

    public Collection<NestedDefinition> getNested() {
        return nestedDefinitions.values();
    }

    /**
     * The base module always reports itself as not external.
     */
    public boolean isExternal() {

        return false;
    }
    
    /**
     * Default override handler that discards every override.
     */
    private final static class NaiveOverrideHandler implements IOverrideHandler{

		@Override
		public void registerModeOperationOverride(NodeDefinition nodeDefinition, String from) {
			// do nothing by default
		}
    }
    
	/**
	 * Bridges the contribution handlers and the module's maps. It needs setModule, which the
	 * MuleModule constructor calls, before any callback arrives.
	 */
	public static class ModeOperationOverrideModuleLoaderHandler implements IModuleLoaderHandler {
		
		private IOverrideHandler moduleHandler;
		protected MuleModule module;
		
		public ModeOperationOverrideModuleLoaderHandler(IOverrideHandler moduleHandler) {
			super();
			this.moduleHandler = moduleHandler;
		}
		
		public void setModule (MuleModule module)
		{
			this.module = module;
		}
		/**
		 * GlobalDefinition is checked first. A nested definition returns early and gets its images
		 * cached only when it is a RouteDefinition. Globals and plain nodes always get images
		 * cached, even when the add was dropped as a duplicate.
		 */
		@Override
		public void addDefinition(NodeDefinition def) {
			if (def instanceof GlobalDefinition)
			{
				module.addGlobalDefinition((GlobalDefinition)def);
			}
			else if (def instanceof NestedDefinition)
			{
				NestedDefinition nd = (NestedDefinition)def;
				module.addNestedDefinition(nd);
				if (def instanceof RouteDefinition)
				{
					module.cacheImages(def);
				}
				return;
			}
			else
			{
				module.addDefinition(def);
			}
			module.cacheImages(def);
		}

		@Override
		public void registerCategory(CategoryDefinition cdef, boolean global) {
			if (global)
			{
				module.globalCategories.put(cdef.getId(), cdef);
			}
			else
			{
				module.categories.put(cdef.getId(), cdef);
			}
		}

		@Override
		public void registerOverride(NodeDefinition nodeDefinition, String from, boolean global) {
			moduleHandler.registerModeOperationOverride(nodeDefinition, from);
		}
		
		
	}

    @Override
    public String toString() {
        return "MuleModule [id=" + id + "]";
    }

    /**
     * Registers three keys. The definition id and the icon path both map to the icon URL, so a
     * lookup by id yields the icon; the image path maps to the image URL.
     */
    public void cacheImages(final NodeDefinition def) {
        ImagesManager.getInstance().register(def.getId(),IconsLocator.getImageURL(def.getIconPath()));
        ImagesManager.getInstance().register(def.getIconPath(),IconsLocator.getImageURL(def.getIconPath()));
        ImagesManager.getInstance().register(def.getImagePath(),IconsLocator.getImageURL(def.getImagePath()));
    }

    /**
     * Resolved against the artifact set during initialize.
     */
    public URL getResource(IPath path) throws MalformedURLException, IOException {
        return muleArtifact.getResource(path);
    }

    public URL getResource(String path) throws MalformedURLException, IOException {
        return muleArtifact.getResource(path);
    }

    public String getVersion() {
        return muleArtifact.getVersion();
    }

    /**
     * Delegates to the artifact, which must have been set by initialize.
     */
    public File getRoot() throws MalformedURLException, IOException {
        return muleArtifact.getRoot();
    }

    /**
     * The class is loaded and instantiated by the module's artifact rather than by this class's
     * loader.
     */
    public <T> T newInstance(String customClass) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return muleArtifact.newInstance(customClass);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Uses the same two fields as equals, so equal modules hash alike; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((muleArtifact == null) ? 0 : muleArtifact.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MuleModule other = (MuleModule) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (muleArtifact == null) {
            if (other.muleArtifact != null)
                return false;
        } else if (!muleArtifact.equals(other.muleArtifact))
            return false;
        return true;
    }

}
