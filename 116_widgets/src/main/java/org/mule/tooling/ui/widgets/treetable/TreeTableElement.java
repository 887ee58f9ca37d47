/*
 * Tree node for the rows of a tree table, holding its own ordered child list and an XML qualified
 * name whose local part is the row name. addChild and removeChild keep each child's parent link in
 * step with that list, while addChildren and setChildren replace or extend the list without
 * touching parent links.
 */
package org.mule.tooling.ui.widgets.treetable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;

public class TreeTableElement extends TreeNode {

	
	private List<TreeTableElement> children = new ArrayList<TreeTableElement>();
	
	private  QName qname;
	

	public TreeTableElement() {
		// Each node's TreeNode value is a new random UUID string, not anything drawn from its
		// content.
		super(UUID.randomUUID().toString());
	}
	
	public TreeTableElement(QName qname) {
		this();
		setQname(qname);
	}

	public void addChildren(Collection<? extends TreeTableElement> elements) {
		children.addAll(elements);
	}
	
	public void addChild(TreeTableElement child) {
		child.setParent(this);
		children.add(child);
	}
	
	public void removeChild(TreeTableElement child) {
		// The parent link is cleared only when the child was really in this list.
		if (children.remove(child)) {
			child.setParent(null);
		}
	}
	
	
	@Override
	public TreeTableElement getParent() {
		return (TreeTableElement)super.getParent();
	}
	
	@Override
	public TreeTableElement[] getChildren() {
		// The array is newly made here, so changing it leaves the child list as it was.
		return children.toArray(new TreeTableElement[children.size()]);
	}
	
	public void setChildren(TreeTableElement[] children) {
		this.children = new ArrayList<TreeTableElement>(Arrays.asList(children));
	}
	
	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}
	
	
	public String getName() {
		// A QName must be set first, through the constructor or setQname.
		return qname.getLocalPart();
	}
	
	public void setName(String name) {
		QName oldQName = qname;
		String prefix = oldQName != null ? oldQName.getPrefix() :null;
		String namespaceuri = oldQName != null ? oldQName.getNamespaceURI() :null;
		// Only the local part changes; the namespace and prefix of the current name are carried
		// over.
		qname = new QName(namespaceuri, name, prefix);
	}
	
	public void setQname(QName qname) {
		this.qname = qname;
	}
	
	public QName getQname() {
		return qname;
	}
	
	public boolean supportChildrens() {
		return true;
	}

	public Image getImage() {
		return null;
	}
	
}
