/*
 * Flags a click as repeated when it comes within a time window of the previous call; the window
 * defaults to 500 ms, and a non-positive constructor value keeps that default.
 */
package com.renvenia.clicktoread.utils;

public class AvoidRepeatClickUtils
{
    private long mTimeInterval = 500;
    private long lastClickTime = 0;
    
    public AvoidRepeatClickUtils(int timeInterval)
    {
        if(timeInterval > 0)
        {
            mTimeInterval = timeInterval;
        }
    }

    public boolean isDoubleClick()
    {
        long currentTime = System.currentTimeMillis();
        boolean isInInterval = currentTime - lastClickTime <= mTimeInterval;
        // Updated even for a flagged click, so each click is measured against the one just before
        // it.
        lastClickTime = currentTime;
        return isInInterval;
    }
}
