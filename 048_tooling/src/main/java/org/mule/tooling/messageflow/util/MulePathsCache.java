/*
 * Lazily creates one shared cache from flow entities to their paths in a WeakHashMap, so an entry
 * goes once its entity key is no longer strongly reachable.
 */
package org.mule.tooling.messageflow.util;

import java.util.Map;
import java.util.WeakHashMap;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

public class MulePathsCache {

	private static MulePathsCache instance;
	private WeakHashMap<MessageFlowEntity, MulePath> cacheMap;

	private MulePathsCache() {
		cacheMap = new WeakHashMap<MessageFlowEntity, MulePath>();
	}

	public static MulePathsCache getIntance() {
		if (instance == null) {
			instance = new MulePathsCache();
		}
		return instance;
	}

	public MulePath getPathForEntity(MessageFlowEntity entity,
			MuleConfiguration muleConfiguration) {
		MulePath path = cacheMap.get(entity);
		// A null configuration gives null even for a cached entity.
		if (muleConfiguration != null) {
			if (path == null) {
				// On a miss the paths for the whole configuration are stored, so later lookups of
				// its other entities hit the cache.
				Map<MessageFlowEntity, MulePath> pathsMap = MessageFlowUtils
						.findMulePathsForMuleConfiguration(muleConfiguration);
				cacheMap.putAll(pathsMap);
				return cacheMap.get(entity);
			} else {
				return path;
			}
		}
		return null;
	}
}
