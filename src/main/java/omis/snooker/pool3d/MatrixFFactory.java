package omis.snooker.pool3d;

import java.util.ArrayList;

/** Pooled MatrixF temporaries, a stack like Vector2fFactory. Contents are left as they were. */
public class MatrixFFactory
{
    private final ArrayList<MatrixF> pool = new ArrayList<MatrixF>();
    private int top = 0;

    public MatrixF Fetch()
    {
        if (top == pool.size())
            pool.add(new MatrixF());
        return pool.get(top++);
    }

    public void Release(int n)
    {
        top = Math.max(0, top - n);
    }
}
