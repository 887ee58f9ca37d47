/*
 * Abstract model of an editor node definition: identity, display text, icon and canvas paths,
 * generator classes, filters, property pages, requirements and error types, plus a class-keyed
 * service registry. Subclasses supply matches(QName) and accept(visitor), while the base class
 * holds the shared state and the lookup fallbacks. Icons and images resolve through IconsLocator
 * or the plugin's image descriptor, and fall back to generic or unknown images when a path yields
 * nothing. Equality and hashing use the id alone while compareTo orders by name, so two
 * definitions can sort as equal yet differ by id.
 */
package org.mule.tooling.model.module;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.core.IconsLocator;
import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;
import org.mule.tooling.model.module.filter.DefaultFilter;
import org.mule.tooling.model.module.filter.DefaultLocationFilter;
import org.mule.tooling.model.module.filter.ILocationFilter;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;
import org.mule.tooling.utils.TypeContainer;

public abstract class NodeDefinition implements Comparable<NodeDefinition>, Cloneable {

	private String id;
	private String name;
	private String description;
	private ImageDescriptor image;
	private String categoryId;
	private String paletteCategoryId;
	private String minimumVersion;
	private Class<?> xmlGenerator;
	private Class<?> modelGenerator;
	private Class<?> actionDelegate;
	private List<Keyword> keywords;
	private String titleColor;
	private String elementMatcher;
	private IPropertyPagesProvider propertyPagesProvider;


	/**
	 * Node definitions that are alternatives to this one; always contains this definition itself
	 */
	protected final ArrayList<NodeDefinition> alternativeIds = new ArrayList<NodeDefinition>();
	/**
	 * Keyed by class; registerService fills it and getService, findServiceImplements and
	 * getRequirements read it.
	 */
	protected TypeContainer data = new TypeContainer();

	protected boolean isAbstract;
	protected boolean isOverriden;
	/**
	 * Definitions start visible in the palette until setVisibleInPalette(false) is called.
	 */
	protected boolean isVisibleInPalette = true;

	protected String extendsDefinition;

	private List<PropertyPageDefinition> propertyPages = new ArrayList<>();


	protected String wrapInLocal;
	private boolean hiddenFromXML;
	/**
	 * While null, getDocName falls back to the definition's name.
	 */
	private String defaultDocName = null;
	private String completionProposalDocName = null;
	private boolean shownInXML = false;
	/**
	 * Both filters start as shared default singletons and are replaced only through their setters.
	 */
	private INodeDefinitionFilter acceptedByFilter = DefaultFilter.getInstance();
	private ILocationFilter locationFilter = DefaultLocationFilter.getInstance();
	private String displayNameAtribute;
	private String bundleSymbolicName;
	private boolean allowsName = true;
	private boolean allowsDescription = true;
	/**
	 * Both lists only grow, through addErrorTypes and addRequirement or addRequirements.
	 */
	private List<String> errorTypes = Lists.newArrayList();
	private List<Requirement> requirements = Lists.newArrayList();
	private String plugin;
	private String iconPath;
	private String imagePath;

	private Stereotype stereotype;

	public NodeDefinition() {
		// Seeding the list with this instance puts the definition's own id first in
		// getAlternativeIdsTypes; after addAlternative(b) the types are [thisId, bId].
		alternativeIds.add(this);
	}

	public String getElementMatcher() {
		return elementMatcher;
	}

	public void setElementMatcher(String elementMatcher) {
		this.elementMatcher = elementMatcher;
	}

	public void setPropertyPagesProvider(IPropertyPagesProvider propertyPagesProvider) {
		this.propertyPagesProvider = propertyPagesProvider;
	}

	/**
	 * Returns the live list, so a caller's changes alter this definition's alternatives.
	 */
	public List<NodeDefinition> getAlternativeIds() {
		return alternativeIds;
	}

	public List<String> getAlternativeIdsTypes() {
		ArrayList<String> types = new ArrayList<String>();
		if(alternativeIds != null) {
			for (NodeDefinition nodeDefinition : alternativeIds) {
				types.add(nodeDefinition.getId());
			}
			return types;
		}
		return types;
	}

	public boolean isVisibleInPalette() {
		return isVisibleInPalette;
	}

	public void setVisibleInPalette(boolean isVisible) {
		this.isVisibleInPalette = isVisible;
	}


	public List<NodeDefinition> getAlternativeIdsCopy() {
		if(alternativeIds == null) {
			return null;
		}
		// Copies while holding the list's monitor, so the caller iterates a snapshot that later
		// addAlternative calls do not change.
		synchronized (alternativeIds) {
			return new ArrayList<NodeDefinition>(alternativeIds);
		}
	}

	public INodeDefinitionFilter getAcceptedByFilter() {
		return acceptedByFilter;
	}

	public void setAcceptedByFilter(INodeDefinitionFilter validContainerFilter) {
		this.acceptedByFilter = validContainerFilter;
	}

	public boolean isAbstract() {
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	public String getExtendsDefinition() {
		return extendsDefinition;
	}

	public void setExtendsDefinition(String extendsDefinition) {
		this.extendsDefinition = extendsDefinition;
	}

	/**
	 * @return the registered service of the given type, or null if none found
	 */
	public <T> T getService(Class<T> serviceClass) {
		// TypeContainer returns an Optional, which is unwrapped to null when nothing is registered
		// under exactly this class.
		return data.getType(serviceClass).orElse(null);
	}

	/**
	 * @return a registered service which implements given type, or null if none found
	 */
	public <T> T findServiceImplements(Class<T> interfaceClass) {
		// Matches on the registration key rather than the stored object's runtime class. A service
		// registered under a key class that implements the interface is found, and the first match
		// in the container's key order wins.
		final Collection<Class<?>> keySet = data.getRegisteredTypes();
		for (Class<?> class1 : keySet) {
			if(interfaceClass.isAssignableFrom(class1)) {
				return interfaceClass.cast(data.getType(class1).get());
			}
		}
		return null;
	}

	/**
	 * The key may be a supertype of the implementation, and lookups by getService must then use
	 * that same key.
	 */
	public <T> void registerService(Class<? super T> serviceClass, T serviceImpl) {
		this.data.putType(serviceClass, serviceImpl);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ImageDescriptor getIcon() {
		// A null descriptor, from a missing or unresolvable path, gives the generic palette image
		// instead.
		ImageDescriptor descriptor = IconsLocator.getDescriptor(getIconPath());
		return descriptor != null ? descriptor : StudioImages.PALETTE_GENERIC;
	}
	/**
	 * @return an SWT Image with the icon of this node. If icon is not set, or the path is invalid unknownIcon is returned.
	 */
	public Image getIconImage() {
		// orElseGet consults ImagesManager only when the locator returns null.
		return Optional.ofNullable(IconsLocator.getImage(getIconPath())).orElseGet(() -> ImagesManager.getInstance().getPaletteUnknown());
	}

	/**
	 * @return an SWT Image with the canvas image of this node. If image is not set, or the path is invalid unknownIcon is returned.
	 */
	public Image getCanvasImage() {
		return Optional.ofNullable(IconsLocator.getImage(getImagePath())).orElseGet(() -> ImagesManager.getInstance().getCanvasUnknown());
	}

	/**
	 *
	 * @return the relative path of the icon of node
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * The bundle containing this node definition
	 */
	public String getPlugin() {
		return plugin;
	}

	/**
	 *
	 * @return the relative path of the canvas image of node
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Sets the icon path to be used for the palette
	 */
	public void setIconPath(String plugin, String iconPath) {
		// setImagePath writes the same plugin field, so whichever setter runs last decides the
		// bundle used for both paths.
		this.plugin = plugin;
		this.iconPath = iconPath;
	}

	public ImageDescriptor getImage() {
		// The descriptor is cached once resolved, so a later setImagePath does not change it.
		// While plugin or imagePath is blank it stays null and is retried on each call.
		if (image == null) {
			if (StringUtils.isNotBlank(plugin) && StringUtils.isNotBlank(imagePath)) {
				image = AbstractUIPlugin.imageDescriptorFromPlugin(plugin, imagePath);
			}
		}
		return image;
	}

	/**
	 * Sets the image path to be used for the canvas
	 */
	public void setImagePath(String plugin, String imagePath) {
		this.plugin = plugin;
		this.imagePath = imagePath;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getPaletteCategoryId() {
		// An empty or null palette category falls back to categoryId.
		return StringUtils.isEmpty(paletteCategoryId) ? getCategoryId() : paletteCategoryId;
	}

	public void setPaletteCategoryId(String palleteCategoryId) {
		this.paletteCategoryId = palleteCategoryId;
	}

	public String getMinimumVersion() {
		return minimumVersion;
	}

	public void setMinimumVersion(String minimumVersion) {
		this.minimumVersion = minimumVersion;
	}

	public Class<?> getXmlGenerator() {
		return xmlGenerator;
	}

	public void setXmlGenerator(Class<?> xmlGenerator) {
		this.xmlGenerator = xmlGenerator;
	}

	public Class<?> getModelGenerator() {
		return modelGenerator;
	}

	public void setModelGenerator(Class<?> modelGenerator) {
		this.modelGenerator = modelGenerator;
	}

	public void setPropertyPages(List<PropertyPageDefinition> propertyPages) {
		this.propertyPages = propertyPages;
	}

	public List<PropertyPageDefinition> getPropertyPages(Object ctx) {
		// A provider takes precedence over the stored list, and ctx is passed only to the
		// provider.
		if(propertyPagesProvider != null){
			return propertyPagesProvider.getPropertyPages(ctx);
		}
		return propertyPages;
	}

	public Class<?> getActionDelegate() {
		return actionDelegate;
	}

	public void setActionDelegate(Class<?> actionDelegate) {
		this.actionDelegate = actionDelegate;
	}

	@Override
	public int compareTo(NodeDefinition o) {
		// Orders by name only, so a null name on this definition throws NullPointerException.
		return getName().compareTo(o.getName());
	}

	/**
	 * Whether this node definition matches the given XML element name.
	 */
	public abstract boolean matches(QName elementName);

	@SuppressWarnings("unchecked")
	public <T extends NodeDefinition> boolean is(Class<T> theClass) {
		// True when this instance's runtime class is theClass or a subclass of it.
		return theClass.isAssignableFrom(this.getClass());
	}

	/**
	 * Returns a shallow copy of this node definition, or null if cloning fails.
	 */
	@Override
	public Object clone()  {
		try {
			// Object.clone copies fields by reference, so the copy shares alternativeIds, data,
			// propertyPages, requirements and errorTypes with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// should never happen
			return null;
		}
	}

	public void setOverriden(boolean b) {
		this.isOverriden = b;
	}

	public boolean isOverriden() {
		return isOverriden;
	}

	public void addAlternative(NodeDefinition rd) {
		this.alternativeIds.add(rd);
	}

	public void setWrapIn(String localName) {
		this.wrapInLocal = localName;
	}

	public String getWrapInLocal() {
		return wrapInLocal;
	}

	public void setHiddenFromXML(boolean hiddenFromXML) {
		this.hiddenFromXML = hiddenFromXML;
	}

	public boolean isHiddenFromXML() {
		return hiddenFromXML;
	}

	public boolean isShownInXML() {
		return shownInXML;
	}

	public void setShownInXML(boolean shownInXML) {
		this.shownInXML = shownInXML;
	}

	public boolean getAllowsName() {
		return allowsName;
	}

	public void setAllowsName(boolean allowsName) {
		this.allowsName = allowsName;
	}

	public boolean getAllowsDescription() {
		return allowsDescription;
	}

	public void setAllowsDescription(boolean allowsDescription) {
		this.allowsDescription = allowsDescription;
	}

	@Override
	public String toString() {
		// For example, a subclass named Foo with id "x" prints as Foo(x).
		return getClass().getSimpleName() + "(" + getId() + ")";
	}

	/**
	 * Sets the value of the doc:name in case it is null
	 */
	public void setDefaultDocName(String defaultDocName) {
		this.defaultDocName = defaultDocName;
	}

	public String getDefaultDocName() {
		return defaultDocName;
	}

	public String getDocName() {
		// A non-null defaultDocName wins, even when it is empty.
		return defaultDocName != null ? defaultDocName : name;
	}

	public String getCompletionProposalDocName() {
		return completionProposalDocName;
	}

	public void setCompletionProposalDocName(String completionProposalDocName) {
		this.completionProposalDocName = completionProposalDocName;
	}

	public List<Keyword> getKeywords() {
		// Never returns null, which lets callers iterate without a check.
		return keywords == null? Collections.emptyList() : keywords;
	}

	public void setKeywords(List<Keyword> keywords) {
		this.keywords = keywords;
	}

	public abstract void accept(NodeDefinitionVisitor visitor);

	public ILocationFilter getLocationFilter() {
		return locationFilter;
	}

	public void setLocationFilter(ILocationFilter locationFilter) {
		this.locationFilter = locationFilter;
	}

	public String getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public boolean isUseDocNameAsDisplayName(){
		// A null or empty display attribute means the doc name serves as the display name.
		return StringUtils.isEmpty(displayNameAtribute);
	}

	public String getDisplayNameAtribute() {
		return displayNameAtribute;
	}

	public void setDisplayNameAtribute(String displayNameAtribute) {
		this.displayNameAtribute = displayNameAtribute;
	}

	public void setBundleSymbolicName(String bundleSymbolicName) {
		this.bundleSymbolicName = bundleSymbolicName;
	}

	public String getBundleSymbolicName() {
		return bundleSymbolicName;
	}

	public void addRequirement(Requirement requirement) {
		requirements.add(requirement);
	}

	public void addRequirements(Collection<Requirement> requirements) {
		this.requirements.addAll(requirements);
	}


	public Collection<Requirement> getRequirements() {
		// A registered IRequirementsProvider replaces the locally added requirements entirely.
		// Otherwise an immutable snapshot is returned, so later addRequirement calls do not show
		// in it.
		IRequirementsProvider service = getService(IRequirementsProvider.class);

		if (service == null) {
			return ImmutableList.copyOf(requirements);
		} else {
			return service.getRequirements();
		}
	}

	public void addErrorTypes(Collection<String> errorTypes) {
		this.errorTypes.addAll(errorTypes);
	}

	public Collection<String> getErrorTypes() {
		// Returns the live list, unlike getRequirements.
		return errorTypes;
	}

	public Stereotype getStereotype() {
		return stereotype;
	}

	public void setStereotype(Stereotype stereotype) {
		this.stereotype = stereotype;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the id alone, matching equals; a null id gives 31 * 1 + 0 = 31.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so instances of two different subclasses with the
		// same id are not equal.
		if (getClass() != obj.getClass())
			return false;
		NodeDefinition other = (NodeDefinition) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
