package omis.snooker.pool3d;

import java.util.ArrayList;

/** Pooled Vector3f temporaries, a stack like Vector2fFactory. */
public class Vector3fFactory
{
    private final ArrayList<Vector3f> pool = new ArrayList<Vector3f>();
    private int top = 0;

    /** A reserved vector set to (0, 0, 0). */
    public Vector3f Fetch()
    {
        if (top == pool.size())
            pool.add(new Vector3f());
        Vector3f v = pool.get(top++);
        v.clear();
        return v;
    }

    public Vector3f FetchInit(float x, float y, float z)
    {
        Vector3f v = Fetch();
        v.set(x, y, z);
        return v;
    }

    public void Release(int n)
    {
        top = Math.max(0, top - n);
    }
}
