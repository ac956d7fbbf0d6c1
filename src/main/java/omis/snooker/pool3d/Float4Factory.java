package omis.snooker.pool3d;

import java.util.ArrayList;
import java.util.Arrays;

/** Pooled float[4] temporaries, a stack like Vector2fFactory. */
public class Float4Factory
{
    private final ArrayList<float[]> pool = new ArrayList<float[]>();
    private int top = 0;

    /** A reserved zeroed float[4]. */
    public float[] Fetch()
    {
        if (top == pool.size())
            pool.add(new float[4]);
        float[] f = pool.get(top++);
        Arrays.fill(f, 0);
        return f;
    }

    public float[] FetchInit(float a, float b, float c, float d)
    {
        float[] f = Fetch();
        f[0] = a;
        f[1] = b;
        f[2] = c;
        f[3] = d;
        return f;
    }

    public void Release(int n)
    {
        top = Math.max(0, top - n);
    }
}
