package omis.snooker.pool3d;

/**
 * Regular 8-ball pool table. Sets up the hexagonal table geometry: wall endpoints,
 * corner arcs, pocket positions, wall normals, the head and foot spots, and the
 * shared meshes.
 */
public class PoolRegular8Ball extends GameBoard {
    static Mesh tableMesh = null;
    static Mesh cushionMesh = null;
    static Mesh railMesh = null;
    static Mesh cueMesh = null;

    int numTotalWalls;

    float fallOffPocketDist2;
    float tableScale;

    Vector2f headSpot;
    Vector2f footSpot;
    GameBoard.Wall[] walls;

    Vector2f[] pockets;
    Vector2f[] pointerTiltAxis;

    /**
     * Expects walls, pockets and pointerTiltAxis to be allocated with at least 24, 6 and 6
     * entries. Walls 0 to 23 get their points here, and the loops run to numTotalWalls.
     */
    protected void InitializeCurvedHexWalls()
    {

        int i;
        float dx = 0f, dy = 0f;
        if (tableScale != 1) {
            // 191.2 is the centre-to-pocket distance of pockets[0] below. For tableScale 1.1, dx =
            // 19.12*cos30 ≈ 16.558 and dy = 9.56. At scale 1 both stay 0, so every shift below
            // changes nothing, and a scale below 1 moves points inward.
            dx = (191.2f * (tableScale - 1)) * Utils.cos30;
            dy = (191.2f * (tableScale - 1)) * Utils.sin30;
        }

        // Cushion walls
        walls[0].Pt1 = new Vector2f(-16.801f, 170.3f);
        walls[0].Pt2 = new Vector2f(-139.084f, 99.7f);
        walls[1].Pt1 = new Vector2f(-155.885f, 70.6f);
        walls[1].Pt2 = new Vector2f(-155.885f, -70.6f);
        walls[2].Pt1 = new Vector2f(-139.084f, -99.7f);
        walls[2].Pt2 = new Vector2f(-16.801f, -170.3f);
        walls[3].Pt1 = new Vector2f(16.801f, -170.3f);
        walls[3].Pt2 = new Vector2f(139.084f, -99.7f);
        walls[4].Pt1 = new Vector2f(155.885f, -70.6f);
        walls[4].Pt2 = new Vector2f(155.885f, 70.6f);
        walls[5].Pt1 = new Vector2f(139.084f, 99.7f);
        walls[5].Pt2 = new Vector2f(16.801f, 170.3f);

        // Corner pieces
        float n1x = 5.811f;
        float n1y = 200.774f;
        float n3x = 170.97f;
        float n3y = 105.419f;
        float n5x = 176.781f;
        float n5y = 95.355f;

        walls[6].Pt1 = new Vector2f(-n1x, n1y);
        walls[6].Pt2 = new Vector2f(-10.199f, 178.188f);
        walls[7].Pt1 = new Vector2f(-149.216f, 97.927f);
        walls[7].Pt2 = new Vector2f(-n3x, n3y);
        walls[8].Pt1 = new Vector2f(-n5x, n5y);
        walls[8].Pt2 = new Vector2f(-159.415f, 80.261f);
        walls[9].Pt1 = new Vector2f(-159.415f, -80.261f);
        walls[9].Pt2 = new Vector2f(-n5x, -n5y);
        walls[10].Pt1 = new Vector2f(-n3x, -n3y);
        walls[10].Pt2 = new Vector2f(-149.216f, -97.927f);
        walls[11].Pt1 = new Vector2f(-10.199f, -178.188f);
        walls[11].Pt2 = new Vector2f(-n1x, -n1y);
        walls[12].Pt1 = new Vector2f(n1x, -n1y);
        walls[12].Pt2 = new Vector2f(10.199f, -178.188f);
        walls[13].Pt1 = new Vector2f(149.216f, -97.927f);
        walls[13].Pt2 = new Vector2f(n3x, -n3y);
        walls[14].Pt1 = new Vector2f(n5x, -n5y);
        walls[14].Pt2 = new Vector2f(159.415f, -80.261f);
        walls[15].Pt1 = new Vector2f(159.415f, 80.261f);
        walls[15].Pt2 = new Vector2f(n5x, n5y);
        walls[16].Pt1 = new Vector2f(n3x, n3y);
        walls[16].Pt2 = new Vector2f(149.216f, 97.927f);
        walls[17].Pt1 = new Vector2f(10.199f, 178.188f);
        walls[17].Pt2 = new Vector2f(n1x, n1y);

        // Walls joining the outer points of the corner pieces
        walls[18].Pt1 = new Vector2f(n1x, n1y);
        walls[18].Pt2 = new Vector2f(-n1x, n1y);

        walls[19].Pt1 = new Vector2f(-n3x, n3y);
        walls[19].Pt2 = new Vector2f(-n5x, n5y);

        walls[20].Pt1 = new Vector2f(-n5x, -n5y);
        walls[20].Pt2 = new Vector2f(-n3x, -n3y);

        walls[21].Pt1 = new Vector2f(-n1x, -n1y);
        walls[21].Pt2 = new Vector2f(n1x, -n1y);

        walls[22].Pt1 = new Vector2f(n3x, -n3y);
        walls[22].Pt2 = new Vector2f(n5x, -n5y);

        walls[23].Pt1 = new Vector2f(n5x, n5y);
        walls[23].Pt2 = new Vector2f(n3x, n3y);

        // Collision bit patterns
        walls[0].collisionPattern = 23812;
        walls[1].collisionPattern = 1285;
        walls[2].collisionPattern = 343;
        walls[3].collisionPattern = 8378;
        walls[4].collisionPattern = 41120;
        walls[5].collisionPattern = 60032;
        walls[6].collisionPattern = 24320;
        walls[7].collisionPattern = 3584;
        walls[8].collisionPattern = 1792;
        walls[9].collisionPattern = 13;
        walls[10].collisionPattern = 11;
        walls[11].collisionPattern = 95;
        walls[12].collisionPattern = 250;
        walls[13].collisionPattern = 112;
        walls[14].collisionPattern = 224;
        walls[15].collisionPattern = 45056;
        walls[16].collisionPattern = 53248;
        walls[17].collisionPattern = 64000;
        walls[18].collisionPattern = 52224;
        walls[19].collisionPattern = 3328;
        walls[20].collisionPattern = 7;
        walls[21].collisionPattern = 51;
        walls[22].collisionPattern = 176;
        walls[23].collisionPattern = 57344;

        walls[0].collisionPatternPt1 = 23808;
        walls[0].collisionPatternPt2 = 3840;
        walls[1].collisionPatternPt1 = 1796;
        walls[1].collisionPatternPt2 = 269;
        walls[2].collisionPatternPt1 = 15;
        walls[2].collisionPatternPt2 = 87;
        walls[3].collisionPatternPt1 = 186;
        walls[3].collisionPatternPt2 = 240;
        walls[4].collisionPatternPt1 = 8416;
        walls[4].collisionPatternPt2 = 45184;
        walls[5].collisionPatternPt1 = 61440;
        walls[5].collisionPatternPt2 = 59904;

        // Corner arcs of the cushion walls
        // Wall 0
        walls[0].cornerCenter1 = new Vector2f(-24.301f, 183.291f);
        walls[0].cornerCenter2 = new Vector2f(-146.584f, 112.691f);
        walls[0].cornerRadius1 = walls[0].cornerRadius2 = 15.0f;

        // Wall 1
        walls[1].cornerCenter1 = new Vector2f(-170.885f, 70.6f);
        walls[1].cornerCenter2 = new Vector2f(-170.885f, -70.6f);
        walls[1].cornerRadius1 = walls[1].cornerRadius2 = 15.0f;

        //Wall 2
        walls[2].cornerCenter1 = new Vector2f(-146.584f, -112.691f);
        walls[2].cornerCenter2 = new Vector2f(-24.301f, -183.291f);
        walls[2].cornerRadius1 = walls[2].cornerRadius2 = 15.0f;

        //Wall 3
        walls[3].cornerCenter1 = new Vector2f(24.301f, -183.291f);
        walls[3].cornerCenter2 = new Vector2f(146.584f, -112.691f);
        walls[3].cornerRadius1 = walls[3].cornerRadius2 = 15.0f;

        //Wall 4
        walls[4].cornerCenter1 = new Vector2f(170.885f, -70.6f);
        walls[4].cornerCenter2 = new Vector2f(170.885f, 70.6f);
        walls[4].cornerRadius1 = walls[4].cornerRadius2 = 15.0f;

        //Wall 5
        walls[5].cornerCenter1 = new Vector2f(146.584f, 112.691f);
        walls[5].cornerCenter2 = new Vector2f(24.301f, 183.291f);
        walls[5].cornerRadius1 = walls[5].cornerRadius2 = 15.0f;

        // Clear unneeded corner piece params
        for (i = 6; i < numTotalWalls; i++) {
            walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
            // One new vector is assigned to both fields, so cornerCenter1 and cornerCenter2 are
            // the same object here.
            walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
            walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0f;
        }

        // Shift points outward according to table scale
        for (i = 0; i < numTotalWalls; i++) {
            // Points near the top and bottom (|x| < 100) move only in y, by 2*dy; the others move
            // by (dx, dy) with signs taken from their quadrant. Since sin30 is 0.5, 2*dy equals
            // the radial shift 191.2*(tableScale - 1), so all six pockets move outward by the same
            // distance.
            if(walls[i].Pt1.x > -100f && walls[i].Pt1.x < 100f) {
                walls[i].Pt1.y += 2f * (walls[i].Pt1.y < 0f ? -dy : dy);
            } else {
                walls[i].Pt1.x += walls[i].Pt1.x < -100f ? -dx : dx;
                walls[i].Pt1.y += walls[i].Pt1.y < 0f ? -dy : dy;
            }

            if(walls[i].Pt2.x > -100f && walls[i].Pt2.x < 100f) {
                walls[i].Pt2.y += 2f * (walls[i].Pt2.y < 0f ? -dy : dy);
            } else {
                walls[i].Pt2.x += walls[i].Pt2.x < -100f ? -dx : dx;
                walls[i].Pt2.y += walls[i].Pt2.y < 0f ? -dy : dy;
            }

            // Only the six cushion walls have real corner arcs. For the corner pieces, both
            // centres share one zero vector, which is never moved.
            if (i < 6) {
                if(walls[i].cornerCenter1.x > -100f && walls[i].cornerCenter1.x < 100f) {
                    walls[i].cornerCenter1.y += 2f *
                            (walls[i].cornerCenter1.y < 0f ? -dy : dy);
                } else {
                    walls[i].cornerCenter1.x += walls[i].cornerCenter1.x < -100f ? -dx : dx;
                    walls[i].cornerCenter1.y += walls[i].cornerCenter1.y < 0f ? -dy : dy;
                }

                if(walls[i].cornerCenter2.x > -100f && walls[i].cornerCenter2.x < 100f) {
                    walls[i].cornerCenter2.y += 2f *
                            (walls[i].cornerCenter2.y < 0f ? -dy : dy);
                } else {
                    walls[i].cornerCenter2.x += walls[i].cornerCenter2.x < -100f ? -dx : dx;
                    walls[i].cornerCenter2.y += walls[i].cornerCenter2.y < 0f ? -dy : dy;
                }
            }
        }

        // Pocket centres
        pockets[0] = new Vector2f(0f, 191.2f);
        pockets[1] = new Vector2f(-165.584f, 95.6f);
        pockets[2] = new Vector2f(-165.584f, -95.6f);
        pockets[3] = new Vector2f(0f, -191.2f);
        pockets[4] = new Vector2f(165.584f, -95.6f);
        pockets[5] = new Vector2f(165.584f, 95.6f);

        // Do scale as necessary
        for (i = 0; i < 6; i++) {
            if(pockets[i].x > -100f && pockets[i].x < 100f) {
                pockets[i].y += 2f * (pockets[i].y < 0f ? -dy : dy);
            } else {
                pockets[i].x += pockets[i].x < -100f ? -dx : dx;
                pockets[i].y += pockets[i].y < 0f ? -dy : dy;
            }

            // A pooled temporary vector. The Release(1) must stay paired with this fetch on every
            // pass.
            Vector2f pocketPoint = vector2fFactory.FetchInit(pockets[i].x,
                    pockets[i].y);
            pointerTiltAxis[i] = new Vector2f();
            // Tilt axis for pocket i is the unit normal of the pocket's scaled position, so it is
            // computed after the shift above.
            pocketPoint.UnitNormal(pointerTiltAxis[i]);
            vector2fFactory.Release(1);
        }
        // Stored squared (10.5 * 10.5 = 110.25), as the name's trailing 2 suggests.
        fallOffPocketDist2 = 10.5f;
        fallOffPocketDist2 *= fallOffPocketDist2; // square the dist
        // Set up wall unit normals
        for (i = 0; i < numTotalWalls; i++) {
            walls[i].uNormal = ((walls[i].Pt2.sub(walls[i].Pt1))
                    .UnitNormal());
        }

        // Reads walls[4].Pt1.x after shifting (155.885 + dx). For scale 1.1: foot = 65 +
        // 65*16.558/172.443 ≈ 71.24 and head ≈ -109.60. Only x is set, so footSpot and headSpot
        // must already exist.
        footSpot.x = 65f + 65f * dx / walls[4].Pt1.x;
        headSpot.x = -100f - 100f * dx / walls[4].Pt1.x;

        // Set up meshes for hex curved type.
        tableMesh = PoolHexTableHiresGeometry.CreateMesh(dx, dy);
        cushionMesh = PoolHexRoundedCushionGeometry.CreateMesh(dx, dy);
        railMesh = PoolHexRailHiresGeometry.CreateMesh(dx, dy);

        // The cue mesh does not depend on table scale.
        cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
    }
}
