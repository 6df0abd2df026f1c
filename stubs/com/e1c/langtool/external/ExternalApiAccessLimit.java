/*
 * Stand-in for the host's limits on calls to an external API: the translation tool that loads this
 * plug-in hands it in, and it can't be had here. Only the members the plug-in calls; the waiting
 * is real.
 */
package com.e1c.langtool.external;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the calls to an external API, and the symbols sent to it, within their limits per period.
 * A caller over a limit waits until the period has room. Safe for use from several threads.
 */
public class ExternalApiAccessLimit
{
    private final Window accesses;
    private final Window symbols;

    /**
     * Creates the limits.
     *
     * @param accessPeriod the period in which calls are counted
     * @param accessLimit the calls allowed in one access period
     * @param symbolPeriod the period in which symbols are counted
     * @param symbolLimit the symbols allowed in one symbol period
     */
    public ExternalApiAccessLimit(Duration accessPeriod, int accessLimit, Duration symbolPeriod, int symbolLimit)
    {
        accesses = new Window(accessPeriod, accessLimit);
        symbols = new Window(symbolPeriod, symbolLimit);
    }

    /**
     * Waits until fewer calls than the limit were counted in the last access period, then counts
     * this one.
     */
    public void checkOrWaitAccessApiLimits()
    {
        accesses.charge(1);
    }

    /**
     * Waits until the given symbols fit the limit of the last symbol period, then charges them. A
     * charge larger than the whole limit waits for an empty period.
     *
     * @param count the number of symbols
     */
    public void checkOrWaitSymbolLimits(int count)
    {
        symbols.charge(count);
    }

    /**
     * A sliding period with the charges made in it.
     */
    private static final class Window
    {
        private final long periodNanos;
        private final int limit;
        /** Each element is {time in nanoseconds, amount}, the oldest first. */
        private final Deque<long[]> charges = new ArrayDeque<>();
        private long total;

        Window(Duration period, int limit)
        {
            this.periodNanos = period.toNanos();
            this.limit = limit;
        }

        synchronized void charge(int amount)
        {
            while (true)
            {
                long now = System.nanoTime();
                while (!charges.isEmpty() && now - charges.peekFirst()[0] >= periodNanos)
                {
                    total -= charges.pollFirst()[1];
                }
                if (charges.isEmpty() || total + amount <= limit)
                {
                    charges.addLast(new long[] { now, amount });
                    total += amount;
                    return;
                }
                try
                {
                    TimeUnit.NANOSECONDS.timedWait(this, periodNanos - (now - charges.peekFirst()[0]));
                }
                catch (InterruptedException e)
                {
                    // The caller goes on at once and keeps the interrupt for its next blocking call.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
