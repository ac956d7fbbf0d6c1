/*
 * Pairs a command type with one optional payload object, such as the copied MotionEvent of a
 * touch. The one-argument constructor leaves the payload null.
 */
package omis.snooker.pool3d;

/** A command queued for the renderer's GL thread, with an optional payload. */
public class UserCommand
{
    public UserCommandType type;
    public Object param1;

    public UserCommand(UserCommandType type)
    {
        this(type, null);
    }

    public UserCommand(UserCommandType type, Object param1)
    {
        this.type = type;
        this.param1 = param1;
    }
}
