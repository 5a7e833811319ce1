/*
 * Adds up elapsed time across Start/End pairs in Cost and counts completed pairs in Count.
 */
package com.norlezo.util;

class ProcessingCost
{
	public long Cost  = 0;
	public int  Count = 0;

	private long LastMillis = 0;

	ProcessingCost End(long millis)
	{
		this.Cost += (millis - this.LastMillis);
		++this.Count;

		return this;
	}

	ProcessingCost Start(long millis)
	{
		this.LastMillis = millis;

		return this;
	}
}
