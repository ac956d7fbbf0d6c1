package omis.snooker.pool3d;

public class PoolRegular8Ball extends GameBoard
{
	static Mesh tableMesh = null;
	static Mesh cushionMesh = null;
	static Mesh railMesh = null;
	static Mesh cueMesh = null;
	
	Vector2f pockets[];
	Wall walls[];
	int numTotalWalls;
	Vector2f pointerTiltAxis[];
	float fallOffPocketDist2;
	Vector2f headSpot, footSpot;
	float tableScale;
	
	protected void InitializeHexWalls()
	{		
		float dx = 0, dy = 0;
		
		// With tableScale 1.1, dx = 191.2 * 0.1 * cos30 ≈ 16.56 and dy ≈ 9.56; at scale 1 both
		// stay 0 and nothing below moves.
		if (tableScale != 1)
		{
			//offsets of the scaled table
			dx = 191.2f * (tableScale - 1) * Utils.cos30;
			dy = 191.2f * (tableScale - 1) * Utils.sin30;
		}

		//
		// Fill the wall segments
		//
		walls[0].Pt1 = new Vector2f(-10.595f, 173.883f);
		walls[0].Pt2 = new Vector2f(-145.29f, 96.117f);
		
		walls[1].Pt1 = new Vector2f(-155.885f, 77.766f);
		walls[1].Pt2 = new Vector2f(-155.885f, -77.766f);
		
		walls[2].Pt1 = new Vector2f(-145.29f, -96.117f);
		walls[2].Pt2 = new Vector2f(-10.595f, -173.883f);
		
		walls[3].Pt1 = new Vector2f(10.595f, -173.883f);
		walls[3].Pt2 = new Vector2f(145.29f, -96.117f);
		
		walls[4].Pt1 = new Vector2f(155.885f, -77.766f);
		walls[4].Pt2 = new Vector2f(155.885f, 77.766f);
		
		walls[5].Pt1 = new Vector2f(145.29f, 96.117f);
		walls[5].Pt2 = new Vector2f(10.595f, 173.883f);

		//
		//coordinates of corner pockets
		//
		float cornerInX	    = 5.811f;
		float cornerInY		= 200.774f;	
		float cornerMiddleX = 170.97f;
		float cornerMiddleY = 105.419f;
		float cornerOutX = 176.781f;
		float cornerOutY = 95.355f;

		// Pocket jaws reuse cushion end points through new copies, so the shift loop moves each
		// copy once and shared ends stay coincident.
		walls[6].Pt1 = new Vector2f(-cornerInX, cornerInY);
		walls[6].Pt2 = new Vector2f(walls[0].Pt1);
		walls[7].Pt1 = new Vector2f(walls[0].Pt2);
		walls[7].Pt2 = new Vector2f(-cornerMiddleX, cornerMiddleY);

		walls[8].Pt1 = new Vector2f(-cornerOutX, cornerOutY);
		walls[8].Pt2 = new Vector2f(walls[1].Pt1);
		walls[9].Pt1 = new Vector2f(walls[1].Pt2);
		walls[9].Pt2 = new Vector2f(-cornerOutX, -cornerOutY);

		walls[10].Pt1 = new Vector2f(-cornerMiddleX, -cornerMiddleY);
		walls[10].Pt2 = new Vector2f(walls[2].Pt1);
		walls[11].Pt1 = new Vector2f(walls[2].Pt2);
		walls[11].Pt2 = new Vector2f(-cornerInX, -cornerInY);

		walls[12].Pt1 = new Vector2f(cornerInX, -cornerInY);
		walls[12].Pt2 = new Vector2f(walls[3].Pt1);
		walls[13].Pt1 = new Vector2f(walls[3].Pt2);
		walls[13].Pt2 = new Vector2f(cornerMiddleX, -cornerMiddleY);

		walls[14].Pt1 = new Vector2f(cornerOutX, -cornerOutY);
		walls[14].Pt2 = new Vector2f(walls[4].Pt1);
		walls[15].Pt1 = new Vector2f(walls[4].Pt2);
		walls[15].Pt2 = new Vector2f(cornerOutX, cornerOutY);

		walls[16].Pt1 = new Vector2f(cornerMiddleX, cornerMiddleY);
		walls[16].Pt2 = new Vector2f(walls[5].Pt1);
		walls[17].Pt1 = new Vector2f(walls[5].Pt2);
		walls[17].Pt2 = new Vector2f(cornerInX, cornerInY);
		
		//pocket openings
		walls[18].Pt1 = new Vector2f(cornerInX, cornerInY);
		walls[18].Pt2 = new Vector2f(-cornerInX, cornerInY);
		walls[19].Pt1 = new Vector2f(-cornerMiddleX, cornerMiddleY);
		walls[19].Pt2 = new Vector2f(-cornerOutX, cornerOutY);
		walls[20].Pt1 = new Vector2f(-cornerOutX, -cornerOutY);
		walls[20].Pt2 = new Vector2f(-cornerMiddleX, -cornerMiddleY);
		walls[21].Pt1 = new Vector2f(-cornerInX, -cornerInY);
		walls[21].Pt2 = new Vector2f(cornerInX, -cornerInY);
		walls[22].Pt1 = new Vector2f(cornerMiddleX, -cornerMiddleY);
		walls[22].Pt2 = new Vector2f(cornerOutX, -cornerOutY);
		walls[23].Pt1 = new Vector2f(cornerOutX, cornerOutY);
		walls[23].Pt2 = new Vector2f(cornerMiddleX, cornerMiddleY);
		
		//bit masks of the wall groups each segment belongs to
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
		
		//masks at the segment end points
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
		
		int i;

		//
		// zero corner radiuses
		//
		for (i = 0; i < 6; ++i)
		{
			// Clones, not aliases of Pt1/Pt2; an alias would be shifted twice by the loop below.
			walls[i].cornerCenter1 = walls[i].Pt1.Clone();
			walls[i].cornerCenter2 = walls[i].Pt2.Clone();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}
		
		// Requires walls to hold at least numTotalWalls non-null entries, and at least 24 for the
		// indices set above.
		for (i = 6; i < numTotalWalls; ++i)
		{
			walls[i].collisionPatternPt1 = walls[i].collisionPatternPt2 = 0;
			// Both corner fields share one zero vector; the shift loop skips them, so it is never
			// moved.
			walls[i].cornerCenter1 = walls[i].cornerCenter2 = new Vector2f();
			walls[i].cornerRadius1 = walls[i].cornerRadius2 = 0;
		}

		//
		// shift the segments for the table scale
		//
		for (i = 0; i < numTotalWalls; ++i)
		{
			// A point with x exactly -100 takes the +dx branch.
			if (walls[i].Pt1.x > -100 && walls[i].Pt1.x < 100)
				walls[i].Pt1.y += (walls[i].Pt1.y < 0 ? -dy : dy) * 2;
			else
			{
				walls[i].Pt1.x += walls[i].Pt1.x < -100 ? -dx : dx;
				walls[i].Pt1.y += walls[i].Pt1.y < 0 ? -dy : dy;
			}

			if (walls[i].Pt2.x > -100 && walls[i].Pt2.x < 100)
				walls[i].Pt2.y += (walls[i].Pt2.y < 0 ? -dy : dy) * 2;
			else
			{
				walls[i].Pt2.x += walls[i].Pt2.x < -100 ? -dx : dx;
				walls[i].Pt2.y += walls[i].Pt2.y < 0 ? -dy : dy;
			}

			if (i < 6)
			{
				
				if (walls[i].cornerCenter1.x > -100 && walls[i].cornerCenter1.x < 100)
					walls[i].cornerCenter1.y += (walls[i].cornerCenter1.y < 0 ? -dy : dy) * 2;
				else
				{
					walls[i].cornerCenter1.x += walls[i].cornerCenter1.x < -100 ? -dx : dx;
					walls[i].cornerCenter1.y += walls[i].cornerCenter1.y < 0 ? -dy : dy;
				}
				
				
				if (walls[i].cornerCenter2.x > -100 && walls[i].cornerCenter2.x < 100)
					walls[i].cornerCenter2.y += (walls[i].cornerCenter2.y < 0 ? -dy : dy) * 2;
				else
				{
					walls[i].cornerCenter2.x += walls[i].cornerCenter2.x < -100 ? -dx : dx;
					walls[i].cornerCenter2.y += walls[i].cornerCenter2.y < 0 ? -dy : dy;
				}
			}
		}
		
		//
		// pocket adjustment
		//
		pockets[0] = new Vector2f(0, 191.2f);
		pockets[1] = new Vector2f(-165.584f, 95.6f);
		pockets[2] = new Vector2f(-165.584f, -95.6f);
		pockets[3] = new Vector2f(0, -191.2f);
		pockets[4] = new Vector2f(165.584f, -95.6f);
		pockets[5] = new Vector2f(165.584f, 95.6f);
		
		// Pockets get the same shift rule as the walls, so they stay aligned with the jaws.
		for (i = 0; i < 6; ++i)
		{
			if (pockets[i].x > -100 && pockets[i].x < 100)
				pockets[i].y += (pockets[i].y < 0 ? -dy : dy) * 2;
			else
			{
				pockets[i].x += pockets[i].x < -100 ? -dx : dx;
				pockets[i].y += pockets[i].y < 0 ? -dy : dy;
			}

			//compute unit normal to the pocket
			Vector2f pocketPt = vector2fFactory.FetchInit(pockets[i].x, pockets[i].y);
			pointerTiltAxis[i] = new Vector2f();
			pocketPt.UnitNormal(pointerTiltAxis[i]);
			// Returns the one vector fetched by FetchInit; fetch and release must stay paired.
			vector2fFactory.Release(1);
		}

		//compute pocket fall-off ranges
		fallOffPocketDist2 = 10.5f;
		// Kept squared so it can be compared with squared distances without a square root: 10.5^2
		// = 110.25.
		fallOffPocketDist2 *= fallOffPocketDist2;

		//precompute unit normals
		for (i = 0; i < numTotalWalls; ++i)
		{
			// Must run after the shift: a segment whose ends fall in different regions, like wall
			// 0, changes direction when scaled.
			walls[i].uNormal = walls[i].Pt2.sub(walls[i].Pt1).UnitNormal();
		}
		
		// Only x is moved; at scale 1 the spots stay at 65 and -100.
		footSpot.x = 65.0f + 65.0f * dx / walls[4].Pt1.x;
		headSpot.x = (-100.0f - 100.0f * dx / walls[4].Pt1.x);

		//
		// generate table meshes
		//
		tableMesh = PoolHexTableHiresGeometry.CreateMesh(dx, dy);
		cushionMesh = PoolHexSharpCushionGeometry.CreateMesh(dx, dy);
		railMesh = PoolHexRailHiresGeometry.CreateMesh(dx, dy);
		cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
	}
	
	
	
}
