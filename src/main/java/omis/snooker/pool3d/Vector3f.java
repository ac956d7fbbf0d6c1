/*
 * Holds a mutable 3D vector whose operations route through set. The in-place forms are the
 * out-parameter forms called with out = this. Argument order is the reverse of Vector2f's, with
 * the output vector first.
 */
package omis.snooker.pool3d;

/**
 * 3D vector, y up. Methods that take an output vector put it first and compute
 * out = this (op) argument.
 */
public class Vector3f
{
    public float x, y, z;

    public Vector3f()
    {
    }

    public Vector3f(float x, float y, float z)
    {
        set(x, y, z);
    }

    public void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void clear()
    {
        x = y = z = 0;
    }

    public void CopyOf(Vector3f src)
    {
        set(src.x, src.y, src.z);
    }

    public float Length()
    {
        return (float) Math.sqrt(Length2());
    }

    public float Length2()
    {
        return x * x + y * y + z * z;
    }

    public float Dot(Vector3f o)
    {
        return x * o.x + y * o.y + z * o.z;
    }

    public Vector3f sub(Vector3f o)
    {
        // This form allocates a new vector each call; sub(out, o) avoids that.
        return sub(new Vector3f(), o);
    }

    public Vector3f sub(Vector3f out, Vector3f o)
    {
        // All three differences are evaluated as arguments before set runs, so out may be this or
        // o.
        out.set(x - o.x, y - o.y, z - o.z);
        return out;
    }

    public Vector3f subInPlace(Vector3f o)
    {
        return sub(this, o);
    }

    public Vector3f addInPlace(Vector3f o)
    {
        set(x + o.x, y + o.y, z + o.z);
        return this;
    }

    public Vector3f mulInPlace(float s)
    {
        return mul(this, s);
    }

    public Vector3f mul(Vector3f out, float s)
    {
        out.set(x * s, y * s, z * s);
        return out;
    }

    public Vector3f Cross(Vector3f o)
    {
        return Cross(new Vector3f(), o);
    }

    /** Right-handed cross product; out may be this or o. */
    public Vector3f Cross(Vector3f out, Vector3f o)
    {
        // For example, (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1).
        out.set(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
        return out;
    }

    public Vector3f Normalize()
    {
        // Same as NormalizeInPlace: this vector changes.
        return NormalizeInPlace();
    }

    public Vector3f NormalizeInPlace()
    {
        // It multiplies by the reciprocal length, one division in place of three. A zero vector
        // gives infinity times 0, so all components become NaN.
        return mulInPlace(1 / Length());
    }
}
