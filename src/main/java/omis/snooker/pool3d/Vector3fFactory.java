/*
 * Hands out pooled Vector3f temporaries from TempFactory's per-thread stack, zeroed by Fetch or
 * set by FetchInit. Each must be given back through Release, in reverse order of fetching.
 */
package omis.snooker.pool3d;

/** Pooled Vector3f temporaries (see TempFactory). */
public class Vector3fFactory extends TempFactory<Vector3f>
{
    Vector3f Create()
    {
        return new Vector3f();
    }

    /** A reserved vector set to (0, 0, 0). */
    public Vector3f Fetch()
    {
        Vector3f v = Next();
        v.clear();
        return v;
    }

    public Vector3f FetchInit(float x, float y, float z)
    {
        Vector3f v = Fetch();
        v.set(x, y, z);
        return v;
    }
}
