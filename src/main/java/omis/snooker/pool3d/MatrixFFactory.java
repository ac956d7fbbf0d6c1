/*
 * Plugs MatrixF into the TempFactory pool. Create makes a new identity MatrixF when the pool needs
 * one, and Fetch hands out the next pooled matrix through Next.
 */
package omis.snooker.pool3d;

/** Pooled MatrixF temporaries (see TempFactory). Contents are left as they were. */
public class MatrixFFactory extends TempFactory<MatrixF>
{
    MatrixF Create()
    {
        return new MatrixF();
    }

    public MatrixF Fetch()
    {
        return Next();
    }
}
