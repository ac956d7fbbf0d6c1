package omis.snooker.pool3d;

import java.util.ArrayList;

/**
 * Pooled temporaries, handed out and returned as a stack: Release(n) returns the last n fetched.
 * The pool grows on demand. Not thread-safe: one factory per thread of use.
 */
abstract class TempFactory<T>
{
    private final ArrayList<T> pool = new ArrayList<T>();
    private int top = 0;

    abstract T Create();

    /** The next temporary, as it was left. */
    T Next()
    {
        if (top == pool.size())
            pool.add(Create());
        return pool.get(top++);
    }

    public void Release(int n)
    {
        top = Math.max(0, top - n);
    }
}
