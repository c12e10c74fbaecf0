/*
 * A static helper only; the private constructor keeps it from being instantiated.
 */
package com.mivorio.dev94242.app96775;

/**
 * Formats a play time as minutes and two-digit seconds ("0:00", "1:05"); hours stay in the minutes
 * ("61:01").
 */
final class TimeFormatter
{
    
    
    private TimeFormatter()
    {
    }
    
    
    static String format(int ms)
    {
        // Integer division drops the milliseconds: 3,661,999 ms gives 3661 s, that is 61 min and 1
        // s, shown as "61:01".
        final int totalSeconds = ms / 1000;
        final int seconds = totalSeconds % 60;
        return (totalSeconds / 60) + (seconds < 10 ? ":0" : ":") + seconds;
    }
    
    
}
