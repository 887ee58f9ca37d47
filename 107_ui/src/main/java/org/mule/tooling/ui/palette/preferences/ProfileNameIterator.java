/*
 * Yields an endless run of profile names "New Profile 1", "New Profile 2", and so on; hasNext
 * never reports exhaustion and remove is refused.
 */
package org.mule.tooling.ui.palette.preferences;

import java.text.MessageFormat;
import java.util.Iterator;

class ProfileNameIterator implements Iterator<String> {
		private long current;
		final PalettePreferencePage.ProfileNameGenerator generator;
		
		ProfileNameIterator(PalettePreferencePage.ProfileNameGenerator generator) {
			this.generator = generator;
			this.current = 0l;
		}
		
		@Override
		public boolean hasNext() {
			return true;
		}

		@Override
		public String next() {
			// The counter is incremented before formatting, so the first call gives 1;
			// MessageFormat applies locale grouping, so 1000 may appear as "1,000".
			String name = MessageFormat.format("{0} {1}", "New Profile", ++current);
			return name;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Impossible to remove from dynamic profile name generator");
		}
	}
