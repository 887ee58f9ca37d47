/*
 * Jar file that keeps serving its entry list and entry bytes after it has been closed. The entry
 * enumeration is created once and replayed from a list of the entries already read. Each entry's
 * bytes are read fully once and then served from memory. After close, any data not yet cached
 * comes from a second CachingJarFile opened lazily on the same file, which close in turn releases.
 */
package org.mule.tooling.core.runtime.sources.internal;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

public class CachingJarFile extends JarFile {

	private CachingEnumeration cachedEnumeration;
	private File file;
	/**
	 * Set by close; from then on, reads go to the post-mortem file instead of the closed
	 * superclass.
	 */
	private boolean sourceClosed;

	/**
	 * Single shared cursor over the jar entries. It records each entry it hands out, so later
	 * passes replay the list without touching the archive.
	 */
	private class CachingEnumeration implements Enumeration<JarEntry>, Closeable {
		private Enumeration<JarEntry> source;
		/**
		 * Set by close; it makes getSource reopen the entries through the outer file's post-mortem
		 * copy.
		 */
		private boolean sourceClosed;
		private List<JarEntry> cachedElements = new ArrayList<>();
		private int currentIndex = 0;
		/**
		 * Latched true only after close, once the reopened source reports no more entries; reset
		 * clears it.
		 */
		private boolean depleted;

		public CachingEnumeration(Enumeration<JarEntry> sourceEntries) {
			this.source = sourceEntries;
		}

		/**
		 * Rewinds to the first cached entry while keeping the cached elements.
		 */
		public void reset() {
			currentIndex = 0;
			depleted = false;
		}

		@Override
		public boolean hasMoreElements() {
			if (depleted) {
				return false;
			}

			if (currentIndex < cachedElements.size()) {
				return true;
			}

			// After close, this path reopens the source through getSource and records depletion,
			// so later calls answer without touching it.
			if (sourceClosed) {
				boolean hasMoreElements = getSource().hasMoreElements();
				depleted = !hasMoreElements;
				return hasMoreElements;
			}

			return getSource().hasMoreElements();
		}

		@Override
		public void close() {
			// Dropping the source here lets getSource open a fresh enumeration later.
			sourceClosed = true;
			source = null;
			reset();
		}

		private Enumeration<JarEntry> getSource() {
			// Lazily replaces a closed source with the post-mortem file's entries.
			if (source == null && sourceClosed) {
				source = getPostMortemFile().getSourceEntries();
			}
			return source;
		}

		@Override
		public JarEntry nextElement() {
			JarEntry element;
			if (currentIndex < cachedElements.size()) {
				element = cachedElements.get(currentIndex++);
			} else {
				// Reads the field directly, so after close it depends on an earlier
				// hasMoreElements call having restored the source.
				element = source.nextElement();
				cachedElements.add(element);
				currentIndex++;
			}
			return element;
		}
	}

	/**
	 * Entry bytes keyed by entry name, held for the life of this object, including after close.
	 */
	private Map<String, byte[]> contentsCache = new HashMap<>();
	/**
	 * Second handle on the same file, opened on demand once this one is closed.
	 */
	private CachingJarFile postMortemFile;

	public CachingJarFile(File file) throws IOException {
		super(file);
		this.file = file;
	}

	@Override
	public Enumeration<JarEntry> entries() {
		// Every caller shares one cursor: a second call rewinds the same enumeration, moving the
		// position for anyone still iterating.
		if (cachedEnumeration == null) {
			cachedEnumeration = new CachingEnumeration(getSourceEntries());
		} else {
			cachedEnumeration.reset();
		}
		return cachedEnumeration;
	}

	private Enumeration<JarEntry> getSourceEntries() {
		Enumeration<JarEntry> entries;
		if (!sourceClosed) {
			entries = super.entries();
		} else {
			entries = getPostMortemFile().entries();
		}
		return entries;
	}

	@Override
	public synchronized InputStream getInputStream(ZipEntry entry) throws IOException {
		String entryName = entry.getName();		
		// The first read of an entry loads all of its bytes into memory and closes the underlying
		// stream. Each later call gets a fresh ByteArrayInputStream over the same cached array,
		// and the synchronized method keeps the check and the put together.
		if (!contentsCache.containsKey(entryName)) {
			try (InputStream inputStream = doGetEntryContents(entry)) {

				byte[] byteArray = IOUtils.toByteArray(inputStream);
				contentsCache.put(entryName, byteArray);
			}
		}
		return new ByteArrayInputStream(contentsCache.get(entryName));
	}

	private InputStream doGetEntryContents(ZipEntry entry) throws IOException {
		InputStream inputStream;
		if (!sourceClosed) {
			inputStream = super.getInputStream(entry);
		} else {
			inputStream = getPostMortemFile().getInputStream(entry);
		}
		return inputStream;
	}

	/**
	 * Opens the file again. An IOException here escapes as an unchecked RuntimeException, since
	 * callers such as getSource cannot throw checked exceptions.
	 */
	private CachingJarFile getPostMortemFile() {
		if (postMortemFile == null) {
			try {
				postMortemFile = new CachingJarFile(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return postMortemFile;
	}

	@Override
	public void close() throws IOException {
		sourceClosed = true;
		// Closing the enumeration and the post-mortem file and clearing the reference means a
		// later read opens a fresh post-mortem copy. The content cache survives, so entries
		// already read need no reopening.
		IOUtils.closeQuietly(cachedEnumeration);
		IOUtils.closeQuietly(postMortemFile);
		this.postMortemFile = null;
		super.close();
	}

}
