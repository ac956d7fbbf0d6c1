/*
 * Hands out float[4] temporaries from TempFactory's pool; Fetch zeroes each one because a pooled
 * array still holds what its last user left, and FetchInit then fills in four values.
 */
package omis.snooker.pool3d;

import java.util.Arrays;

/** Pooled float[4] temporaries (see TempFactory). */
public class Float4Factory extends TempFactory<float[]>
{
    float[] Create()
    {
        return new float[4];
    }

    /** A reserved zeroed float[4]. */
    public float[] Fetch()
    {
        float[] f = Next();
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
}
