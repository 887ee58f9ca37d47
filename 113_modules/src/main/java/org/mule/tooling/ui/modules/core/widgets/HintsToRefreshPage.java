/*
 * An unchangeable bundle describing a request to refresh a property page. It holds the editor that
 * triggered it, a filter deciding by helper id which editors take part, and named hints made of
 * string pairs. A null hints map becomes an empty map, so getHints never returns null.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.util.Collections;
import java.util.Map;

public final class HintsToRefreshPage
{
	private final IFieldEditor source;
	private final IFilter filter;
	private final Map<String, Hint> hints;

	public static class Hint
	{
		private final Map<String, String> pairs;
		
		public Hint(Map<String, String> pairs)
		{
			this.pairs = pairs;
		}
		
		/**
		 * Returns null when the key is absent.
		 */
		public String getValue(String key)
		{
			return pairs.get(key);
		}
		
		@Override
		public String toString()
		{
			return pairs.toString();
		}
	}

	public static interface IFilter
	{
		boolean include(String editorHelperId);
	}

	public static class SelectOnly implements IFilter
	{
		private final String id;
	
		public SelectOnly(String id)
		{
			this.id = id;
		}
	
		public boolean include(String editorHelperId)
		{
			// editorHelperId must not be null, because equals is called on it.
			return editorHelperId.equals(id);
		}
	}
	
	public static class SelectNothing implements IFilter
	{
		public boolean include(String editorHelperId)
		{
			return false;
		}
	}
	
	public HintsToRefreshPage(IFieldEditor source, IFilter filter, Map<String, Hint> hints)
	{
		this.source = source;
		this.filter = filter;
		this.hints = hints == null
			? Collections.<String, Hint>emptyMap()
			: hints;
	}
	
	public IFieldEditor getSource()
	{
		return source;
	}

	public boolean include(String editorHelperId)
	{
		return filter.include(editorHelperId);
	}
	
	public Map<String, Hint> getHints()
	{
		return hints;
	}
}
