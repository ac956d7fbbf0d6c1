/*
 * Gives float versions of java.lang.Math functions, each computed in double and cast back to
 * float. It also holds the sine and cosine of 30 and 60 degrees as constants.
 */
package omis.snooker.pool3d;

/** Float maths and angle constants. */
public class Utils
{
    public static final float cos30 = 0.8660254f;
    public static final float sin30 = 0.5f;
    public static final float cos60 = 0.5f;
    public static final float sin60 = 0.8660254f;

    public static float sqrtf(float v)
    {
        return (float) Math.sqrt(v);
    }

    public static float sinf(float rad)
    {
        return (float) Math.sin(rad);
    }

    public static float cosf(float rad)
    {
        return (float) Math.cos(rad);
    }

    public static float tanf(float rad)
    {
        return (float) Math.tan(rad);
    }

    /** Clamped to [-1, 1] first, since callers pass rounded dot products unclamped. */
    public static float acosf(float v)
    {
        // A dot product of 1.0000001 from rounding would make Math.acos return NaN. Clamped, it
        // gives 0.
        return (float) Math.acos(Math.max(-1f, Math.min(1f, v)));
    }

    public static float asinf(float v)
    {
        // Unlike acosf, the argument is not clamped, so values outside [-1, 1] give NaN.
        return (float) Math.asin(v);
    }

    public static float DegToRad(float deg)
    {
        // For example, 90 degrees gives about 1.5707964.
        return deg * (float) Math.PI / 180f;
    }

    public static float RadToDeg(float rad)
    {
        return rad * 180f / (float) Math.PI;
    }
}
