package org.mule.tooling.core.dom;

import java.util.List;

/**
 * Layout hints for an element. They cover sibling anchoring, how many children to show, links to
 * virtual and intermediate nodes, and XML ordering.
 */
public interface IConfigurableElement { 
	
	
	
	/**
	 * Allows to "anchor" an element to another element, so that
	 * each time nextSibling is moved, its previous sibling is updated. 
	 */
	public void setNextSibling(IElementWrapper nextSibling);
	
	/**
	 * Allows to "anchor" an element to another element, so that
	 * each time previousSibling is moved, its next sibling is updated. 
	 */
	public void setPreviousSibling(IElementWrapper previousSibling);
	
	/**
	 * Impacts on the number of children that this node is responsible
	 * for showing on either side.
	 */
	public void setMinimumChildElementsToShow(int minChildrenToShow);
	
	/**
	 * Indicates that this element is right before a 'real' element from
	 * the Grammar, like the last <default-exception-strategy> from a Flow.
	 */
	public void setVirtualNodeConfig(IElementWrapper nextRealElement, List<IElementWrapper> beforeInvisible);

	/**
	 * Records the two elements, childOfInvisible and invisibleChild, that tie this node to an
	 * invisible level, in the same way setVirtualNodeConfig records the next real element.
	 */
	public void setIntermediateNodeConfig(IElementWrapper childOfInvisible, IElementWrapper invisibleChild);
	
	/**
	 * Indicates along which other element in a certain level the XML order
	 * is followed.
	 */
	public void setXmlOrder(int number);
	
	
	
}
