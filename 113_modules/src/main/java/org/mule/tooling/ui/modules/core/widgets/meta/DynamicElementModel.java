/*
 * Describes an XML element to editor completion and validation, built at runtime through the add
 * and remove overloads for attributes and child elements. Both collections keep insertion order
 * and ignore duplicates, so completion shows parts in the order they were added. Completion offers
 * only children that are themselves DynamicElementModel instances. Both validation hooks are
 * empty, so this model reports no problems of its own.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import com.onpositive.commons.namespace.ide.ui.editors.xml.model.AttributeModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.DomainEditingModelObject;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ElementModel;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.IProblemReporter;
import com.onpositive.commons.namespace.ide.ui.editors.xml.model.ISelfProvidingElement;
import com.onpositive.commons.namespace.ide.ui.internal.core.text.IDocumentElementNode;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.icons.ImagesManager;

/**
 * Implementation of complete stack of APIs to generate intellisense and validation
 * based on dynamic data structure. 
 *
 *
 */
public class DynamicElementModel implements ElementModel,ISelfProvidingElement{


	/**
	 * Membership follows the models' equals and hashCode; adding an equal model again returns
	 * false and keeps the first entry's position.
	 */
	protected LinkedHashSet<ElementModel> children=new LinkedHashSet<ElementModel>();
	protected LinkedHashSet<AttributeModel> attrs=new LinkedHashSet<AttributeModel>();
	private String prefix;
	private String shortName;
	private String url;
	private String description;
	
	/**
	 * The no-arg form leaves prefix, short name and url null until their setters run.
	 */
	public DynamicElementModel(){
		
	}
	
	public DynamicElementModel(String prefix, String shortName, String url) {
		super();
		this.prefix = prefix;
		this.shortName = shortName;
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	
	public boolean add(AttributeModel attribute){
		return attrs.add(attribute);
	}
	
	public boolean remove(AttributeModel attribute){
		return attrs.remove(attribute);
	}
	
	public boolean add(ElementModel e){
		return children.add(e);
	}
	
	public boolean remove(ElementModel child){
		return children.remove(child);
	}


	
	@Override
	public boolean isAllowedChild(ElementModel resolveElement) {
		// Any child is accepted as valid, while completion below is narrower.
		return true;
	}

	@Override
	public boolean isAllowedCompletionChild(ElementModel resolveElement) {
		// Only dynamic models are proposed, so other ElementModel kinds added as children stay
		// valid but are hidden from completion.
		return resolveElement instanceof DynamicElementModel;
	}

	public boolean shouldIncNumber() {
		return false;
	}

	@Override
	public String getName() {
		// Prefix "mule" and short name "flow" give "mule:flow"; a null or empty prefix gives the
		// short name alone.
		if (getPrefix()!=null&&getPrefix().length()>0){
			return getPrefix()+":"+getShortName();
		}
		return getShortName();
	}

	@Override
	public HashSet<AttributeModel> getAllProperties() {
		// Returns the live set, not a copy, so callers that change it change this model.
		return attrs;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public boolean mayHaveChilds() {
		return true;
	}
	
	@Override
	public Image getIconImage() {
		// Every instance shows the same component icon.
		return ImagesManager.getInstance().getImage("org.mule.tooling.ui.modules.core.pattern.component");
	}

	public boolean isAbstract() {
		return false;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public boolean skipUnknownChildren() {
		return true;
	}

	@Override
	public ElementModel[] getChildren() {
		// The result is a new array, so changing it leaves the children set untouched.
		return children.toArray(new ElementModel[children.size()]);
	}

	public InnerTextValidator getTextValidator() {
		return null;
	}

	/**
	 * Empty body, so nothing is reported about child elements.
	 */
	public void validateChildren(DomainEditingModelObject parentNode,
			LinkedHashMap<IDocumentElementNode, ElementModel> childMap,
			IProblemReporter reporter, int number) {
		
	}

	/**
	 * Empty body, so nothing is reported about this element.
	 */
	public void validate(DomainEditingModelObject thisNode,
			LinkedHashMap<IDocumentElementNode, ElementModel> childMap,
			IProblemReporter reporter, int number) {
		
	}

	public String getCompletionProposalDocName() {
		return null;
	}

	public boolean isShownInXML() {
		return true;
	}

	
}
