/*
 * Snapshots a file's path, last-modified time and size so two snapshots can be compared; a null
 * stamp from generation makes the stamp policy report the value as stale.
 */
package org.mule.tooling.utils.value.caching;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

class FileStamp  {

	private String path;
	private FileTime timestamp;
	private long size;

	public FileStamp(final Path path, final FileTime timestamp, final long size) {
		this.path = path.toString();
		this.timestamp = timestamp;
		this.size = size;
	}

	/**
	 * All three parts must match, so a rewrite that keeps the size but changes the time counts as
	 * a change.
	 */
	public static boolean similar(FileStamp thisStamp, FileStamp other) {
		if (thisStamp.size == other.size && thisStamp.timestamp.compareTo(other.timestamp) == 0
				&& thisStamp.path.equals(other.path))
			return true;
		else {
			return false;
		}
	}

	static FileStamp generateStamp(final File path) {
		// A missing file yields no stamp
		if (path == null) {
			return null;
		}
		return generateStamp(path.toPath());
	}

	static FileStamp generateStamp(final Path path) {
		FileTime timestamp;
		try {
			timestamp = Files.getLastModifiedTime(path);
			return new FileStamp(path, timestamp, Files.size(path));
		} catch (IOException e) {
			// Any IOException while reading time or size, such as for a missing file, yields null
			// instead of propagating.
			return null;
		}
	}

	@Override
	public String toString() {
		return path + " - size: " + size + " - timestamp: " + timestamp;
	}

}
