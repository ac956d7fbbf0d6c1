/*
 * Gives each flat piece a fixed radius, a colour cell and one of two shared cylinder meshes built
 * once when the class loads. Coin.Draw scales the unit mesh by GetRadius, and since GetVBOInfo
 * gives null it always draws from the mesh's own index buffer.
 */
package omis.snooker.pool3d;

/**
 * A flat piece of the carrom and crokinole boards (coin, striker, disc or peg): a low cylinder
 * standing on the board, of plain colour (the board picks the colour cell of its texture).
 */
class CarromCoin extends Coin
{
    /** Unit-radius cylinders: a coin is 0.4 of its radius high, a peg 3 radii. */
    static final Mesh discMesh = Cylinder(0.4f), pegMesh = Cylinder(3);

    final float radius;
    final Mesh mesh;
    /** Colour cell of the coin texture. */
    int cell;

    CarromCoin(float radius, int cell, Mesh mesh)
    {
        super(null);
        this.radius = radius;
        this.cell = cell;
        this.mesh = mesh;
        // The cylinder's base lies at y = 0, so with no centre offset Render stands the piece with
        // its base on curBaseY.
        centerOffset = 0;
    }

    @Override
    float GetRadius()
    {
        return radius;
    }

    @Override
    Mesh GetMesh()
    {
        return mesh;
    }

    @Override
    VBOInfo GetVBOInfo()
    {
        return null;
    }

    /** Side and top of a cylinder of radius 1 and height h standing on y = 0. */
    static Mesh Cylinder(float h)
    {
        MeshBuilder b = new MeshBuilder();
        // Sixteen sides; top is the centre of the lid, shared by every lid triangle and given
        // texture coordinates 0.5, 0.5.
        int n = 16, top = b.vert(0, h, 0, 0.5f, 0.5f);
        for (int i = 0; i < n; i++)
        {
            // For the last side a1 is 2π, which lands on the first side's start and closes the
            // ring.
            double a0 = 2 * Math.PI * i / n, a1 = 2 * Math.PI * (i + 1) / n;
            float x0 = (float) Math.cos(a0), z0 = (float) Math.sin(a0);
            float x1 = (float) Math.cos(a1), z1 = (float) Math.sin(a1);
            b.wall(x0, z0, x1, z1, 0, h, x0 + x1, z0 + z1, 0, 1, 0, 1);
            b.tri(top, b.vert(x0, h, z0, 0, 0), b.vert(x1, h, z1, 0, 0), 0, 1, 0);
        }
        return b.build();
    }
}
