/*
 * Lends reusable objects from a per-thread stack so that repeated work need not allocate. Next
 * hands out the item at top and advances it, creating a new item only when all are lent. Release
 * moves top back, so callers must release in reverse order of fetching. An item keeps whatever its
 * last user left in it.
 */
package omis.snooker.pool3d;

import java.util.ArrayList;

/**
 * Pooled temporaries, handed out and returned as a stack: Release(n) returns the last n fetched.
 * The pool grows on demand. Each thread has a pool of its own, so the computer's stroke can be
 * planned while the GL thread draws.
 */
abstract class TempFactory<T>
{
    private static class Pool<T>
    {
        final ArrayList<T> items = new ArrayList<T>();
        /**
         * Items below top are lent out, and items at or above it are free for reuse.
         */
        int top = 0;
    }

    private final ThreadLocal<Pool<T>> pools = ThreadLocal.withInitial(Pool::new);

    abstract T Create();

    /** The next temporary, as it was left. */
    T Next()
    {
        Pool<T> pool = pools.get();
        if (pool.top == pool.items.size())
            pool.items.add(Create());
        return pool.items.get(pool.top++);
    }

    public void Release(int n)
    {
        Pool<T> pool = pools.get();
        // Releasing more than is lent stops at 0.
        pool.top = Math.max(0, pool.top - n);
    }
}
