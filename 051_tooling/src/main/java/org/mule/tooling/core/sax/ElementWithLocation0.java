/*
 * Located dom4j element that keeps source positions and editor flags in plain fields, which stay
 * -1, false or null until they are set. The order of its children is computed once, by
 * elementsOrdered. That method sorts by enumeration index (the field first, the INDEX_ATTR
 * attribute second), moves global definitions ahead of everything else, and drops later children
 * that repeat a positive index. When the parser hands over several attributes, their raw values
 * are read from the parser's private fields through reflection and then unescaped. The
 * createElement override makes dom4j's copy build this class.
 */
package org.mule.tooling.core.sax;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;
import org.dom4j.tree.FlyweightAttribute;
import org.dom4j.tree.NamespaceStack;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.DOMFactory;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.model.module.NodeDefinition;
import org.xml.sax.Attributes;

public class ElementWithLocation0 extends DefaultElement implements
        ElementWithLocation {

    /**
     * Global definitions weigh 0 and every other element weighs 1. Because Collections.sort is
     * stable, sorting with this comparator moves globals ahead and keeps the previous order within
     * each group. Each weight asks the module manager for the element's definition against the
     * runtime version of the plugin's current project. So every comparison depends on that design
     * context and its server definition.
     */
    private static final Comparator<Element> flowsAndGlobalsComparator = new Comparator<Element>() {

        public int compare(Element lhs, Element rhs) {
            return weight(lhs) - weight(rhs);
    }

        int weight(Element e) {
            String runtimeVersion = MuleCorePlugin.getDesignContext().getMuleProject().getServerDefinition().getVersion();
            NodeDefinition definitionForElement = MuleCorePlugin.getModuleManager().getDefinitionForElement(DOMFactory.from(e), runtimeVersion);
            if (definitionForElement instanceof GlobalDefinition) {
                return 0;
            } else {
                return 1;
            }
    }

    };

    /**
     * Orders children by the numeric INDEX_ATTR value. An element without the attribute counts as
     * Integer.MAX_VALUE, and a non-numeric value throws NumberFormatException. Only the attribute
     * is read here, never the index field.
     */
    private static final Comparator<Element> indexComparator = (lhs, rhs) -> {

        Attribute la = lhs.attribute(INDEX_ATTR);
        int li = (la == null ? Integer.MAX_VALUE : Integer.parseInt(la.getValue()));

        Attribute ra = rhs.attribute(INDEX_ATTR);
        int ri = (ra == null ? Integer.MAX_VALUE : Integer.parseInt(ra.getValue()));

        return li - ri;
    };

	private static final long serialVersionUID = -5001495065715920069L;
    /**
     * Source positions; -1 means the position was not recorded.
     */
    private int lineNumber=-1;
    private int columnNumber=-1;
    /**
     * Enumeration index, which SAXUtils.enumerate assigns. While it is -1, evalIndex falls back to
     * the INDEX_ATTR attribute.
     */
    private int index=-1;
    
    private int endLineNumber=-1;
    private int endColumnNumber=-1;
    private int wrapIn=-1;
    
    /**
     * Cache filled by the first elementsOrdered call. Nothing in this class clears it, so children
     * added or removed later are not reflected in it.
     */
    private ArrayList<Element> el;
	private boolean isNested;
	private String preparedText;
	private int oldLevel=-1;
	private boolean unknown=false;
	private boolean isAttribute=false;
	private boolean generated = false;

	/**
	 * createCopy hands this set over by reference, so a copy and its original share one set.
	 */
	private Set<String> childAttributes = new HashSet();


	private String wrappedIn=null;

	private boolean generatedFromUnknown = false;



    public ElementWithLocation0(QName qname) {
        super(qname);
    }

    /**
     * dom4j 2 refuses ';' in a QName, so the INDEX_ATTR marker is an attribute of its own that
     * carries the name outside its QName; it is immutable, so copies of the element share it.
     */
    @Override
    public Element addAttribute(String name, String value) {
        if (!INDEX_ATTR.equals(name)) {
            return super.addAttribute(name, value);
        }
        // The previous marker is removed first, so this path leaves at most one INDEX_ATTR
        // attribute. A null value simply removes it.
        Attribute old = attribute(name);
        if (old != null) {
            remove(old);
        }
        if (value != null) {
            // The anonymous subclass reports INDEX_ATTR as its name, so name-based lookups such as
            // attributeValue(INDEX_ATTR) match it while its QName stays the legal "INDEX".
            add(new FlyweightAttribute(QName.get("INDEX"), value) {
                private static final long serialVersionUID = 1L;

                @Override
                public String getName() {
                    return INDEX_ATTR;
                }

                @Override
                public String getQualifiedName() {
                    return INDEX_ATTR;
                }
            });
        }
        return this;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    @Override
    public int getColumnNumber() {
        return columnNumber;
    }

    @Override
    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int evalIndex() {
        // The field wins whenever it is set. Otherwise the attribute is parsed, and -1 means
        // neither exists. Example: index -1 with attribute "5" gives 5, and index 2 gives 2
        // whatever the attribute holds.
        if (index != -1) {
            return index;
        }
        String indexValue = attributeValue(INDEX_ATTR);
        if (indexValue == null)
            return -1;
        return Integer.parseInt(indexValue);
    }

    private static int evalIndex(Element element) {
        // Plain dom4j elements carry no index and count as -1.
        return element instanceof ElementWithLocation ? ((ElementWithLocation) element).evalIndex() : -1;
    }


    @Override
    public void setIndex(int index) {
        this.index = index;
    }


    @Override
    public int getEndLineNumber() {
        return endLineNumber;
    }

    @Override
    public void setEndLineNumber(int endLineNumber) {
        this.endLineNumber = endLineNumber;
    }

    @Override
    public int getEndColumnNumber() {
        return endColumnNumber;
    }

    @Override
    public void setEndColumnNumber(int endColumnNumber) {
        this.endColumnNumber = endColumnNumber;
    }


    @Override
    public int getWrapIn() {
        return wrapIn;
    }

    @Override
    public void setWrapIn(int wrapIn) {
        this.wrapIn = wrapIn;
    }

    @Override
    public List<Element> elementsOrdered() {
        // Every call after the first returns the same list object, so a caller that modifies it
        // changes what later calls see.
        if (el != null) {
            return el;
        }
        el = new ArrayList<Element>(elements());
        // When every child is nested, all children are sorted by their INDEX_ATTR value. Otherwise
        // only nested children that have an index are placed by index, and the rest keep document
        // order. An empty child list counts as all nested.
        if (onlyNestedElements(elements())) {
            Collections.sort(el, indexComparator);
        } else {
            sortNestedElements(el);
        }
        // This stable pass only lifts global definitions ahead; the order from the previous step
        // survives within each group.
        Collections.sort(el, flowsAndGlobalsComparator);

        el=unique(el);
        return el;
    }

    /**
     * Keeps the first child for each positive index. Children whose index is 0 or -1 are always
     * kept, so any number of unindexed children survive. Example: indexes [3, -1, 3, -1] give [3,
     * -1, -1]. Every element must be an ElementWithLocation, or the loop throws
     * ClassCastException.
     */
    private static ArrayList unique(ArrayList i){
        ArrayList<ElementWithLocation> el=i;
        ArrayList<ElementWithLocation> r=new ArrayList<>();
        for(ElementWithLocation e:el){
            if(!contains(r, e) || e.evalIndex()<=0) {
                r.add(e);
            }
        }
        return r;
    }

    private static boolean contains(ArrayList<ElementWithLocation> l, ElementWithLocation e) {
        for (ElementWithLocation e2 : l) {
            if (e.evalIndex() == e2.evalIndex()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Insertion pass: a nested child with an index goes in front of the first already placed
     * element whose index is not lower. Every other child is appended in arrival order. Example:
     * [A non-nested with index 3, B nested with index 1] becomes [B, A], because 3 is not less
     * than 1.
     */
    private static void sortNestedElements(ArrayList<Element> elements) {
        ArrayList<Element> sorted = new ArrayList<Element>();

        for (Element e : elements) {

            boolean isNested = isNested(e);

            int index = (!isNested ? -1 : evalIndex(e));

            if (isNested && index != -1) {
                int i = 0;
                while (i < sorted.size() && evalIndex(sorted.get(i)) < evalIndex(e))
                    i++;
                sorted.add(i, e);
            } else {
                sorted.add(e);
            }
        }

        // The caller's list is rewritten in place rather than replaced, so the caller's reference
        // stays valid.
        elements.clear();
        elements.addAll(sorted);
    }

    private static boolean onlyNestedElements(List<Element> elements) {
        for (Element e : elements) {
            if (!isNested(e))
                return false;
        }
        return true;
    }



    private static boolean isNested(Element e) {
        if (e instanceof ElementWithLocation) {
            return ((ElementWithLocation) e).isNested();
        }
        return false;
    }

    @Override
    public boolean isNested() {
        return isNested;
    }

    @Override
    public void setNested(boolean isNested) {
        this.isNested = isNested;
    }

    @Override
	public boolean hasAttribute(String name) {
        if (attributeValue(name) != null)
            return true;
        return false;
    }


	@Override
	public String getPreparedText() {
		return preparedText;
	}

	@Override
	public void setPreparedText(String preparedText) {
		this.preparedText=preparedText;
	}

	@Override
	public int getOldLevel() {
		return oldLevel;
	}

	@Override
	public void setOldLevel(int oldLevel) {
		this.oldLevel=oldLevel;
	}

	@Override
	public boolean isUnknown() {
		//Well, we show "description" as unknown..
		if(this.unknown || (this.getQualifiedName()!=null && this.getQualifiedName().equals("description"))){
			return true;
		}
		return false;
	}

	@Override
	public void setUnknown(boolean unknown) {
		this.unknown=unknown;
	}
	
	/**
	 * Writes one line per element, indented two spaces per level. The line holds "[evalIndex] "
	 * when that is not -1, then "-> value " when INDEX_ATTR is set, then the qualified name, then
	 * " (unknown)" when isUnknown is true. Example: level 1, index field 4, attribute "7" and name
	 * flow give "  [4] -> 7 flow". Any child that is not an ElementWithLocation throws
	 * IllegalStateException.
	 */
	private static void toString(StringBuilder sb, ElementWithLocation e, int level) {
        String prefix = StringUtils.repeat(" ", 2 * level);
        sb.append(prefix);
        int idx = e.evalIndex();
        if (idx != -1) {
            sb.append("[");
            sb.append(idx);
            sb.append("] ");
        }
        String index = e.attributeValue(INDEX_ATTR);
        boolean newElementHasIndex = (index != null);
        if (newElementHasIndex) {
            int newElementIndex = Integer.parseInt(index);
            sb.append("-> ");
            sb.append(newElementIndex);
            sb.append(' ');
        }
        sb.append(e.getQName().getQualifiedName());
        if (e.isUnknown()) {
            sb.append(" (unknown)");
        }
        sb.append('\n');
        List<org.dom4j.Element> es = e.elements();
        for (Element f : es) {
            if (f instanceof ElementWithLocation) {
                ElementWithLocation el = (ElementWithLocation) f;
                toString(sb, el, level + 1);
            } else {
                throw new IllegalStateException("Unsuported element type:" + f.getClass());
            }
        }
    }

    /**
     * Returns the element tree as indented text
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        toString(sb, this, 0);
        return sb.toString();
    }

	
	/**
	 * Tells whether this element is an "Attribute" that will be rendered in a single line
	 */
	@Override
	public boolean isAttribute() {
		return this.isAttribute;
	}

	/**
	 * This marks this element as an "Attribute" that will be rendered in a single line
	 * @param isAttribute
	 */
	@Override
	public void setAttribute(boolean isAttribute) {
		this.isAttribute=isAttribute;
	}

	/**
	 * dom4j's createCopy builds its clone through this method, which is what makes the cast in
	 * createCopy hold.
	 */
	@Override
	protected ElementWithLocation0 createElement(QName qName) {
		return new ElementWithLocation0(qName);
	}

	@Override
	public ElementWithLocation createCopy() {
		// The dom4j copy brings the name, attributes and content, and the located fields are then
		// set one by one. The cached child order is not copied, so the copy computes its own.
		ElementWithLocation copy = (ElementWithLocation) super.createCopy();
		copy.setLineNumber(lineNumber);
		copy.setColumnNumber(columnNumber);
		copy.setIndex(index);
		copy.setEndLineNumber(endLineNumber);
		copy.setEndColumnNumber(endColumnNumber);
		copy.setWrapIn(wrapIn);
		copy.setNested(isNested);
		copy.setPreparedText(preparedText);
		copy.setOldLevel(oldLevel);
		copy.setUnknown(unknown);
		copy.setAttribute(isAttribute);
		copy.setGenerated(generated);
		copy.setChildAttributes(childAttributes);
		copy.setWrappedIn(wrappedIn);
		return copy;
	}

	    /**
	     * Adds the attributes reported by SAX to this element, resolving each QName through the
	     * namespace stack.
	     */
	    public void setAttributes(Attributes attributes, NamespaceStack namespaceStack, boolean noNamespaceAttributes) {           
	        int size = attributes.getLength();

	        if (size > 0) {
	            DocumentFactory factory = getDocumentFactory();
	            if (size == 1) {
	                String name = attributes.getQName(0);


	                // Names starting with "xmlns" are namespace declarations, and they are skipped
	                // unless noNamespaceAttributes is true.
	                if (noNamespaceAttributes == false && name.startsWith("xmlns")) {
	                    // ignore namespaces here
	                } else {
	                    String attributeURI = attributes.getURI(0);
                        String attributeLocalName = attributes.getLocalName(0);
                        String attributeValue = attributes.getValue(0);

	                    QName attributeQName = namespaceStack.getAttributeQName(attributeURI, attributeLocalName, name);
	                    add(factory.createAttribute(this, attributeQName, attributeValue));
	                }
	            } else {
	                // optimized this one to avoid extra Attribute list creation
	                List<Attribute> list = attributeList(size);
	                // attributeList(size) is this element's own attribute list, so clearing it
	                // drops any attributes set earlier.
	                list.clear();

	                // lets add the namespaces and attributes
	                Object fAttributes = getFieldValue(attributes,"fAttributes");
	                Object[] fAttributeEntries = (fAttributes == null ? null : (Object[]) getFieldValue(fAttributes, "fAttributes"));

	                for (int i = 0; i < size; i++) {
                        String attributeName = attributes.getQName(i);
                        if (noNamespaceAttributes == false && attributeName.startsWith("xmlns")) {
	                        // ignore namespaces here
	                    }
	                    else {
                            String attributeURI = attributes.getURI(i);
                            String attributeLocalName = attributes.getLocalName(i);
                            String attributeValue = attributes.getValue(i);

                            //Use the parser's non-normalized value when it is available
                            if(fAttributeEntries!=null){
                            	Object origAttribute = fAttributeEntries[i];
                            	String origAttributeValue = (String) getFieldValue(origAttribute, "nonNormalizedValue");
                            	if(origAttributeValue!=null){
                            		attributeValue = origAttributeValue;
                            		// The raw value is unescaped so that entity references become
                            		// characters; for example "a &amp; b" becomes "a & b".
                            		attributeValue = SAXUtils.unescape(attributeValue);
                            	}
                            }
                            
	                        QName attributeQName = namespaceStack.getAttributeQName(attributeURI, attributeLocalName, attributeName);
	                        Attribute attribute = factory.createAttribute(this, attributeQName, attributeValue);
	                        list.add(attribute);
	                        // list.add bypasses add(), so childAdded is called for each attribute,
	                        // as add() would do.
	                        childAdded(attribute);
	                    }
	                }
	            }
	        }
	    }

	    /**
	     * getDeclaredField searches only the object's own runtime class, not its superclasses. The
	     * previous accessibility flag is restored after the read. Each of the four caught
	     * exceptions yields null, and a null obj throws NullPointerException.
	     */
	    private static Object getFieldValue(Object obj, String fieldName) {
	    	Class<? extends Object> klass = obj.getClass();
			
			Field field;
			try {
				field = klass.getDeclaredField(fieldName);
		        boolean oldAccessible = field.isAccessible();
		        field.setAccessible(true);
		        Object result = field.get(obj);
		        field.setAccessible(oldAccessible);
		        return result;
			} catch (SecurityException e1) {
				return null;
			} catch (NoSuchFieldException e1) {
				return null;
			} catch (IllegalArgumentException e) {
				return null;
			} catch (IllegalAccessException e) {
				return null;
			}
			
	    }
	    
	public Set<String> getChildAttributes() {
		return childAttributes ;
	}

	@Override
	public void setChildAttributes(Set<String> childAttributes) {
		this.childAttributes = childAttributes;
	}

	@Override
	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	@Override
	public boolean isGenerated() {
		return this.generated;
	}

	@Override
	public void setWrappedIn(String wrappedIn) {
		this.wrappedIn = wrappedIn;
	}

	@Override
	public String getWrappedIn() {
		return this.wrappedIn;
	}


	public void setGeneratedFromUnknown(boolean generatedFromUnknown){
		this.generatedFromUnknown = generatedFromUnknown;
	}
	
	@Override
	public boolean isGeneratedFromUnknown(){
		return this.generatedFromUnknown;
	}
    
}
