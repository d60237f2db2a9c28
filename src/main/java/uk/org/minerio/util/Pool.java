/*
 * Hands out reusable objects made by a factory, capping how many exist. The allocated map, keyed
 * by identity, flags each object as in use or free; allocate reuses the first free one before
 * creating another, and deallocate marks an object free again.
 */
package uk.org.minerio.util;

import fj.P1;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public final class Pool<T>
{

	private final P1<T> factory;
	private final int limit;

	private final Map<T, Boolean> allocated = Collections.synchronizedMap(new IdentityHashMap<T, Boolean>()
	{
		@Override
		public Boolean put(final T t, final Boolean b)
		{
		  // Adding a new object beyond limit throws NullPointerException; updating an existing key
		  // is always allowed.
		  if (size() >= limit && !containsKey(t))
		  {
				throw null;
			}
		  return super.put(t, b);
		}
	});

	public Pool(final P1<T> factory, final int limit)
	{
		this.factory = factory;
		this.limit = limit;
	}

	public synchronized T allocate()
	{
	  for (Map.Entry<T, Boolean> entry : allocated.entrySet())
		{
			if(!entry.getValue())
			{
				entry.setValue(true);
				return entry.getKey();
			}
		}
		T t = factory._1();
		allocated.put(t, true);
		return t;
	}

	public synchronized void deallocate(T t)
	{
		// t must have come from allocate; a second deallocate throws.
		if(!allocated.get(t))
		{
			throw new IllegalStateException("Trying to deallocate " + t + ", which seems to have already been deallocated.");
		}
		allocated.put(t, false);
	}
}
