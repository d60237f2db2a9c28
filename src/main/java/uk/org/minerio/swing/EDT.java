package uk.org.minerio.swing;

import fj.Effect;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Enforces EDT thread rules at runtime.
 *
 * @param <T> The type wrapped.
 */
public class EDT<T>
{
	private T t;

	/**
	 * Wrapped values may only be created on the event dispatch thread. The stack is dumped so the
	 * offending caller shows in the log.
	 */
	private EDT(final T t)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			this.t = t;
		}
		else
		{
			Thread.dumpStack();
			throw new IllegalStateException("EDT violation: check Swing code.");
		}
	}

	public static <T> EDT<T> create(final T t)
	{
		return new EDT<T>(t);
	}

	/**
	 * Like get, but fails without dumping the stack.
	 */
	public void set(final T t)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			this.t = t;
		}
		else
		{
			throw new IllegalStateException();
		}
	}

	public T get()
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			return t;
		}
		else
		{
			Thread.dumpStack();
			throw new IllegalStateException();
		}
	}

	/**
	 * Runs the effect inline on the EDT; from any other thread the caller blocks until the EDT has
	 * run it. Interruption or an exception from the effect surfaces as a RuntimeException.
	 */
	public void onEdt(final Effect<T> effect)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			effect.e(t);
		}
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						effect.e(t);
					}
				});
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Defines a task that must run on the EDT and is allowed to block.
	 *
	 * @param <T> The return type of the runOnEdt method.
	 */
	public static abstract class Task<T>
	{
		/**
		 * The task to be run on the EDT.
		 * @return The result.
		 */
		protected abstract T runOnEdt();

		/**
		 * Wait for the result of running the task on the EDT.  This will happen synchronously on the
		 * EDT or from any other thread via SwingUtilities.invokeAndWait.
		 *
		 * @return The result.
		 * @throws RuntimeException if something went wrong inside the runOnEdt method.
		 */
		public T waitFor()
		{
			// Runs directly here because invokeAndWait cannot be called from the EDT itself.
			if (SwingUtilities.isEventDispatchThread())
			{
				return runOnEdt();
			}
			else
			{
				// The lists act as final holders the Runnable can fill. A runtime exception thrown
				// inside runOnEdt is captured here and rethrown on the calling thread.
				final List<T> result = new ArrayList<T>();
				final List<RuntimeException> exception = new ArrayList<RuntimeException>();
				try
				{
					SwingUtilities.invokeAndWait(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								result.add(runOnEdt());
							}
							catch (RuntimeException e)
							{
								exception.add(e);
							}
						}
					});
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					throw new RuntimeException(e);
				}
				catch (InvocationTargetException e)
				{
					throw new RuntimeException(e.getCause());
				}
				if (exception.isEmpty())
				{
					return result.get(0);
				}
				else
				{
					throw exception.get(0);
				}
			}
		}
	}
}
