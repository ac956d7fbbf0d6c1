package omis.snooker.pool3d;

public class PoolRegular8Ball extends GameBoard 
{
	static Mesh tableMesh  = null;
	static Mesh cushionMesh = null;
	static Mesh railMesh = null; 
	static Mesh cueMesh    = null;
	
	Vector2f pockets[]                    = new Vector2f[6];
	Wall walls[]                          = new Wall[24];

	int numTotalWalls;
	
	Vector2f pointerTiltAxis[]            = new Vector2f[6];
	float fallOffPocketDist2;
	Vector2f headSpot, footSpot;
	
	float tableScale;
		
	/**
	 * Builds the cushion walls, pockets and spots for the current tableScale, then rebuilds the
	 * shared meshes. walls[0..numTotalWalls-1], headSpot and footSpot must already be allocated,
	 * and numTotalWalls must not exceed 24.
	 */
	protected void InitializeCurvedWallsSnooker()
	{
		float dx = 0.0f, dy = 0.0f;
		
		if (tableScale != 1.0f)
		{
			// Stretch offsets: tableScale 1.1 gives dx = 20 and dy = 10, so the table grows 20
			// units at each end and 10 along each long side.
			dx = 200.0f*(tableScale-1.0f);
			dy = dx*0.5f;
		}
		
		walls[0].Pt1 = new Vector2f(-17.5f, 100.0f);
		walls[0].Pt2 = new Vector2f(-180.5f, 100.0f);
		walls[1].Pt1 = new Vector2f(-200.0f,  80.5f);
		walls[1].Pt2 = new Vector2f(-200.0f, -80.5f);
		walls[2].Pt1 = new Vector2f(-180.5f, -100.0f);
		walls[2].Pt2 = new Vector2f(-17.5f,  -100.0f);
		walls[3].Pt1 = new Vector2f(17.5f, -100.0f);
		walls[3].Pt2 = new Vector2f(180.5f,-100.0f);
		walls[4].Pt1 = new Vector2f(200.0f,  -80.5f);
		walls[4].Pt2 = new Vector2f(200.0f,  80.5f);
		walls[5].Pt1 = new Vector2f(180.5f,  100.0f);
		walls[5].Pt2 = new Vector2f(17.5f, 100.0f);
		
		float cnr0X = 0.0f, cnr0Y = 146.244f;
    	float cnr1X = 206.182f, cnr1Y = 117.156f;
    	float cnr2X = 217.006f, cnr2Y = 106.245f;		

    	// The jaw segments reuse the cnr constants with mirrored signs so that all six pockets
    	// stay symmetric about both axes.
    	walls[6].Pt1 = new Vector2f(cnr0X, cnr0Y);
    	walls[6].Pt2 = new Vector2f(-9.786f, 105.875f);
    	
    	walls[7].Pt1 = new Vector2f(-192.093f, 104.236f);
    	walls[7].Pt2 = new Vector2f(-cnr1X, cnr1Y);
    	
    	walls[8].Pt1 = new Vector2f(-cnr2X, cnr2Y);
    	walls[8].Pt2 = new Vector2f(-204.236f, 92.093f);
    	
    	walls[9].Pt1 = new Vector2f(-204.236f, -92.093f);
    	walls[9].Pt2 = new Vector2f(-cnr2X, -cnr2Y);

    	walls[10].Pt1 = new Vector2f(-cnr1X, -cnr1Y);
    	walls[10].Pt2 = new Vector2f(-192.093f, -104.236f);
    	
    	walls[11].Pt1 = new Vector2f(-9.786f, -105.875f);
    	walls[11].Pt2 = new Vector2f(cnr0X, -cnr0Y);
    	
    	walls[12].Pt1 = new Vector2f(cnr0X, -cnr0Y);
    	walls[12].Pt2 = new Vector2f(9.786f, -105.875f);
    	
    	walls[13].Pt1 = new Vector2f(192.093f, -104.236f);
    	walls[13].Pt2 = new Vector2f(cnr1X, -cnr1Y);
    	
    	walls[14].Pt1 = new Vector2f(cnr2X, -cnr2Y);
    	walls[14].Pt2 = new Vector2f(204.236f, -92.093f);
    	
    	walls[15].Pt1 = new Vector2f(204.236f, 92.093f);
    	walls[15].Pt2 = new Vector2f(cnr2X, cnr2Y);
    	
    	walls[16].Pt1 = new Vector2f(cnr1X, cnr1Y);
    	walls[16].Pt2 = new Vector2f(192.093f, 104.236f);
    	
    	walls[17].Pt1 = new Vector2f(9.786f, 105.875f);
    	walls[17].Pt2 = new Vector2f(cnr0X, cnr0Y);
    	
    	walls[18].Pt1 = new Vector2f(-cnr1X, cnr1Y);
    	walls[18].Pt2 = new Vector2f(-cnr2X, cnr2Y);
    	
    	walls[19].Pt1 = new Vector2f(-cnr2X, -cnr2Y);
    	walls[19].Pt2 = new Vector2f(-cnr1X, -cnr1Y);
    	
    	walls[20].Pt1 = new Vector2f(cnr1X, -cnr1Y);
    	walls[20].Pt2 = new Vector2f(cnr2X, -cnr2Y);

    	walls[21].Pt1 = new Vector2f(cnr2X, cnr2Y);
    	walls[21].Pt2 = new Vector2f(cnr1X, cnr1Y);

    	walls[22].Pt1 = new Vector2f();
    	walls[22].Pt2 = new Vector2f();
    	
    	walls[23].Pt1 = new Vector2f();
    	walls[23].Pt2 = new Vector2f();
    	
    	walls[0].collisionPattern = 19532; // top top
    	walls[1].collisionPattern = 1285; // left
    	walls[2].collisionPattern = 4883; // bottom bottom    	
    	walls[3].collisionPattern = 12850; // bottom bottom    	
    	walls[4].collisionPattern = 41120; // right    
    	walls[5].collisionPattern = 51400; // top
    	
    	walls[6].collisionPattern = 24396; // inT-top-left
    	walls[7].collisionPattern = 3596;
    	walls[8].collisionPattern = 1796; 
    	walls[9].collisionPattern = 269; 
    	walls[10].collisionPattern = 779; 
    	walls[11].collisionPattern = 4959; // inT-bottom-left
    	
    	walls[12].collisionPattern = 13050; // inT-bottom-right
    	walls[13].collisionPattern = 12400;
    	walls[14].collisionPattern = 8416; 
    	walls[15].collisionPattern = 45184; 
    	walls[16].collisionPattern = 53440; 
    	walls[17].collisionPattern = 64200; // inT-top-right
    	
    	walls[18].collisionPattern = 3328; 
    	walls[19].collisionPattern = 7; 
    	walls[20].collisionPattern = 176; 
    	walls[21].collisionPattern = 57344; 
    	 
    	walls[22].collisionPattern = 0; // unused
    	walls[23].collisionPattern = 0; // unused
    	
    	// set up the double pattern maps
    	walls[0].collisionPatternPt1 = 23901; // TOP-top
    	walls[0].collisionPatternPt2 = 3596; 
    	
    	walls[1].collisionPatternPt1 = 1796; // LEFT
    	walls[1].collisionPatternPt2 = 269; 
    	    	
    	walls[2].collisionPatternPt1 = 779; // BOTTOM-bottom    	
    	walls[2].collisionPatternPt2 = 22359; 
    	
    	walls[3].collisionPatternPt1 = 47802; // BOTTOM-bottom
    	walls[3].collisionPatternPt2 = 12400; 
    	
    	walls[4].collisionPatternPt1 = 8416; // RIGHT
    	walls[4].collisionPatternPt2 = 45184; 
    	    	
    	walls[5].collisionPatternPt1 = 53440; // TOP
    	walls[5].collisionPatternPt2 = 60138; 
    	
    	walls[0].cornerCenter1 = new Vector2f(-17.5f, 108.0f);
    	walls[0].cornerRadius1 = 8.0f;
    	walls[0].cornerCenter2 = new Vector2f(-180.5f, 118.0f);
    	walls[0].cornerRadius2 = 18.0f;

    	walls[1].cornerCenter1 = new Vector2f(-218.0f, 80.5f);
    	walls[1].cornerRadius1 = 18.0f;
    	walls[1].cornerCenter2 = new Vector2f(-218.0f, -80.5f);
    	walls[1].cornerRadius2 = 18.0f;

    	walls[2].cornerCenter1 = new Vector2f(-180.5f, -118.0f);
    	walls[2].cornerRadius1 = 18.0f;
    	walls[2].cornerCenter2 = new Vector2f(-17.5f, -108.0f);
    	walls[2].cornerRadius2 = 8.0f;

    	walls[3].cornerCenter1 = new Vector2f(17.5f, -108.0f);
    	walls[3].cornerRadius1 = 8.0f;
    	walls[3].cornerCenter2 = new Vector2f(180.5f, -118.0f);
    	walls[3].cornerRadius2 = 18.0f;

    	walls[4].cornerCenter1 = new Vector2f(218.0f, -80.5f);
    	walls[4].cornerRadius1 = 18.0f;
    	walls[4].cornerCenter2 = new Vector2f(218.0f, 80.5f);
    	walls[4].cornerRadius2 = 18.0f;

    	walls[5].cornerCenter1 = new Vector2f(180.5f, 118.0f);
    	walls[5].cornerRadius1 = 18.0f;
    	walls[5].cornerCenter2 = new Vector2f(17.5f, 108.0f);
    	walls[5].cornerRadius2 = 8.0f;
    	
    	for (int i=6; i<numTotalWalls; i++)
    	{    	    
    		// cornerCenter1 and cornerCenter2 share one Vector2f here. The scaling loop below
    		// moves both, but it leaves a point at the origin alone, so the shared zero vector is
    		// not shifted twice.
    		walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0; // make sure no stale data lingers
    		walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0.0f;
    		walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
    	}

    	// scale the walls
    	for (int i=0; i<numTotalWalls; i++)
    	{    	    
    		// Only x beyond ±100 moves, so the middle pockets and their jaws keep x; y at or above
    		// 0 moves up by dy.
    		if (walls[i].Pt1.x < -100.0f) walls[i].Pt1.x -= dx; else if (walls[i].Pt1.x > 100.0f) walls[i].Pt1.x += dx;
    		if (walls[i].Pt1.y < 0.0f) walls[i].Pt1.y -= dy; else walls[i].Pt1.y += dy;

    		if (walls[i].cornerCenter1.x < -100.0f) walls[i].cornerCenter1.x -= dx; else if (walls[i].cornerCenter1.x > 100.0f) walls[i].cornerCenter1.x += dx;
    		// Corner centre y uses strict tests so an unused centre at the origin stays put.
    		if (walls[i].cornerCenter1.y < 0.0f) walls[i].cornerCenter1.y -= dy; else if (walls[i].cornerCenter1.y > 0.0f) walls[i].cornerCenter1.y += dy;

    		if (walls[i].Pt2.x < -100.0f) walls[i].Pt2.x -= dx; else if (walls[i].Pt2.x > 100.0f) walls[i].Pt2.x += dx;
    		if (walls[i].Pt2.y < 0.0f) walls[i].Pt2.y -= dy; else walls[i].Pt2.y += dy;

    		if (walls[i].cornerCenter2.x < -100.0f) walls[i].cornerCenter2.x -= dx; else if (walls[i].cornerCenter2.x > 100.0f) walls[i].cornerCenter2.x += dx;
    		if (walls[i].cornerCenter2.y < 0.0f) walls[i].cornerCenter2.y -= dy; else if (walls[i].cornerCenter2.y > 0.0f) walls[i].cornerCenter2.y += dy;
    	}
    	    	
    	pockets[0] = new Vector2f(0.0f,  112.7f);
    	pockets[1] = new Vector2f(-206.5f, 106.5f);
    	pockets[2] = new Vector2f(-206.5f,-106.5f);
    	pockets[3] = new Vector2f(0.0f,   -112.7f);
    	pockets[4] = new Vector2f(206.5f, -106.5f);
    	pockets[5] = new Vector2f(206.5f,  106.5f);
    	
    	for (int i=0; i<6; i++)
    	{
    		if (pockets[i].x < -100.0f) pockets[i].x -= dx; else if (pockets[i].x > 100.0f) pockets[i].x += dx;
    		if (pockets[i].y < 0.0f) pockets[i].y -= dy; else pockets[i].y += dy;
    		
    		// Borrowed temporary, released once below to match this single fetch.
    		Vector2f tmp = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
    		
    		pointerTiltAxis[i] = new Vector2f();
    		// The tilt axis is perpendicular to the pocket's direction from the table centre.
    		tmp.UnitNormal(pointerTiltAxis[i]);
    		
    		vector2fFactory.Release(1);
    	}
    	
    	fallOffPocketDist2 = 10.5f;    	
    	// Stored squared (10.5 becomes 110.25), so it must be compared with squared distances.
    	fallOffPocketDist2 *= fallOffPocketDist2;

       	// initialize unit normals for walls
    	for (int i=0; i<numTotalWalls; i++) 
    		walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
    	
    	// With dx = 20 the foot spot lands at x = 110 and the head spot at x = -115.
    	footSpot.x = 100.0f + dx*0.5f;
		headSpot.x = -footSpot.x - 5.0f;
		
		// The meshes are static, so every instance shares the ones built with the most recent dx
		// and dy.
		tableMesh  = SnookerRegularTableHiresGeometry.CreateMesh(dx, dy);
		cushionMesh = SnookerRegularRoundedCushionGeometry.CreateMesh(dx, dy);
		railMesh = SnookerRegularRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh    = PoolRegularCueHiresGeometry.CreateMesh();
	}
}
