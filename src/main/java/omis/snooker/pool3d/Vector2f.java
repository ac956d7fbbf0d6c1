/*
 * Holds a mutable 2D vector with arithmetic in three styles: returning a new vector, writing into
 * an out vector, or changing this vector. Each out-vector method reads a component before it
 * overwrites it, or keeps the new value in a temporary, so out may be this or the argument.
 */
package omis.snooker.pool3d;

/**
 * 2D vector in the table plane: x is 3D x and y is 3D z. Methods that take an output vector put
 * it last and compute out = this (op) argument. sub, add, mul, div, UnitVector and UnitNormal
 * without an output return a new vector and leave this unchanged; the *InPlace methods,
 * Normalize and Rotate2DInPlace change this and return it.
 */
public class Vector2f
{
    public float x, y;

    public Vector2f()
    {
    }

    public Vector2f(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public Vector2f(Vector2f src)
    {
        this(src.x, src.y);
    }

    public Vector2f Clone()
    {
        return new Vector2f(x, y);
    }

    public void CopyOf(Vector2f src)
    {
        x = src.x;
        y = src.y;
    }

    public void Clear()
    {
        x = y = 0;
    }

    public float Length()
    {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * The squared length skips the square root, for comparing distances.
     */
    public float Length2()
    {
        return x * x + y * y;
    }

    public float Dot(Vector2f o)
    {
        return x * o.x + y * o.y;
    }

    /**
     * The y component of (x,0,y) x (o.x,0,o.y), since the table's y is 3D z. It is positive when o
     * lies clockwise of this in the (x, y) plane.
     */
    public float Cross(Vector2f o)
    {
        // For example, this = (1, 0) and o = (0, 1) give 0 * 0 - 1 * 1 = -1, since (0, 1) lies
        // counter-clockwise of (1, 0).
        return y * o.x - x * o.y;
    }

    public Vector2f add(Vector2f o)
    {
        return new Vector2f(x + o.x, y + o.y);
    }

    public Vector2f add(Vector2f o, Vector2f out)
    {
        out.x = x + o.x;
        out.y = y + o.y;
        return out;
    }

    public Vector2f sub(Vector2f o)
    {
        return new Vector2f(x - o.x, y - o.y);
    }

    public Vector2f sub(Vector2f o, Vector2f out)
    {
        out.x = x - o.x;
        out.y = y - o.y;
        return out;
    }

    public Vector2f mul(float s)
    {
        return new Vector2f(x * s, y * s);
    }

    public Vector2f mul(float s, Vector2f out)
    {
        out.x = x * s;
        out.y = y * s;
        return out;
    }

    /**
     * Dividing by 0 gives infinite or NaN components, as divInPlace does.
     */
    public Vector2f div(float s)
    {
        return new Vector2f(x / s, y / s);
    }

    public Vector2f addInPlace(Vector2f o)
    {
        x += o.x;
        y += o.y;
        return this;
    }

    public Vector2f subInPlace(Vector2f o)
    {
        x -= o.x;
        y -= o.y;
        return this;
    }

    public Vector2f mulInPlace(float s)
    {
        x *= s;
        y *= s;
        return this;
    }

    public Vector2f divInPlace(float s)
    {
        x /= s;
        y /= s;
        return this;
    }

    /** Normalises this in place. A zero vector becomes NaN, which callers test for. */
    public Vector2f Normalize()
    {
        // For example, (3, 4) has length 5 and becomes (0.6, 0.8).
        float len = Length();
        x /= len;
        y /= len;
        return this;
    }

    public Vector2f UnitVector()
    {
        return UnitVector(new Vector2f());
    }

    public Vector2f UnitVector(Vector2f out)
    {
        // This divides as Normalize does but into out, so this is unchanged unless out is this. A
        // zero vector again gives NaN.
        float len = Length();
        out.x = x / len;
        out.y = y / len;
        return out;
    }

    /** Unit left (counter-clockwise) perpendicular (-y, x)/|v|: into the table for its walls. */
    public Vector2f UnitNormal()
    {
        return UnitNormal(new Vector2f());
    }

    public Vector2f UnitNormal(Vector2f out)
    {
        float len = Length();
        // nx holds the new x so that out may be this, because out.y must read the old x before
        // out.x is overwritten. For example, (0, 2) gives (-1, 0).
        float nx = -y / len;
        out.y = x / len;
        out.x = nx;
        return out;
    }

    /** Counter-clockwise rotation by rad radians. */
    public Vector2f Rotate2DInPlace(float rad)
    {
        float c = (float) Math.cos(rad), s = (float) Math.sin(rad);
        // nx holds the new x so that y is computed from the old x. For example, (1, 0) rotated by
        // π/2 gives about (0, 1).
        float nx = x * c - y * s;
        y = x * s + y * c;
        x = nx;
        return this;
    }

    public Vector2f Translate2DInPlace(float dx, float dy)
    {
        x += dx;
        y += dy;
        return this;
    }

    /** Shortens this by amount, given its current length curLen; it stops at zero length. */
    public void Shrink(float amount, float curLen)
    {
        // For example, curLen 5 and amount 2 give a factor of 0.6, so (3, 4) becomes (1.8, 2.4),
        // of length 3. An amount of 5 or more gives (0, 0). curLen is not checked against
        // Length(), and curLen 0 never divides, because 0 > amount fails for any amount of 0 or
        // more.
        float f = (curLen > amount) ? (curLen - amount) / curLen : 0;
        x *= f;
        y *= f;
    }
}
