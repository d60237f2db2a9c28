/*
 * Keeps the last list of analytics objects set for each viewer position and hands it out when
 * asked.
 */
package uk.org.minerio.swing.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The analytics objects of a viewer, by segment (position).
 */
public final class AnalyticsObjects {

	/**
	 * A concurrent map, so gets and puts from different threads need no lock.
	 */
	private final Map<Integer, List<AnalyticsObject>> bySegment = new ConcurrentHashMap<Integer, List<AnalyticsObject>>();

	public List<AnalyticsObject> getObjectsForSegment(int segment) {
		List<AnalyticsObject> objects = bySegment.get(segment);
		// A position that was never set gives an empty list, never null.
		return objects == null ? Collections.<AnalyticsObject>emptyList() : objects;
	}

	public void setObjectsForSegment(int segment, List<AnalyticsObject> objects) {
		// Stores an unmodifiable copy, so later changes to the caller's list do not show here, and
		// each put replaces the whole list at once.
		bySegment.put(segment, Collections.unmodifiableList(new ArrayList<AnalyticsObject>(objects)));
	}
}
