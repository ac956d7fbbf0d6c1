/*
 * Hands out pooled Vector2f temporaries from TempFactory's per-thread stack, zeroed by Fetch or
 * set by FetchInit. Each must be given back through Release, in reverse order of fetching.
 */
package omis.snooker.pool3d;

/** Pooled Vector2f temporaries (see TempFactory). */
public class Vector2fFactory extends TempFactory<Vector2f>
{
    Vector2f Create()
    {
        return new Vector2f();
    }

    /** A reserved vector set to (0, 0). */
    public Vector2f Fetch()
    {
        Vector2f v = Next();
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
}
