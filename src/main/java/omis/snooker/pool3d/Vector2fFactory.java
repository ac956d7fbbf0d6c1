package omis.snooker.pool3d;

import java.util.ArrayList;

/**
 * Pooled temporaries, handed out and returned as a stack: Release(n) returns the last n fetched.
 * The pool grows on demand. Not thread-safe: one factory per thread of use.
 */
public class Vector2fFactory
{
    private final ArrayList<Vector2f> pool = new ArrayList<Vector2f>();
    private int top = 0;

    /** A reserved vector set to (0, 0). */
    public Vector2f Fetch()
    {
        if (top == pool.size())
            pool.add(new Vector2f());
        Vector2f v = pool.get(top++);
        v.Clear();
        return v;
    }

    public Vector2f FetchInit(float x, float y)
    {
        Vector2f v = Fetch();
        v.x = x;
        v.y = y;
        return v;
    }

    public void Release(int n)
    {
        top = Math.max(0, top - n);
    }
}
