package omis.snooker.pool3d;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

public class PoolRegular8Ball extends GameBoard {


    // Shared meshes
    //----------------------------------------------------------------


    static Mesh tableMesh = null;
    static Mesh cushionMesh = null;
    static Mesh railMesh = null;
    static Mesh cueMesh = null;


    // Pool table objects
    //----------------------------------------------------------------

    // ...holes geometry
    Vector2f pockets[];

    // ...cushion geometry
    Wall walls[];
    int numTotalWalls;
    boolean useRoundedCushions;

    // ...values derived from the geometry above
    Vector2f pointerTiltAxis[];
    float fallOffPocketDist2;
    Vector2f headSpot;
    Vector2f footSpot;
    float tableScale;

    // ...next ball
    int nextBall;

    // ...table state
    int tableOpen;
    boolean breakingShot;

    // ...called shot
    protected int calledPocket;
    protected int calledBall;

    // ...push-out
    protected boolean canCallPushOut;

    // ...option to make the opponent shoot
    protected boolean canForceOpponentToShoot;


    @Override
    public void InitializeWalls() {
        // Only the sharp rectangular table is built here. Other shapes and rounded cushions are
        // handled by their own initializers.
        if(tableShape == GameSelection.PoolTableShapes.Hexagonal) {
            // Hexagonal table
            if(useRoundedCushions) {
                InitializeCurvedHexWalls();
            } else {
                InitializeHexWalls();
            }

        } else if(tableShape == GameSelection.PoolTableShapes.Round) {
            // Round table
            InitializeRoundWalls(useRoundedCushions);

        } else {
            // Rectangular table, stretched by the table scale
            float dx = 0f, dy = 0f;
            if(tableScale != 1.0f) {
                // dx widens each end and dy widens each long side by half as much. Example:
                // tableScale 1.1 gives dx = 20 and dy = 10. A scale of 1 keeps both at 0.
                dx = (tableScale - 1.0f) * 200.0f;
                dy = dx / 2.0f;
            }

            if(!useRoundedCushions) {
                // Cushion segments
                walls[ 0].Pt1=new Vector2f(-  12.3f,+100.0f);
                walls[ 0].Pt2=new Vector2f(-184.934f,+100.0f);
                walls[ 1].Pt1=new Vector2f(-200.0f,  + 84.934f);
                walls[ 1].Pt2=new Vector2f(-200.0f,  - 84.934f);
                walls[ 2].Pt1=new Vector2f(-184.934f,-100.0f);
                walls[ 2].Pt2=new Vector2f(-  12.3f,-100.0f);
                walls[ 3].Pt1=new Vector2f(+  12.3f,-100.0f);
                walls[ 3].Pt2=new Vector2f(+184.934f,-100.0f);
                walls[ 4].Pt1=new Vector2f(+200.0f,  - 84.934f);
                walls[ 4].Pt2=new Vector2f(+200.0f,  + 84.934f);
                walls[ 5].Pt1=new Vector2f(+184.934f,+100.0f);
                walls[ 5].Pt2=new Vector2f(+  12.3f,+100.0f);

                // Pocket corner points
                float cc50_x=  0, cc50_y= 146.244f;
                float cc13_x=206.182f, cc13_y=117.156f;
                float cc25_x=217.006f, cc25_y=106.245f;

                // Walls 6 to 17 join each cushion end to a pocket corner point. Walls 18 to 21
                // close the four corner pockets.
                walls[ 6].Pt1=new Vector2f(cc50_x,cc50_y);
                walls[ 6].Pt2=new Vector2f(walls[ 0].Pt1);
                walls[ 7].Pt1=new Vector2f(walls[ 0].Pt2);
                walls[ 7].Pt2=new Vector2f(-cc13_x,cc13_y);
                walls[ 8].Pt1=new Vector2f(-cc25_x,cc25_y);
                walls[ 8].Pt2=new Vector2f(walls[ 1].Pt1);
                walls[ 9].Pt1=new Vector2f(walls[ 1].Pt2);
                walls[ 9].Pt2=new Vector2f(-cc25_x,-cc25_y);
                walls[10].Pt1=new Vector2f(-cc13_x,-cc13_y);
                walls[10].Pt2=new Vector2f(walls[ 2].Pt1);
                walls[11].Pt1=new Vector2f(walls[ 2].Pt2);
                walls[11].Pt2=new Vector2f(cc50_x,-cc50_y);
                walls[12].Pt1=new Vector2f(cc50_x,-cc50_y);
                walls[12].Pt2=new Vector2f(walls[ 3].Pt1);
                walls[13].Pt1=new Vector2f(walls[ 3].Pt2);
                walls[13].Pt2=new Vector2f( cc13_x,-cc13_y);
                walls[14].Pt1=new Vector2f(cc25_x,-cc25_y);
                walls[14].Pt2=new Vector2f(walls[ 4].Pt1);
                walls[15].Pt1=new Vector2f(walls[ 4].Pt2);
                walls[15].Pt2=new Vector2f( cc25_x, cc25_y);
                walls[16].Pt1=new Vector2f( cc13_x, cc13_y);
                walls[16].Pt2=new Vector2f(walls[ 5].Pt1);
                walls[17].Pt1=new Vector2f(walls[ 5].Pt2);
                walls[17].Pt2=new Vector2f(cc50_x,  cc50_y);

                walls[18].Pt1=new Vector2f(-cc13_x,cc13_y);
                walls[18].Pt2=new Vector2f(-cc25_x,cc25_y);

                walls[19].Pt1=new Vector2f(-cc25_x,-cc25_y);
                walls[19].Pt2=new Vector2f(-cc13_x,-cc13_y);

                walls[20].Pt1=new Vector2f( cc13_x,-cc13_y);
                walls[20].Pt2=new Vector2f( cc25_x,-cc25_y);

                walls[21].Pt1=new Vector2f( cc25_x,cc25_y);
                walls[21].Pt2=new Vector2f( cc13_x,cc13_y);

                // Walls 22 and 23 have zero length and collision pattern 0.
                walls[22].Pt1=new Vector2f();
                walls[22].Pt2=new Vector2f();
                walls[23].Pt1=new Vector2f();
                walls[23].Pt2=new Vector2f();


                // Define collision masks
                walls[ 0].collisionPattern = 0x4C4C;
                walls[ 1].collisionPattern = 0x0505;
                walls[ 2].collisionPattern = 0x1313;
                walls[ 3].collisionPattern = 0x3232;
                walls[ 4].collisionPattern = 0xA0A0;
                walls[ 5].collisionPattern = 0xC8C8;

                walls[ 6].collisionPattern = 0x5F4C;
                walls[ 7].collisionPattern = 0x0E0C;
                walls[ 8].collisionPattern = 0x0704;
                walls[ 9].collisionPattern = 0x010D;
                walls[10].collisionPattern = 0x030B;
                walls[11].collisionPattern = 0x135F;
                walls[12].collisionPattern = 0x32FA;
                walls[13].collisionPattern = 0x3070;
                walls[14].collisionPattern = 0x20E0;
                walls[15].collisionPattern = 0xB080;
                walls[16].collisionPattern = 0xD0C0;
                walls[17].collisionPattern = 0xFAC8;

                walls[18].collisionPattern = 0x0D00;
                walls[19].collisionPattern = 0x0007;
                walls[20].collisionPattern = 0x00B0;
                walls[21].collisionPattern = 0xE000;

                walls[22].collisionPattern = 0;
                walls[23].collisionPattern = 0;


                walls[ 0].collisionPatternPt1 = 0x5D5D;
                walls[ 0].collisionPatternPt2 = 0x0E0C;
                walls[ 1].collisionPatternPt1 = 0x0704;
                walls[ 1].collisionPatternPt2 = 0x010D;
                walls[ 2].collisionPatternPt1 = 0x030B;
                walls[ 2].collisionPatternPt2 = 0x5757;

                walls[ 3].collisionPatternPt1 = 0xBABA;
                walls[ 3].collisionPatternPt2 = 0x3070;

                walls[ 4].collisionPatternPt1 = 0x20E0;
                walls[ 4].collisionPatternPt2 = 0xB080;

                walls[ 5].collisionPatternPt1 = 0xD0C0;
                walls[ 5].collisionPatternPt2 = 0xEAEA;


                // Corner centers at the wall end points, no corner radius
                for (int i = 0; i < 6; i++) {
                    // Corner centres are separate objects from Pt1/Pt2 because the stretch loop
                    // moves the end point and the corner centre one after the other. A shared
                    // object would be shifted twice.
                    walls[i].cornerCenter1 = walls[i].Pt1.Clone();
                    walls[i].cornerCenter2 = walls[i].Pt2.Clone();

                    walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0;
                }
                // Jaw and closing walls have no end-point patterns and no corner radius.
                for (int i = 6; i < numTotalWalls; i++) {
                    walls[i].collisionPatternPt2 = walls[i].collisionPatternPt1 = 0;

                    // For walls 6 and up both corner centres are one shared object at the origin.
                    // The stretch loop leaves it in place only because x = 0 and y = 0 match no
                    // branch; any other value would be shifted twice through the shared reference.
                    walls[i].cornerCenter2 = walls[i].cornerCenter1 = new Vector2f();
                    walls[i].cornerRadius2 = walls[i].cornerRadius1 = 0;
                }

                // Stretch walls for larger tables
                for (int i = 0; i < numTotalWalls; i++) {
                    if (walls[i].Pt1.x < -100) walls[i].Pt1.x -= dx;
                    else if (walls[i].Pt1.x > +100) walls[i].Pt1.x += dx;

                    if (walls[i].Pt1.y < 0) walls[i].Pt1.y -= dy;
                    else walls[i].Pt1.y += dy;

                    if (walls[i].cornerCenter1.x < -100) walls[i].cornerCenter1.x -= dx;
                    else if (walls[i].cornerCenter1.x > +100) walls[i].cornerCenter1.x += dx;

                    if (walls[i].cornerCenter1.y < 0) walls[i].cornerCenter1.y -= dy;
                    else if (walls[i].cornerCenter1.y > 0) walls[i].cornerCenter1.y += dy;

                    if (walls[i].Pt2.x < -100) walls[i].Pt2.x -= dx;
                    else if (walls[i].Pt2.x > +100) walls[i].Pt2.x += dx;

                    if (walls[i].Pt2.y < 0) walls[i].Pt2.y -= dy;
                    else walls[i].Pt2.y += dy;

                    if (walls[i].cornerCenter2.x < -100) walls[i].cornerCenter2.x -= dx;
                    else if (walls[i].cornerCenter2.x > +100) walls[i].cornerCenter2.x += dx;

                    if (walls[i].cornerCenter2.y < 0) walls[i].cornerCenter2.y -= dy;
                    else if (walls[i].cornerCenter2.y > 0) walls[i].cornerCenter2.y += dy;
                }

                float newpockey = 112.7f;
                pockets[ 0] = new Vector2f(    0,+ newpockey);
                pockets[ 1] = new Vector2f(-206.5f, 106.5f);
                pockets[ 2] = new Vector2f(-206.5f,-106.5f);
                pockets[ 3] = new Vector2f(    0,- newpockey);
                pockets[ 4] = new Vector2f(+206.5f,-106.5f);
                pockets[ 5] = new Vector2f(+206.5f, 106.5f);


                // Pockets are stretched by the same rule as the walls before their tilt axes are
                // taken, so the axes match the moved pockets.
                for (int i = 0; i < 6; i++) {
                    // Shift pockets outward for larger tables
                    if (pockets[i].x < -100) pockets[i].x -= dx;
                    else if (pockets[i].x > +100) pockets[i].x += dx;

                    if (pockets[i].y < 0) pockets[i].y -= dy;
                    else pockets[i].y += dy;


                    // Find the pointer tilt axis for each pocket
                    Vector2f tmp = vector2fFactory.FetchInit(
                            pockets[i].x,
                            pockets[i].y);
                    pointerTiltAxis[i] = new Vector2f();
                    // The tilt axis is the unit normal of the pocket's position vector from the
                    // table centre.
                    tmp.UnitNormal(pointerTiltAxis[i]);
                    // This releases the one vector fetched above, so fetch and release counts stay
                    // paired.
                    vector2fFactory.Release(1);
                }


                fallOffPocketDist2 = 10.5f;
                // The value is stored squared: 10.5 * 10.5 = 110.25.
                fallOffPocketDist2 *= fallOffPocketDist2;

                // Normals are taken after stretching, so they follow the final wall positions.
                for (int i = 0; i < numTotalWalls; i++) {
                    // Find normals
                    walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
                }


                // The foot spot sits halfway into the extra length, and the head spot mirrors it 5
                // units further out. Example: dx = 20 gives foot x = 110 and head x = -115.
                footSpot.x = 100f + dx / 2.0f;
                headSpot.x = -footSpot.x - 5.0f;


                // Create table meshes
                tableMesh = PoolRegularTableHiresGeometry.CreateMesh(dx, dy);
                cushionMesh = PoolRegularSharpCushionGeometry.CreateMesh(dx, dy);
                railMesh = PoolRegularRailHiresGeometry.CreateMesh(dx, dy);
                cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
            } else {
                InitializeCurvedWalls();
            }
        }
    }


    // Drawing the table spot markers
    //------------------------------------------------------------------

    Mesh tableMarkers;

    @Override
    protected void InitializeTableMarkers() {
        final float space = 2.0f;
        // The spot positions are read once here, so this must run after headSpot and footSpot are
        // final.
        float[] verts = {
                0, 0, 0,
                0, 0, -1,
                -1, 0, -1,
                -1, 0, 0,
                -1, 0, 1,
                0, 0, 1,
                -0.3f, 0, -3f,
                -0.3f, 0, 3f,
                0.3f, 0, 3f,
                0.3f, 0, -3f,

                headSpot.x - space, 4, headSpot.y - space,
                headSpot.x - space, 4, headSpot.y + space,
                headSpot.x + space, 4, headSpot.y + space,
                headSpot.x + space, 4, headSpot.y - space,

                footSpot.x - space, 4, footSpot.y - space,
                footSpot.x - space, 4, footSpot.y + space,
                footSpot.x + space, 4, footSpot.y + space,
                footSpot.x + space, 4, footSpot.y - space,
        };
        float[] uvs = {
                0, 0.5f,
                0, 0,
                1, 0,
                1, 0.5f,
                1, 0,
                0, 0,
                0, 0.95f,
                1, 0.95f,
                1, 0.55f,
                0, 0.55f,

                0.77441406f, 0.6464844f,
                0.8154297f, 0.6464844f,
                0.8154297f, 0.7285156f,
                0.77441406f, 0.7285156f,

                0.6455078f, 0.6464844f,
                0.68652344f, 0.6464844f,
                0.68652344f, 0.7285156f,
                0.6455078f, 0.7285156f,
        };

        tableMarkers = Mesh.Construct(verts, null, uvs, null, null);
    }


    protected boolean CanShowTableMarkers() {
        return Settings.tableSpots;
    }


    /**
     * Only vertices 10 to 13 (head spot) and 14 to 17 (foot spot) are drawn. Each is a 4 x 4
     * square raised to height 4.
     */
    protected void RenderTableMarkers() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 10, 4);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 14, 4);
    }



    // Saving and loading game specific information
    //-----------------------------------------------------------------


    @Override
    protected void SaveGameExtra(ByteBuffer bb) {
        bb.putInt(nextBall);
        bb.putInt(tableOpen);

        bb.putInt(calledBall);
        bb.putInt(calledPocket);

        bb.putInt(breakingShot ? 1 : 0);

        // The loader turns each byte back into one char and accepts only 1 to 29 bytes.
        byte[] t = rackConfig.getBytes();
        bb.putInt(t.length);
        bb.put(t);
    }


    @Override
    protected void LoadGameExtra(ByteBuffer bb)
            throws Exception {
        try {
            nextBall = bb.getInt();
            tableOpen = bb.getInt();

            calledBall = bb.getInt();
            calledPocket = bb.getInt();

            // Any stored value other than 1 loads as false.
            breakingShot = bb.getInt() == 1;

            int ptcount = bb.getInt();
            // Lengths outside 1 to 29 leave rackConfig unchanged and read no further bytes.
            if(ptcount > 0 && ptcount < 30) {
                byte[] t0  = new byte[ptcount];
                char[] t = new char[ptcount];
                bb.get(t0, 0, ptcount);
                for (int i = 0; i < ptcount; i++) {
                    t[i] = (char)t0[i];
                }
                rackConfig = String.copyValueOf(t);
            }

        } catch(Exception e) {
            // Any read failure, such as running out of buffer, surfaces as a plain Exception.
            throw new Exception();
        }
    }


    // ...default game specific info
    @Override
    protected boolean CanShowActionButton() {
        // The button is shown only on the local player's turn.
        if(!selfPlayer)
            return false;

        // ...pushout call
        if(canCallPushOut && calledBall != -2)
            return true;

        if(canForceOpponentToShoot)
            return true;

        return false;
    }

}
