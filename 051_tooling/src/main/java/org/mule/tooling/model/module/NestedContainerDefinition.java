package org.mule.tooling.model.module;

import javax.xml.namespace.QName;

import org.mule.tooling.model.messageflow.IPathExpression;
import org.mule.tooling.model.messageflow.util.NodeDefinitionVisitor;
import org.mule.tooling.model.module.filter.INodeDefinitionFilter;

public class NestedContainerDefinition extends NodeDefinition implements IPathExpression {
	
	public NestedContainerDefinition(){
	}
	
	private QName muleElement;
	private INodeDefinitionFilter acceptsFilter;
	/**
	 * At most one nested definition per container may set this.
	 * ContainerDefinition.setNestedContainerDefinitions throws on a second one.
	 */
	private boolean isDefault;
	private boolean isCollapsable;
	private String prompt;
	private String pathExpression;
	private boolean showsResponse;
	/**
	 * Defaults to 0. ContainerDefinition groups nested definitions into rows by exact equality on
	 * this value.
	 */
	private int rowNumber;
	private String layoutFactoryId;
	/**
	 * -1 means no XML order has been set.
	 */
	private int xmlOrder = -1;
	private String childrenCreatorId;
	private String editPolicyFactoryId;
	private String updateParticipantId;

	public boolean matches(QName name) {
		// Throws NullPointerException if muleElement was never set.
		return muleElement.equals(name);
	}
	
	public void accept(NodeDefinitionVisitor visitor){
		visitor.visitNestedContainerDefinition(this);
	}

	public QName getMuleElement() {
		return muleElement;
	}

	public void setMuleElement(QName muleElement) {
		this.muleElement = muleElement;
	}
	
	public INodeDefinitionFilter getAcceptsFilter() {
		return acceptsFilter;
	}

	public void setAcceptsFilter(INodeDefinitionFilter filter) {
		this.acceptsFilter = filter;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	
	/**
	 * A nested container can still be graphical even if it's not nested in a graphical container
	 * (an example would be an aggregator - response timeout container).
	 * In that case, these are taken into account when placing the nodes.
	 * @return bool
	 */
	public boolean isGraphical() {
		// Always false in this class, so only a subclass that overrides it reports a graphical
		// container.
		return false;
	}

	public boolean isCollapsable() {
		return isCollapsable;
	}
	
	public void setCollapsable(boolean isCollapsable) {
		this.isCollapsable = isCollapsable;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	
	public String getPrompt() {
		return prompt;
	}

	public String getPathExpression() {
		return pathExpression;
	}

	public void setPathExpression(String pathExpression) {
		this.pathExpression = pathExpression;
	}

	public boolean contributesToPath() {
		// Always true in this class.
		return true;
	}

	/**
	 * Defines if the content of this container wraps shows any response meaning.
	 * This is required for defining if the flow reference connection is returned from the wrapping
	 * router or not.
	 */
	public boolean isShowsResponse() {
		return showsResponse;
	}

	public void setShowsResponse(boolean showsResponse) {
		this.showsResponse = showsResponse;
	}
	
	public void setRowNumber(int rowNumber){
		this.rowNumber = rowNumber;
	}
	
	public int getRowNumber(){
		return rowNumber;
	}
	
	public String getLayoutFactoryId() {
		return layoutFactoryId;
	}

	public void setLayoutFactoryId(String layoutManagerId) {
		this.layoutFactoryId = layoutManagerId;
	}
	
	public void setXmlOrder(int xmlOrder){
		this.xmlOrder = xmlOrder;
	}
	
	/**
	 * This attribute is used for consuming elements to appear always in the same order when creating the xml.
	 * When this attribute is setted the non graphical edit parts in the text container are used the order
	 * for the xml creation. These values are defined in the property applyingOrder of the text container
	 * definition for a nested container definition.
	 * @return int
	 */
	public int getXmlOrder(){
		return xmlOrder;
	}

	public String getChildrenCreatorId() {
		return childrenCreatorId;
	}

	public void setChildrenCreatorId(String childrenCreatorId) {
		this.childrenCreatorId = childrenCreatorId;
	}

	public String getEditPolicyFactoryId() {
		return editPolicyFactoryId;
	}

	public void setEditPolicyFactoryId(String editPolicyFactoryId) {
		this.editPolicyFactoryId = editPolicyFactoryId;
	}
	
	public void setUpdateParticipantId(String updateParticipantId){
		this.updateParticipantId = updateParticipantId;
	}
	
	public String getUpdateParticipantId(){
		return this.updateParticipantId;
	}

}
