/*
 * Models an inline collection literal that holds child nodes. It stays a list unless it is
 * switched to a map. Its type takes part in equality and hashing, and its location grows to cover
 * the last child.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class InlineCollectionNode extends AbstractContainerNode {
	public static enum Type {
		MAP, LIST;
	}

	/**
	 * Starts as LIST; the parser switches it to MAP when a colon appears directly inside the
	 * collection.
	 */
	private Type type = Type.LIST;

    private MELLocation location;

    public InlineCollectionNode(MELLocation location) {
        this.location = location;
    }
	
	@Override
	public void accept(ASTNodeVisitor visitor) {
		visitor.visitInlineCollectionNode(this);
	}

	protected void setType(Type type) {
		this.type = type;
	}

	public void setTypeToMap() {
		setType(Type.MAP);
	}

	public void setTypeToList() {
		setType(Type.LIST);
	}

	public Type getType() {
		return type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The type is mixed into the container's hash, so a map and a list with the same elements
		// hash differently, matching equals.
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		InlineCollectionNode other = (InlineCollectionNode) obj;
		// Enum constants are singletons, so identity comparison is enough here.
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		String closedStr = closed ? "(Closed) " : "(Open) ";
		return "InlineCollection" + closedStr + "{" + innerElements + "}";
	}

    @Override
    public MELLocation getLocation() {
        // An empty collection reports only its own stored location.
        if (getChildren().isEmpty()) {
            return location;
        }
        MELLocation startLocation = location;
        MELLocation endLocation = getChildren().get(getChildren().size() - 1).getLocation();
        // The span runs from the stored offset to the end of the last child: start offset 10 with
        // the last child at offset 14 and length 2 gives length 6.
        return new MELLocation(startLocation.getColumn() + startLocation.getLength(), startLocation.getOffset(), endLocation.getOffset() - startLocation.getOffset() + endLocation.getLength(), location.getDocument());
    }
}
