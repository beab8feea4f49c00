/*
 * Tests two runtime helpers: SynchronizedLazy, which computes its value once under a lock and then
 * drops its initializer, and ArrayHelpers, which converts arrays to Object[] and builds
 * one-element lists. The lazy tests read the initializer and lock fields directly, so they depend
 * on those fields being visible within package runtime.
 */
package runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import runtime.collections.ArrayHelpers;

/** The runtime helpers. */
public class RuntimeHelpersTest {

    @Test
    public void theInitializerRunsOnceUnderThreadsAndIsDropped() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // The latch holds all eight tasks until every one is submitted, so their getValue calls
        // race for the first initialization instead of running one after another.
        CountDownLatch start = new CountDownLatch(1);
        // Passing null as the lock makes the lazy guard itself, as the final assertion checks.
        SynchronizedLazy<String> lazy = new SynchronizedLazy<>(() -> {
            runs.incrementAndGet();
            return "value";
        }, null);
        // Before any read, toString gives a fixed message instead of calling the initializer,
        // which the single counted run below confirms.
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        ExecutorService threads = Executors.newFixedThreadPool(8);
        Future<?>[] reads = new Future<?>[8];
        for (int i = 0; i < reads.length; i++) {
            reads[i] = threads.submit(() -> {
                start.await();
                return lazy.getValue();
            });
        }
        start.countDown();
        // Each get waits for its task, so all eight reads have finished before the run count is
        // checked.
        for (Future<?> read : reads) assertEquals("value", read.get());
        threads.shutdown();
        // One run across eight concurrent first reads shows that the initializer is called under
        // the lock.
        assertEquals(1, runs.get());
        // A null initializer after the first read means the lambda and what it captures are
        // released.
        assertNull(lazy.initializer);
        assertTrue(lazy.isInitialized());
        assertEquals("value", lazy.toString());
        assertSame(lazy, lazy.lock);
    }

    @Test
    public void theGivenLockGuardsTheInitializer() throws Exception {
        Object lock = new Object();
        // Thread.holdsLock returns true only if getValue calls the initializer while holding this
        // exact monitor, so the returned value itself proves which lock is used.
        SynchronizedLazy<Boolean> lazy = new SynchronizedLazy<>(() -> Thread.holdsLock(lock), lock);
        assertSame(lock, lazy.lock);
        assertTrue(lazy.getValue());
    }

    @Test
    public void copyToArrayOfAnyKeepsAnExactObjectArrayOnlyUnderVarargs() {
        Object[] objects = {"a", 1};
        // With the varargs flag set, an array whose class is exactly Object[] comes back as the
        // same instance; without the flag, an equal new copy is made.
        assertSame(objects, ArrayHelpers.copyToArrayOfAny(objects, true));
        Object[] copy = ArrayHelpers.copyToArrayOfAny(objects, false);
        assertNotSame(objects, copy);
        assertArrayEquals(objects, copy);

        // A String[] is an Object[] only by subtyping, so even under varargs it is copied into a
        // true Object[], which can then hold non-String elements without ArrayStoreException.
        String[] strings = {"a", "b"};
        Object[] widened = ArrayHelpers.copyToArrayOfAny(strings, true);
        assertNotSame(strings, widened);
        assertEquals(Object[].class, widened.getClass());
        assertArrayEquals(strings, widened);
    }

    @Test
    public void listOfGivesOneElementThatCannotChange() {
        List<String> list = ArrayHelpers.listOf("only");
        assertEquals(List.of("only"), list);
        // Both add and set throw, so the list is fixed in size and in content.
        assertThrows(UnsupportedOperationException.class, () -> list.add("more"));
        assertThrows(UnsupportedOperationException.class, () -> list.set(0, "other"));
    }
}
