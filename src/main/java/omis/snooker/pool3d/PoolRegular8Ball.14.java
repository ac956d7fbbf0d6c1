package omis.snooker.pool3d;

import omis.snooker.pool3d.GameSelection.GameSelection;

/**
 * Regular 8-ball pool table.
 */
public class PoolRegular8Ball extends GameBoard
{
	static Mesh tableMesh=null;
	static Mesh cushionMesh = null;
	static Mesh railMesh = null;
	static Mesh cueMesh = null;

	Vector2f[] pockets;
        
        GameBoard.Wall [] walls;
        int numTotalWalls;
	Vector2f[] pointerTiltAxis;
	float fallOffPocketDist2;
	Vector2f headSpot;
	Vector2f footSpot;

        float tableScale;
        float dMrkrScale;

	/**
	 * Initialize standard 'curved' walls and pockets.
	 */
        protected void
        InitializeCurvedWalls() {

            float dx = 0;
            float dy = 0;

            // Scale is measured from 7.5 balls, so 9 balls gives 1.2 and dx 40, dy 20, while 7
            // balls gives dx of about -13.3 and shrinks the table. Only a scale of exactly 1.0
            // leaves dx and dy at 0.
            if (tableScale != 1.0f) {
                dx = 200.0f * (tableScale - 1.0f);
                dy = dx/2.0f;
            }
        

                // The six straight cushions bound an unscaled 400 by 200 play area centred on 0,0,
                // leaving gaps at x ±18.5 for the side pockets and 20.5 short of each corner.
                walls[0].Pt1 =  new Vector2f( -18.5f,100.0f);
                walls[0].Pt2 =  new Vector2f(-179.5f,100.0f);

                walls[1].Pt1 =  new Vector2f(-200.0f,79.5f);
                walls[1].Pt2 =  new Vector2f(-200.0f,-79.5f);

                walls[2].Pt1 =  new Vector2f(-179.5f,-100.0f);
                walls[2].Pt2 =  new Vector2f( -18.5f,-100.0f);

                walls[3].Pt1 =  new Vector2f(18.5f,-100.0f);
                walls[3].Pt2 =  new Vector2f(179.5f,-100.0f);

                walls[4].Pt1 =  new Vector2f(200.0f,-79.5f);
                walls[4].Pt2 =  new Vector2f(200.0f, 79.5f);

                walls[5].Pt1 =  new Vector2f(179.5f,100.0f);
                walls[5].Pt2 =  new Vector2f( 18.5f,100.0f);

                // These jaw points are mirrored by sign into all four quadrants, so changing one
                // value moves every matching pocket jaw.
                float x0=0.0f, y0=146.244f; // inner
                float x1=206.182f, y1=117.156f; //outer
                float x2=217.006f, y2=106.245f; //outer

                //corner pockets
                walls[ 6].Pt1 =  new Vector2f(     x0,       y0);  // corner top mid
                walls[ 6].Pt2 =  new Vector2f(-10.786f,    105.875f);
                walls[ 7].Pt1 =  new Vector2f( -191.093f,  104.236f);
                walls[ 7].Pt2 =  new Vector2f(     -x1,       y1);
                walls[ 8].Pt1 =  new Vector2f(     -x2,       y2);  // top left
                walls[ 8].Pt2 =  new Vector2f( -204.236f,   91.093f);
                walls[ 9].Pt1 =  new Vector2f( -204.236f,  -91.093f); // left mid
                walls[ 9].Pt2 =  new Vector2f(     -x2,       -y2);
                walls[10].Pt1 =  new Vector2f(     -x1,       -y1); // bottom left
                walls[10].Pt2 =  new Vector2f( -191.093f, -104.236f);
                walls[11].Pt1 =  new Vector2f( -10.786f,   -105.875f);//bottom center
                walls[11].Pt2 =  new Vector2f(      x0,       -y0) ;

                walls[12].Pt1 =  new Vector2f(      x0 , -y0);//bottom center
                walls[12].Pt2 =  new Vector2f( 10.786f,  -105.875f); ;
                walls[13].Pt1 =  new Vector2f( 191.093f, -104.236f);
                walls[13].Pt2 =  new Vector2f(      x1,       -y1); // bottom right
                walls[14].Pt1 =  new Vector2f(      x2,       -y2);
                walls[14].Pt2 =  new Vector2f( 204.236f,  -91.093f); // right mid
                walls[15].Pt1 =  new Vector2f( 204.236f,   91.093f); // top right.
                walls[15].Pt2 =  new Vector2f(      x2,        y2);
                walls[16].Pt1 =  new Vector2f(      x1,        y1);  // top right
                walls[16].Pt2 =  new Vector2f( 191.093f,  104.236f);
                walls[17].Pt1 =  new Vector2f( 10.786f,   105.875f);
                walls[17].Pt2 =  new Vector2f(     x0,   y0);

                // radius corners

                float rc_top = 8.0f, rc_corner = 18.0f;
                walls[18].Pt1 =  new Vector2f(    -x1,     y1);
                walls[18].Pt2 =  new Vector2f(   -x2,    y2);
                walls[19].Pt1 =  new Vector2f(   -x2,    -y2);
                walls[19].Pt2 =  new Vector2f(    -x1,   -y1);
                walls[20].Pt1 =  new Vector2f( x1,    -y1); 
                walls[20].Pt2 =  new Vector2f(    x2,   -y2);
                walls[21].Pt1 =  new Vector2f(    x2,   y2);
                walls[21].Pt2 =  new Vector2f( x1,    y1); 

                // Walls 22 and 23 are zero-length with a collision pattern of 0, yet they still
                // take part in the shift and normal loops below.
                walls[22].Pt1 =  new Vector2f();
                walls[22].Pt2 =  new Vector2f();
                walls[23].Pt1 =  new Vector2f();
                walls[23].Pt2 =  new Vector2f();

        // 2 byte bitmask for collision for wall pieces.

                walls[ 0].collisionPattern = 0x4c4c;
                walls[ 1].collisionPattern = 0x0505;
                walls[ 2].collisionPattern = 0x1313;
                walls[ 3].collisionPattern = 0x3232;
                walls[ 4].collisionPattern = 0xa0a0;
                walls[ 5].collisionPattern = 0xc8c8;
                walls[ 6].collisionPattern = 0x5f4c;
                walls[ 7].collisionPattern = 0x0e0c;
                walls[ 8].collisionPattern = 0x0704;
                walls[ 9].collisionPattern = 0x010d;
                walls[10].collisionPattern = 0x030b;
                walls[11].collisionPattern = 0x135f;
                walls[12].collisionPattern = 0x32fa;
                walls[13].collisionPattern = 0x3070;
                walls[14].collisionPattern = 0x20e0;
                walls[15].collisionPattern = 0xb080;
                walls[16].collisionPattern = 0xd0c0;
                walls[17].collisionPattern = 0xfac8;
                walls[18].collisionPattern = 0x0d00;
                walls[19].collisionPattern = 0x0007;
                walls[20].collisionPattern = 0x00b0;
                walls[21].collisionPattern = 0xe000;
                walls[22].collisionPattern = 0;
                walls[23].collisionPattern = 0;

                // Only the straight cushions have end patterns and corner arcs. The loop below
                // clears them for walls 6 onward.
                walls[ 0].collisionPatternPt1 = 0x5d5d;
                walls[ 0].collisionPatternPt2 = 0x0e0c;
                walls[ 1].collisionPatternPt1 = 0x0704;
                walls[ 1].collisionPatternPt2 = 0x010d;
                walls[ 2].collisionPatternPt1 = 0x030b;
                walls[ 2].collisionPatternPt2 = 0x5757;
                walls[ 3].collisionPatternPt1 = 0xbaba;
                walls[ 3].collisionPatternPt2 = 0x3070;
                walls[ 4].collisionPatternPt1 = 0x20e0;
                walls[ 4].collisionPatternPt2 = 0xb080;
                walls[ 5].collisionPatternPt1 = 0xd0c0;
                walls[ 5].collisionPatternPt2 = 0xeaea;

                // radius corners

                walls[ 0].cornerCenter1    = new Vector2f(-18.5f, 100 + 8);
                walls[ 0].cornerRadius1    = rc_top;
                walls[ 0].cornerCenter2    = new Vector2f( -179.5f, 100 + 18);
                walls[ 0].cornerRadius2    = rc_corner;

                walls[ 1].cornerCenter1    = new Vector2f( -200 - 18,  79.5f);
                walls[ 1].cornerRadius1    = rc_corner;
                walls[ 1].cornerCenter2    = new Vector2f( -200 - 18, -79.5f);
                walls[ 1].cornerRadius2    = rc_corner;

                walls[ 2].cornerCenter1    = new Vector2f( -179.5f, -100 - 18);
                walls[ 2].cornerRadius1    = rc_corner;
                walls[ 2].cornerCenter2    = new Vector2f( -18.5f, -100 - 8);
                walls[ 2].cornerRadius2    = rc_top;

                walls[ 3].cornerCenter1    = new Vector2f( 18.5f, -100 - 8);
                walls[ 3].cornerRadius1    = rc_top;
                walls[ 3].cornerCenter2    = new Vector2f( 179.5f, -100 - 18);
                walls[ 3].cornerRadius2    = rc_corner;

                walls[ 4].cornerCenter1    = new Vector2f( 200 + 18, -79.5f);
                walls[ 4].cornerRadius1    = rc_corner;
                walls[ 4].cornerCenter2    = new Vector2f( 200 + 18, 79.5f);
                walls[ 4].cornerRadius2    = rc_corner;

                walls[ 5].cornerCenter1    = new Vector2f( 179.5f, 100 + 18);
                walls[ 5].cornerRadius1    = rc_corner;
                walls[ 5].cornerCenter2    = new Vector2f( 18.5f, 100 + 8);
                walls[ 5].cornerRadius2    = rc_top;

                for( int i = 6; i < numTotalWalls; i++) {
                    walls[i].collisionPatternPt1  = 0;
                    walls[i].collisionPatternPt2  = 0;
                    walls[i].cornerRadius1    = walls[i].cornerRadius2 = 0.0f;
                    // Walls 6 onward share one zero vector for both centres, so the shift loop
                    // must leave y equal to 0 alone or it would move that vector twice.
                    walls[i].cornerCenter2 = walls[i].cornerCenter1    = new Vector2f();
                }

                int i;
                // Points more than 100 from the centre in x move outward by dx, and those in
                // between keep their x. Vertex y always moves away from the long axis, and a y of
                // 0 moves up.
                for( i = 0; i< numTotalWalls; i++ ) {
                    // x vertex coordinates - shift only beyond head/kitchen string
                    if(walls[i].Pt1.x < -100)
                        walls[i].Pt1.x -= dx;
                    else if(walls[i].Pt1.x > 100)
                        walls[i].Pt1.x += dx;
                    if(walls[i].Pt1.y < 0)
                        walls[i].Pt1.y -= dy;
                    else
                        walls[i].Pt1.y += dy;
                    
                    // x corner center coordinates - shift only beyond head/kitchen string
                    if(walls[i].cornerCenter1.x < -100)
                        walls[i].cornerCenter1.x -= dx;
                    else if(walls[i].cornerCenter1.x > 100)
                        walls[i].cornerCenter1.x += dx;
                    if(walls[i].cornerCenter1.y < 0)
                        walls[i].cornerCenter1.y -= dy;
                    else
                    if(walls[i].cornerCenter1.y > 0)
                        walls[i].cornerCenter1.y += dy;
                    
                    // second vertex coordinates - shift only beyond head/kitchen string
                    if(walls[i].Pt2.x < -100)
                        walls[i].Pt2.x -= dx;
                    else if(walls[i].Pt2.x > 100)
                        walls[i].Pt2.x += dx;
                    if(walls[i].Pt2.y < 0)
                        walls[i].Pt2.y -= dy;
                    else
                        walls[i].Pt2.y += dy;
                    
                    // second center coordinates - shift only beyond head/kitchen string
                    if(walls[i].cornerCenter2.x < -100)
                        walls[i].cornerCenter2.x -= dx;
                    else if(walls[i].cornerCenter2.x > 100)
                        walls[i].cornerCenter2.x += dx;
                    if(walls[i].cornerCenter2.y < 0)
                        walls[i].cornerCenter2.y -= dy;
                    else
                    if (walls[i].cornerCenter2.y > 0)
                      walls[i].cornerCenter2.y += dy;
                }

                // middle pocket
                pockets[0] = new Vector2f(   0.0f, 112.7f);
                // left pockets
                pockets[1] = new Vector2f(-206.5f, 106.5f);
                pockets[2] = new Vector2f(-206.5f,-106.5f);
                // bottom middle and right pockets
                pockets[3] = new Vector2f(   0.0f,-112.7f);
                pockets[4] = new Vector2f( 206.5f,-106.5f);
                pockets[5] = new Vector2f( 206.5f, 106.5f);

                // for table scale
                for( i = 0; i < 6; i++ ) {
                    if(pockets[i].x < -100)
                        pockets[i].x -= dx;
                    else if(pockets[i].x > 100)
                        pockets[i].x += dx;
                    if(pockets[i].y < 0)
                        pockets[i].y -= dy;
                    else
                        pockets[i].y += dy;
                    // normalize pocket pos
                    Vector2f vtmp = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
                    pointerTiltAxis[i] = new Vector2f();
                    // The tilt axis is the unit normal of the scaled pocket position, so it has to
                    // be taken after the shift above.
                    vtmp.UnitNormal(pointerTiltAxis[i] );
                    vector2fFactory.Release(1);
                }

                // table center is 0,0
                fallOffPocketDist2 = (10.5f);
                fallOffPocketDist2 *= fallOffPocketDist2;

                // Normals are computed after the shift so they follow the final wall end points.
                for( i = 0; i < numTotalWalls; i++ ) {
                            // compute UnitNormal
                    walls[i].uNormal = (walls[i].Pt2.sub(walls[i].Pt1)).UnitNormal();

                }

                // The foot spot moves out by half the x stretch, e.g. 120 for dx 40, and the head
                // spot mirrors it 5 further out at -125.
                footSpot.x = 100 + (dx/2.0f);

                headSpot.x = -footSpot.x - 5;

                // The meshes are built from the same dx and dy as the walls, so the drawn table
                // matches the collision geometry.
                tableMesh = PoolRegularTableHiresGeometry.CreateMesh(dx, dy);
                
                cushionMesh = PoolRegularRoundedCushionGeometry.CreateMesh(dx, dy);
                railMesh = PoolRegularRailHiresGeometry.CreateMesh(dx, dy);
                cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
                
            }

    @Override
    void ChangeTableSize(int ballsCount) {
        // The hexagonal and round shapes keep their geometry whatever the ball count.
        if(tableShape == GameSelection.PoolTableShapes.Hexagonal || tableShape == GameSelection.PoolTableShapes.Round)
            return; // those do not change size ... ever

        // Counts other than 7, 8 and 9 keep the current shape but still set the scale below.
        switch(ballsCount) {
            case 7: tableShape = GameSelection.PoolTableShapes.Regular; break;
            case 8: tableShape = GameSelection.PoolTableShapes.Regular8; break;
            case 9: tableShape = GameSelection.PoolTableShapes.Regular9; break;
        }
        // The shared selection is updated so it reports the same shape as this board.
        GameSelection.tableShape = tableShape;

            tableScale = ballsCount/7.5f;
     
        // The marker size follows the table scale, e.g. 48 for 9 balls.
        dMrkrScale = 40.0f*tableScale;

        
        // Walls and markers are set up before the vertex buffers are rebuilt, and the balls are
        // racked last so they are placed on the resized table.
        InitializeWalls();
        InitializeTableMarkers();

        UninitVBOs();
        InitVBOs();
        ArrangeForOpeningShot();

        
    }
        
}
