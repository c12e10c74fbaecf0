/*
 * Checks two helpers against Robolectric's main looper: RepeatingTask's scheduling, counted
 * through a shared AtomicInteger, and CharRingBuffer's capacity, wraparound, end checks and
 * lookups. Time advances only through ShadowLooper.idleMainLooper, so each assertion reflects
 * exactly the runs due by that virtual time.
 */
package com.mivorio.dev94242.app96775;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

/** RepeatingTask and CharRingBuffer do what their public members say. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest
{
    @Test
    public void repeatingTaskRunsEveryIntervalUntilStopped()
    {
        AtomicInteger runs = new AtomicInteger();
        RepeatingTask task = new RepeatingTask(runs::incrementAndGet);
        task.intervalMs = 1000;
        task.start();
        // A second start must not schedule a second chain; with two chains the count after 1000 ms
        // would be 2.
        task.start();
        // 999 ms is one short of the interval, so nothing has run; the next 1 ms makes the first
        // run due.
        ShadowLooper.idleMainLooper(999, MILLISECONDS);
        assertEquals(0, runs.get());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(1, runs.get());
        // 2000 more ms gives runs at 2000 and 3000 ms, for 3 in total.
        ShadowLooper.idleMainLooper(2000, MILLISECONDS);
        assertEquals(3, runs.get());
        task.stop();
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertEquals(3, runs.get());
        // A restart after stop waits a full interval again: run 4 comes 1000 ms later.
        task.start();
        ShadowLooper.idleMainLooper(1000, MILLISECONDS);
        assertEquals(4, runs.get());
        task.stop();

        // stopped from inside its own run
        RepeatingTask[] own = new RepeatingTask[1];
        // The array cell lets the lambda reach its own task, which is assigned only after the
        // lambda exists.
        own[0] = new RepeatingTask(() -> {
            runs.incrementAndGet();
            own[0].stop();
        });
        own[0].start();
        // With the default interval, 5000 ms adds only one run because the task stops itself
        // during it.
        ShadowLooper.idleMainLooper(5000, MILLISECONDS);
        assertEquals(5, runs.get());
    }

    @Test
    public void charRingBufferWrapsAtBothEnds()
    {
        CharRingBuffer b = new CharRingBuffer(3);
        // Built with 3 yet reporting 4 free slots, so it holds one char more than the argument,
        // and size tops out at 4.
        assertEquals(4, b.remaining());
        try
        {
            b.removeFirst();
            fail();
        } catch (NoSuchElementException expected)
        {
        }
        // Six adds into four slots drop the oldest two, a and b, leaving cdef.
        for (char c : "abcdef".toCharArray())
            b.add(c);
        assertEquals(4, b.size());
        assertEquals(0, b.remaining());
        assertEquals("cdef", b.toString());
        assertTrue(b.endsWith("ef"));
        assertTrue(b.endsWith("cdef".toCharArray()));
        assertFalse(b.endsWith("cd"));
        // A suffix longer than the buffer's contents never matches.
        assertFalse(b.endsWith("bcdef"));
        assertEquals('c', b.peekFirst());
        assertEquals('f', b.peekLast());
        assertEquals('d', b.charAt(1));
        // An index past the last char returns 0 rather than throwing.
        assertEquals(0, b.charAt(4));
        // addFirst on a full buffer prepends and drops the last char f, giving xcde.
        b.addFirst('x');
        assertEquals("xcde", b.toString());
        assertEquals('x', b.removeFirst());
        assertEquals('c', b.removeFirst());
        assertEquals("de", b.toString());
        b.add('y');
        assertEquals("dey", b.toString());
    }
}
