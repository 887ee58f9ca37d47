/*
 * Collects category settings, usually from a DOM element's attributes, then builds an
 * AttributeCategory from them. build copies the values, applying range, EE-only and top anchor
 * only when set.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.w3c.dom.Element;

public class AttributeCategoryBuilder {

	
	private String caption;
	private String mode;
	private String description;
	private String versions;
	private boolean eeOnly;
	private String topAnchor;

	public AttributeCategory build(){
		AttributeCategory category = new AttributeCategory("", null);
		category.setCaption(caption);
		category.setMode(mode);
		category.setDescription(description);
		if (versions != null) {
			category.setRange(versions);
		}
		if(eeOnly){
			category.setEEOnly(eeOnly);
		}
		if(topAnchor!= null){
			category.setTopAnchor(topAnchor);
		}
		
		return category;
	}
	
	/**
	 * DOM getAttribute returns an empty string for an absent attribute, which versions and
	 * topAnchor ignore but caption, mode and description store as is.
	 */
	public AttributeCategoryBuilder loadFromElement(Element element){
		caption(element.getAttribute("caption"));
		mode(element.getAttribute("mode"));
		description(element.getAttribute("description"));
		versions(element.getAttribute("versions"));
		topAnchor(element.getAttribute("topAnchor"));
		return this;
	}
	
	
	public AttributeCategoryBuilder caption(String caption){
		this.caption=caption;
		return this;
	}
	
	public AttributeCategoryBuilder mode(String mode){
		this.mode=mode;
		return this;
	}
	public AttributeCategoryBuilder description(String description){
		this.description=description;
		return this;
	}
	
	public AttributeCategoryBuilder versions(String version){
		if (version.length() > 0) {
			// Text before the first semicolon is kept and the category marked EE-only, e.g. a;b
			// gives versions a; eeOnly is never reset by later calls.
			int indexOf = version.indexOf(';');
			if(indexOf!=-1){
				eeOnly=true;
				this.versions=version.substring(0,indexOf);
			}else{
				this.versions=version;
			}
		}
		return this;
	}
	
	public AttributeCategoryBuilder topAnchor(String topAnchor){
		 if (topAnchor.length() > 0) {
			 this.topAnchor=topAnchor;
		 }
		 return this;
	}
	
}
