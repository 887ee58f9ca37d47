/*
 * Validation rule that a property map must fill every attribute of at least one alternative set;
 * validate returns null on success and an error text otherwise. Alternatives come from
 * comma-separated strings. validate looks each name up in the component meta, so a filled saveAs
 * property can stand in for the attribute. When exclusive is on, a second satisfied set is an
 * error. Errors come from a custom text, a provider class loaded from the bundle, or a generated
 * listing. setMeta must be called before validate.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.osgi.framework.Bundle;

public class AtributeGroupRequirement {

	protected ArrayList<LinkedHashSet<String>> requiredAttrs = new ArrayList<LinkedHashSet<String>>();
	protected String customClass;
	protected String customMessage;
  private Bundle bundle;

	public String getCustomMessage() {
		return customMessage;
	}

	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	public String getCustomClass() {
		return customClass;
	}

	public AtributeGroupRequirement(Bundle bundle) {
	  this.bundle = bundle;
  }

  public void setCustomClass(String customClass) {
		this.customClass = customClass;
	}

	/**
	 * Example: " a, ,b " adds the set [a, b], since blank entries are dropped; an all-blank string
	 * adds an empty set, which every map satisfies.
	 */
	public void addRequiredAttrsAlternative(String alt) {
		LinkedHashSet<String> toAdd = new LinkedHashSet<String>();
		for (String s : alt.split(",")) {
			s = s.trim();
			if (s.length() > 0) {
				toAdd.add(s);
			}
		}
		requiredAttrs.add(toAdd);
	}

	public AbstractComponentMeta getMeta() {
		return meta;
	}

	public void setMeta(AbstractComponentMeta meta) {
		this.meta = meta;
	}

	/**
	 * Defaults to true, so satisfying a second set counts as an error.
	 */
	boolean exclusive = true;

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public String validate(PropertyCollectionMap ms) {
		boolean multipleAccept = false;
		for (HashSet<String> set : requiredAttrs) {
			boolean accept = true;
			boolean saveAsPropertyDetected = false;
			// Every name in the set must be present. The loop stops at the first one missing, and
			// accept stays false for that set.
			for (String s : set) {
				AttributeHelper attribute = meta.getAttribute(s);
				if (attribute != null) {
					String saveAs = attribute.getSaveAs();
					// An attribute whose saveAs property is non-blank counts as present and marks
					// the set, which lets it pass the exclusivity check further down.
					if (saveAs != null && saveAs.length() > 0) {
						String property = ms.getProperty(saveAs, null);
						if (property != null && property.trim().length() != 0) {
							saveAsPropertyDetected = true;
							continue;
						}
					}
				}
				// Otherwise the attribute's own name must map to a non-blank value, so a value of
				// "  " fails.
				String property = ms.getProperty(s, null);
				if (property == null || property.trim().length() == 0) {
					accept = false;
					break;
				}
			}
			if (accept) {
				// Reached only for a set satisfied after an earlier one; it is an error unless
				// this set was satisfied through a saveAs property.
				if (multipleAccept && !saveAsPropertyDetected) {
					if (customClass != null) {
						if (provider == null) {
							try {
								provider = (IMessageProvider) bundle.loadClass(customClass).newInstance();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return provider.getMessage(ms);
					}
					StringBuilder bld = new StringBuilder();
					bld.append("Attribute sets ");
					addMessageExclusize(bld);
					bld.append(" are mutually exclusive.");
					return bld.toString();
				}
				// A non-exclusive rule accepts at the first satisfied set and skips the rest.
				if (exclusive) {
					multipleAccept = true;
				} else {
					return null;
				}
			}
		}
		// With exclusive on, this means at least one set was satisfied and none of the later ones
		// raised the exclusivity error.
		if (multipleAccept) {
			return null;
		}
		// customMessage replaces only the missing-attributes text; the exclusivity error above
		// ignores it.
		if (customMessage != null) {
			return customMessage;
		}
		if (customClass != null) {

			if (provider == null) {
				try {
					provider = (IMessageProvider) bundle.loadClass(customClass).newInstance();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return provider.getMessage(ms);
		}
		// Example: sets [a, b] and [c] give "This element must have all attributes for one of
		// sets:[a, b] or [c]".
		StringBuilder bld = new StringBuilder();
		bld.append("This element must have all attributes for one of sets:");
		addMessage(bld);
		return bld.toString();

	}

	protected void addMessage(StringBuilder bld) {
		int index = 0;
		for (LinkedHashSet<String> set : requiredAttrs) {
			bld.append(set.toString());
			if (index != requiredAttrs.size() - 1) {
				bld.append(" or ");
			}
			index++;
		}
	}

	protected void addMessageExclusize(StringBuilder bld) {
		int index = 0;
		for (LinkedHashSet<String> set : requiredAttrs) {
			bld.append(set.toString());
			if (index != requiredAttrs.size() - 1) {
				bld.append(", ");
			}
			index++;
		}
	}

	/**
	 * Created from customClass on first use and kept for later calls.
	 */
	IMessageProvider provider;
	AbstractComponentMeta meta;
}
