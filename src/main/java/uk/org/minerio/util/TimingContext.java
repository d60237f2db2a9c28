package uk.org.minerio.util;

/**
 * Used by a AV to target for speed control.
 * Also used to keep internal time.
 * 
 */
public final class TimingContext
{	
	private static final int NUMBER_SLEEP_TESTS = 10;
	private static final long MILLIS_TO_NANOS = 1000000;
	private static long SHORTEST_SLEEP_TIME = 0;
	private long _realStartTime;
	private long _dataStartTime;
	private int _speedMultiplier;

	/**
	 * Averages the real length of Thread.sleep(1) over ten runs, truncated to whole milliseconds:
	 * a total of 11,000,000 ns gives 1 ms. If interrupted, the value stays 0.
	 */
	static
	{
		long total = 0;
		
		try
		{		
			for (int i = 0; i < NUMBER_SLEEP_TESTS; ++i)
			{
				long start = System.nanoTime();
				Thread.sleep(1);
				total += (System.nanoTime() - start);
			}

			SHORTEST_SLEEP_TIME = total / NUMBER_SLEEP_TESTS / MILLIS_TO_NANOS;
		}
		catch (InterruptedException ex)
		{
			System.err.println("Unable to calculate SHORTEST_SLEEP_TIME");
			ex.printStackTrace();
		}
	}
	
	public static long getShortestSleepTime()
	{
		return SHORTEST_SLEEP_TIME;
	}
	
	public void setRealStartTime()
	{
		this._realStartTime = System.nanoTime();
	}
	
	public long getRealElapsedTime()
	{
		// Milliseconds since setRealStartTime, truncated by integer division.
		return (System.nanoTime() - this._realStartTime) / MILLIS_TO_NANOS;
	}

	public void setDataStartTime(long time)
	{
		this._dataStartTime = time;
	}
	
	public long getDataStartTime()
	{
		return this._dataStartTime;
	}

	public long getDataElapsedTimeTo(long currentDataTime)
	{
		/*
		 * The result is a delta, not a time.
		 */
		return Math.abs(currentDataTime - this._dataStartTime);
	}
	
	public long getTargetElapsedTime()
	{
		long targetElapsedTime = getRealElapsedTime();
		
		// Speeds 0 and 1 both leave real time unchanged. With 900 ms elapsed, -3 gives 300 and 2
		// gives 1800; division truncates.
		int speed = this._speedMultiplier;
		if (speed < 0)
		{
			/* 
			 * At a speed of -3 times we want to do it at 1/3 of the speed, 
			 * so divide by 3. Remember that time can have milliseconds. 
			 */
			targetElapsedTime /= Math.abs(speed);
		}
		else if (speed > 1)
		{
			/* 
			 * If the user has set the speed bigger then the target elapsed 
			 * time should go up and the client should thus skip frames
			 */
			targetElapsedTime *= speed;
		}
		
		return targetElapsedTime;
	}
	
	public int getSpeedMultiplier()
	{
		return this._speedMultiplier;
	}
	
	public void setSpeedMultiplier(int multiplier)
	{
		this._speedMultiplier = multiplier;
	}
}
