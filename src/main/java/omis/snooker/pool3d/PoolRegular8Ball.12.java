package omis.snooker.pool3d;

/**
 * Regular 8-ball pool game board.
 */
public class PoolRegular8Ball extends GameBoard
{
    /** Tables of Vertex Coordinates & Indexes */
    static Mesh tableMesh        = null;
    static Mesh cushionMesh      = null;
    static Mesh railMesh         = null;
    static Mesh cueMesh          = null;

    /** pocket centres */
    Vector2f [] pockets;
    
    /**
     * Indexes 0 to 59 hold the major cushion walls, six groups of ten, and the corner walls follow
     * from 60. Every element up to numTotalWalls must already exist, since this class only sets
     * their fields.
     */
    Wall [] walls;
    int     numMajorWalls; // number of major walls
    int     numTotalWalls; // major walls plus those at corners
    /**
     * Set below to 10.5 * 10.5 = 110.25, so it is compared with squared distances, not plain ones.
     */
    float fallOffPocketDist2; // squared distance to a pocket centre

    /** Head, Foot Spots */
    Vector2f headSpot;
    Vector2f footSpot;

    /** Table Scale */
    float tableScale;

    /**
     * Initialize the walls, pockets, spots and meshes of the round table
     */
    protected void InitializeRoundWalls(boolean bCurved) {
    	// Expects walls to hold at least numTotalWalls entries, pockets at least six, and headSpot
    	// and footSpot to be non-null. Everything is overwritten on each call.
    	int index = 0;

    	// The corner-wall count differs by mode: 18 for curved, giving 78 walls in all. The
    	// straight mode adds two short walls at each of the six pockets, giving 18 + 12 = 30 and
    	// 90 walls in all.
    	numMajorWalls = 60;
    	numTotalWalls = (bCurved ? numMajorWalls + 18 : numMajorWalls + 30);

    	float quadraticTermV = 0;
    	float quadraticTermH = 0;
    	// With the scale at 1 both quadratic terms stay 0, so the spots and meshes below use the
    	// unscaled table.
    	tableScale = 1;
    	if (tableScale != 1) {
    		quadraticTermH = 191.2f * (tableScale - 1) * Utils.cos30;
    		quadraticTermV = 191.2f * (tableScale - 1) * Utils.sin30;
    	}
    	
        // This reset must come before the corner walls are built, because the straight-mode blocks
        // set collisionPatternPt1 and Pt2 on some of them. Running it later would clear those
        // values.
        for (int ii = 0; ii < numTotalWalls; ii++){ walls[ii].collisionPatternPt1 = 0; walls[ii].collisionPatternPt2 = 0; walls[ii].cornerRadius2 = walls[ii].cornerRadius1 = 0; }

    	// starting points of the major walls, beginning at the top edge
        if (bCurved)	walls[index++].Pt1 = new Vector2f(-15.401f, 176.031f);
        else 			walls[index++].Pt1 = new Vector2f(-11.557f, 176.322f);
    	
    	walls[index++].Pt1 = new Vector2f(-30.684f, 174.019f);
    	walls[index++].Pt1 = new Vector2f(-45.734f, 170.682f);
    	walls[index++].Pt1 = new Vector2f(-60.436f, 166.047f);
    	walls[index++].Pt1 = new Vector2f(-74.678f, 160.148f);
    	walls[index++].Pt1 = new Vector2f(-88.352f, 153.030f);
    	walls[index++].Pt1 = new Vector2f(-101.353f, 144.747f);
    	walls[index++].Pt1 = new Vector2f(-113.583f, 135.363f);
    	walls[index++].Pt1 = new Vector2f(-124.948f, 124.948f);
    	walls[index++].Pt1 = new Vector2f(-135.363f, 113.583f);
        // The last wall of each group of ten gets its Pt2 here, at the pocket jaw. The joining
        // loop further down stops at jj < 9, so this value is kept.
        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(-144.747f,101.353f);
    	else 			walls[index - 1].Pt2 = new Vector2f(-146.921f,98.169f);
        
        // The first wall after a pocket starts at a different jaw point in each mode, so both
        // cushion modes leave the same pocket gap shape only through these paired values.
        if (bCurved)	walls[index++].Pt1 = new Vector2f(-160.148f,74.678f);
    	else 			walls[index++].Pt1 = new Vector2f(-158.477f,78.152f);
        
    	walls[index++].Pt1 = new Vector2f(-166.047f,60.436f );
    	walls[index++].Pt1 = new Vector2f(-170.682f,45.734f );
    	walls[index++].Pt1 = new Vector2f(-174.019f,30.684f );
    	walls[index++].Pt1 = new Vector2f(-176.031f,15.401f );
    	walls[index++].Pt1 = new Vector2f(-176.703f, 0.000f );
    	walls[index++].Pt1 = new Vector2f(-176.031f,-15.401f );
    	walls[index++].Pt1 = new Vector2f(-174.019f,-30.684f );
    	walls[index++].Pt1 = new Vector2f(-170.682f,-45.734f );
    	walls[index++].Pt1 = new Vector2f(-166.047f,-60.436f );

        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(-160.148f,-74.678f);
    	else 			walls[index - 1].Pt2 = new Vector2f(-158.477f,-78.153f);

        if (bCurved)	walls[index++].Pt1 = new Vector2f(-144.747f,-101.353f);
    	else 			walls[index++].Pt1 = new Vector2f(-146.921f,-98.169f );

    	walls[index++].Pt1 = new Vector2f(-135.363f,-113.583f);
    	walls[index++].Pt1 = new Vector2f(-124.948f,-124.948f);
    	walls[index++].Pt1 = new Vector2f(-113.583f,-135.363f);
    	walls[index++].Pt1 = new Vector2f(-101.353f,-144.747f);
    	walls[index++].Pt1 = new Vector2f(-88.352f,-153.030f );
    	walls[index++].Pt1 = new Vector2f(-74.678f,-160.148f );
    	walls[index++].Pt1 = new Vector2f(-60.436f,-166.047f );
    	walls[index++].Pt1 = new Vector2f(-45.734f,-170.682f );
    	walls[index++].Pt1 = new Vector2f(-30.684f,-174.019f);

        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(-15.401f,-176.031f);
    	else 			walls[index - 1].Pt2 = new Vector2f(-11.556f,-176.322f);
    	
        if (bCurved)	walls[index++].Pt1 = new Vector2f(15.401f,-176.031f);
    	else 			walls[index++].Pt1 = new Vector2f(11.557f,-176.322f);
    	
    	walls[index++].Pt1 = new Vector2f(30.684f,-174.019f );
    	walls[index++].Pt1 = new Vector2f(45.734f,-170.682f );
    	walls[index++].Pt1 = new Vector2f(60.436f,-166.047f );
    	walls[index++].Pt1 = new Vector2f(74.678f,-160.148f );
    	walls[index++].Pt1 = new Vector2f(88.352f,-153.030f );
    	walls[index++].Pt1 = new Vector2f(101.353f,-144.747f );
    	walls[index++].Pt1 = new Vector2f(113.583f,-135.363f );
    	walls[index++].Pt1 = new Vector2f(124.948f,-124.948f );
    	walls[index++].Pt1 = new Vector2f(135.363f,-113.583f );

        if (bCurved)	walls[index - 1].Pt2 = new Vector2f(144.747f,-101.353f);
    	else 			walls[index - 1].Pt2 = new Vector2f(146.921f,-98.169f );

        if (bCurved)	walls[index++].Pt1 = new Vector2f(160.148f,-74.678f);
    	else 			walls[index++].Pt1 = new Vector2f(158.477f,-78.152f );

    	walls[index++].Pt1 = new Vector2f(166.047f,-60.436f );
    	walls[index++].Pt1 = new Vector2f(170.682f,-45.734f );
    	walls[index++].Pt1 = new Vector2f(174.019f,-30.684f );
    	walls[index++].Pt1 = new Vector2f(176.031f,-15.401f );
    	walls[index++].Pt1 = new Vector2f(176.703f,  0.000f );
    	walls[index++].Pt1 = new Vector2f(176.031f, 15.401f );
    	walls[index++].Pt1 = new Vector2f(174.019f, 30.684f );
    	walls[index++].Pt1 = new Vector2f(170.682f, 45.734f );
    	walls[index++].Pt1 = new Vector2f(166.047f, 60.436f );

        if (bCurved)    walls[index - 1].Pt2 = new Vector2f(160.148f,74.678f);
    	else 			walls[index - 1].Pt2 = new Vector2f(158.477f,78.153f );
        
    	if (bCurved)	walls[index++].Pt1 = new Vector2f(144.747f, 101.353f);
    	else 			walls[index++].Pt1 = new Vector2f(146.921f, 98.169f );
    	
    	walls[index++].Pt1 = new Vector2f(135.363f, 113.583f );
    	walls[index++].Pt1 = new Vector2f(124.948f, 124.948f );
    	walls[index++].Pt1 = new Vector2f(113.583f, 135.363f );
    	walls[index++].Pt1 = new Vector2f(101.353f, 144.747f );
    	walls[index++].Pt1 = new Vector2f( 88.352f, 153.030f );
    	walls[index++].Pt1 = new Vector2f( 74.678f, 160.148f );
    	walls[index++].Pt1 = new Vector2f( 60.436f, 166.047f );
    	walls[index++].Pt1 = new Vector2f( 45.734f, 170.682f );
    	walls[index++].Pt1 = new Vector2f( 30.684f, 174.019f );

        if (bCurved)    walls[index - 1].Pt2 = new Vector2f(15.401f, 176.031f);
    	else 			walls[index - 1].Pt2 = new Vector2f(11.556f, 176.322f);

    	// within each group of ten, a wall ends where the next one starts
    	
    	for (int jj = 0 ; jj < 9; jj++){
    		// After the 60 major walls, index is 60, so index - 60 + jj is just jj. Each line
    		// joins one group of ten, for example walls[3].Pt2 = walls[4].Pt1.
    		walls[index-60+jj].Pt2 = new Vector2f(walls[index - 60 + jj + 1].Pt1);
    		walls[index - 50 + jj].Pt2 = new Vector2f(walls[index -50 + jj + 1].Pt1);
    		walls[index - 40 + jj].Pt2 = new Vector2f(walls[index -40 + jj + 1].Pt1);
    		walls[index - 30 + jj].Pt2 = new Vector2f(walls[index -30 + jj + 1].Pt1);
    		walls[index - 20 + jj].Pt2 = new Vector2f(walls[index -20 + jj + 1].Pt1);
    		walls[index - 10 + jj].Pt2 = new Vector2f(walls[index -10 + jj + 1].Pt1);
    	}
    	
    	// walls at the corners
    	float corner0X = 5.811f;
    	float corner0Y = 200.774f;
    	float corner1X = 170.970f;
    	float corner1Y = 105.419f;
    	float corner2X = 176.781f;
    	float corner2Y = 95.355f;
    	
    	// The order in which corner walls are added here must match the collisionPattern sequence
    	// that starts at kk = 60. Inserting or moving a wall shifts every later pattern.
    	walls[index].Pt1 = new Vector2f(-corner0X,corner0Y);
    	walls[index++].Pt2 = new Vector2f(-8.660f,184.238f );
    	// In straight mode two extra walls join the pocket jaw to the cushion ends. This one runs
    	// to walls[0].Pt1 (-11.557, 176.322), and the next starts at walls[9].Pt2 (-146.921,
    	// 98.169).
    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(-8.660f,184.238f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		// Each extra wall's end pattern repeats the value given to the matching major wall
    		// further down (23808 here and on walls[0]).
    		walls[index].collisionPatternPt1 = 23808;
    		walls[index++].Pt2 = new Vector2f(-11.557f,176.322f );
    		walls[index].Pt1 = new Vector2f(-146.921f,98.169f );
    		walls[index].Pt2 = new Vector2f(-155.225f,99.619f);
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 3840;
    	}
    	
    	walls[index].Pt1 = new Vector2f(-155.225f,99.619f);
    	walls[index++].Pt2 = new Vector2f(-corner1X,corner1Y);

    	walls[index].Pt1 = new Vector2f(-corner2X,corner2Y);
    	walls[index++].Pt2 = new Vector2f(-163.885f, 84.619f);
    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(-163.885f,84.619f);
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 1796;
    		walls[index++].Pt2 = new Vector2f(-158.477f,78.152f);
    		walls[index].Pt1 = new Vector2f(-158.477f,-78.153f);
    		walls[index].Pt2 = new Vector2f(-163.885f,-84.619f);
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 269;

    	}
    	walls[index].Pt1 = new Vector2f(-163.885f,-84.619f);
    	walls[index++].Pt2 = new Vector2f(-corner2X,-corner2Y);
    	walls[index].Pt1 = new Vector2f(-corner1X,-corner1Y);
    	walls[index++].Pt2 = new Vector2f(-155.225f,-99.619f);

    	if (!bCurved){
    		walls[index].Pt1 = new Vector2f(-155.225f,-99.619f);
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 15;
    		walls[index++].Pt2 = new Vector2f(-146.921f,-98.169f);
    		walls[index].Pt1 = new Vector2f(-11.556f,-176.322f );
    		walls[index].Pt2 = new Vector2f(-8.660f,-184.238f );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 87;

    	}
    	walls[index].Pt1 = new Vector2f(-8.660f,-184.238f );
    	walls[index++].Pt2 = new Vector2f(-corner0X,-corner0Y );
    	walls[index].Pt1 = new Vector2f(corner0X,-corner0Y );
    	walls[index++].Pt2 = new Vector2f(8.660f,-184.238f );

    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(8.660f,-184.238f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 186;
    		walls[index++].Pt2 = new Vector2f(11.557f,-176.322f );
    		walls[index].Pt1 = new Vector2f(146.921f,-98.169f );
    		walls[index].Pt2 = new Vector2f(155.225f,-99.619f  );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 240;

    	}
    	
    	walls[index].Pt1 = new Vector2f(155.225f,-99.619f  );
    	walls[index++].Pt2 = new Vector2f(corner1X,-corner1Y);
    	walls[index].Pt1 = new Vector2f(corner2X,-corner2Y);
    	walls[index++].Pt2 = new Vector2f(163.885f,-84.619f );

    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(163.885f,-84.619f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 8416;
    		walls[index++].Pt2 = new Vector2f(158.477f,-78.152f );

    		walls[index].Pt1 = new Vector2f(158.477f,78.152f );
    		walls[index].Pt2 = new Vector2f(163.885f,84.619f  );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 45184;
    	}
    	
    	walls[index].Pt1 = new Vector2f(163.885f,84.619f ); 
    	walls[index++].Pt2 = new Vector2f(corner2X,corner2Y); 
    	walls[index].Pt1 = new Vector2f(corner1X,corner1Y); 
    	walls[index++].Pt2 = new Vector2f(155.225f,99.619f );

    	if (!bCurved) {
    		walls[index].Pt1 = new Vector2f(155.225f,99.619f );
    		walls[index].cornerCenter1 = new Vector2f(walls[index].Pt1);
    		walls[index].collisionPatternPt1 = 61440;
    		walls[index++].Pt2 = new Vector2f(146.921f,98.169f );
    		walls[index].Pt1 = new Vector2f(11.556f,176.322f );
    		walls[index].Pt2 = new Vector2f(8.660f,184.238f );
    		walls[index].cornerCenter2 = new Vector2f(walls[index].Pt2);
    		walls[index++].collisionPatternPt2 = 59904;

    	}

    	walls[index].Pt1 = new Vector2f(8.660f,184.238f );
    	walls[index++].Pt2 = new Vector2f(corner0X,corner0Y );
    	// The last six walls run across the back of each pocket. This one spans x from 5.811 to
    	// -5.811 at y 200.774, about 9.6 beyond the pocket centre at (0, 191.2).
    	walls[index].Pt1 = new Vector2f(corner0X,corner0Y );
    	walls[index++].Pt2 = new Vector2f(-corner0X,corner0Y );

    	walls[index].Pt1 = new Vector2f(-corner1X,corner1Y );
    	walls[index++].Pt2 = new Vector2f(-corner2X,corner2Y );

    	walls[index].Pt1 = new Vector2f(-corner2X,-corner2Y );
    	walls[index++].Pt2 = new Vector2f(-corner1X,-corner1Y );

    	walls[index].Pt1 = new Vector2f(-corner0X,-corner0Y );
    	walls[index++].Pt2 = new Vector2f(corner0X,-corner0Y );

    	walls[index].Pt1 = new Vector2f(corner1X,-corner1Y );
    	walls[index++].Pt2 = new Vector2f(corner2X,-corner2Y );

    	walls[index].Pt1 = new Vector2f(corner2X,corner2Y );
    	walls[index++].Pt2 = new Vector2f(corner1X,corner1Y );

    	// Every wall in a group of ten shares one collisionPattern. Groups run 0-9, 10-19 and so
    	// on in the same order as the arcs above.
    	for (int jj = 0; jj < 10; jj++) {
    		walls[jj].collisionPattern = 23812;
    		walls[jj+10].collisionPattern = 3855;
    		walls[jj+20].collisionPattern = 343;
    		walls[jj+30].collisionPattern = 8378;
    		walls[jj+40].collisionPattern = 61680;
    		walls[jj+50].collisionPattern = 60032;
    	}
    	
    	// Here kk repeats the order of index in the corner section: one value per wall, plus a
    	// duplicated pair inside each straight-only block. Curved ends at kk = 78 and straight at
    	// 90.
    	int kk= 60;
    	walls[kk++].collisionPattern = 24320;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 24320;
    		walls[kk++].collisionPattern = 3584; 
    	}
    	walls[kk++].collisionPattern = 3584; 
    	walls[kk++].collisionPattern = 1792;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 1792;
    		walls[kk++].collisionPattern = 13;
    	}
    	walls[kk++].collisionPattern = 13;
    	walls[kk++].collisionPattern = 11;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 11;
    		walls[kk++].collisionPattern = 95; 
    	}
    	walls[kk++].collisionPattern = 95; 
    	walls[kk++].collisionPattern = 250;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 250;
    		walls[kk++].collisionPattern = 112;
    	}
    	walls[kk++].collisionPattern = 112;
    	walls[kk++].collisionPattern = 224;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 224;
    		walls[kk++].collisionPattern = 45056; 
    	}
    	walls[kk++].collisionPattern = 45056; 
    	walls[kk++].collisionPattern = 53248;
    	if (!bCurved)
    	{
    		walls[kk++].collisionPattern = 53248;
    		walls[kk++].collisionPattern = 64000;
    	}
    	walls[kk++].collisionPattern = 64000;
    	walls[kk++].collisionPattern = 52224;
    	walls[kk++].collisionPattern = 3328; 
    	walls[kk++].collisionPattern = 7;
    	walls[kk++].collisionPattern = 51;
    	walls[kk++].collisionPattern = 176; 
    	walls[kk++].collisionPattern = 57344; 

    	// These endpoint patterns apply only to the two ends of each group, at the pocket jaws.
    	walls[0].collisionPatternPt1 = 23808;
    	walls[9].collisionPatternPt2 = 3840;  
    
    	walls[10].collisionPatternPt1 = 1796;
    	walls[19].collisionPatternPt2 = 269;
    
    	walls[20].collisionPatternPt1 = 15;
    	walls[29].collisionPatternPt2 = 87;

    	walls[30].collisionPatternPt1 = 186;
    	walls[39].collisionPatternPt2 = 240;
    
    	walls[40].collisionPatternPt1 = 8416;    
    	walls[49].collisionPatternPt2 = 45184;
    
    	walls[50].collisionPatternPt1 = 61440;
    	walls[59].collisionPatternPt2 = 59904;

    	if (bCurved) {
    		// In curved mode the jaw corners are arcs of radius 8 about these centres rather than
    		// the wall endpoints.
    		walls[0].cornerCenter1 = new Vector2f(-16.669f,183.943f);
    		walls[9].cornerCenter2 = new Vector2f(-150.965f,106.408f);
    		walls[10].cornerCenter1 = new Vector2f(-167.634f,77.536f);
    		walls[19].cornerCenter2 = new Vector2f(-167.634f,-77.536f );
    		walls[20].cornerCenter1 = new Vector2f(-150.965f,-106.407f);
    		walls[29].cornerCenter2 = new Vector2f(-16.669f,-183.943f);
    		walls[30].cornerCenter1 = new Vector2f(16.669f,-183.943f);
    		walls[39].cornerCenter2 = new Vector2f(150.965f,-106.408f);
    		walls[40].cornerCenter1 = new Vector2f(167.634f,-77.536f);
    		walls[49].cornerCenter2 = new Vector2f(167.634f,77.536f);
    		walls[50].cornerCenter1 = new Vector2f(150.965f,106.407f);
    		walls[59].cornerCenter2 = new Vector2f(16.669f,183.943f);

    		walls[0].cornerRadius1 = walls[9].cornerRadius2 = walls[10].cornerRadius1 = walls[19].cornerRadius2 = walls[20].cornerRadius1 = walls[29].cornerRadius2 =
    			walls[30].cornerRadius1 = walls[39].cornerRadius2 = walls[40].cornerRadius1 = walls[49].cornerRadius2 = walls[50].cornerRadius1 = walls[59].cornerRadius2 = 8.0f;
    	}
    	else {
    		// In straight mode the corner centre is the endpoint itself with radius 0, so the jaw
    		// acts as a sharp point.
    		walls[0].cornerCenter1 = new Vector2f(walls[0].Pt1);
    		walls[9].cornerCenter2 = new Vector2f(walls[9].Pt2);
    		walls[10].cornerCenter1 = new Vector2f(walls[10].Pt1);
    		walls[19].cornerCenter2 = new Vector2f(walls[19].Pt2);
    		walls[20].cornerCenter1 = new Vector2f(walls[20].Pt1);
    		walls[29].cornerCenter2 = new Vector2f(walls[29].Pt2);
    		walls[30].cornerCenter1 = new Vector2f(walls[30].Pt1);
    		walls[39].cornerCenter2 = new Vector2f(walls[39].Pt2);
    		walls[40].cornerCenter1 = new Vector2f(walls[40].Pt1);
    		walls[49].cornerCenter2 = new Vector2f(walls[49].Pt2);
    		walls[50].cornerCenter1 = new Vector2f(walls[50].Pt1);
    		walls[59].cornerCenter2 = new Vector2f(walls[59].Pt2);

    		walls[0].cornerRadius1 = walls[9].cornerRadius2 = walls[10].cornerRadius1 = walls[19].cornerRadius2 = walls[20].cornerRadius1 = walls[29].cornerRadius2 =
        		walls[30].cornerRadius1 = walls[39].cornerRadius2 = walls[40].cornerRadius1 = walls[49].cornerRadius2 = walls[50].cornerRadius1 = walls[59].cornerRadius2 = 0.0f;
    		
    	}

    	// Pocket Centres
    	pockets[0] = new Vector2f(0,191.2f );
    	// All six pockets lie on a circle of radius 191.2 spaced 60 degrees apart: 191.2 * cos30 =
    	// 165.584 and 191.2 * sin30 = 95.6.
    	pockets[1] = new Vector2f(-165.584f,95.6f);
    	pockets[2] = new Vector2f(-165.584f,-95.6f  );
    	pockets[3] = new Vector2f(0, -191.2f );
    	pockets[4] = new Vector2f(165.584f,-95.6f  );
    	pockets[5] = new Vector2f(165.584f,95.6f);
    	
        fallOffPocketDist2 = 10.5F;
        fallOffPocketDist2 *= fallOffPocketDist2; // squared

        for (int ii = 0; ii < numTotalWalls; ii++)
        {
        	// The normals need final endpoints, so this must run after every corner wall is
        	// placed. It covers all numTotalWalls, corners included.
        	walls[ii].uNormal = walls[ii].Pt2.sub(walls[ii].Pt1).UnitNormal();
        }

        // Head, Foot Spots
        footSpot.x = 65.0f + 65*quadraticTermH/walls[4].Pt1.x; 
        // With both quadratic terms 0 the spots land at x = 65 and x = -100. walls[4].Pt1.x is
        // -74.678 in both modes, so the division never divides by zero.
        headSpot.x = -100.0f - 100*quadraticTermH/walls[4].Pt1.x ;

    	// The mesh fields are static, so these assignments replace the meshes seen by every
    	// instance. Only the cushion mesh differs between the two modes.
    	if (bCurved) 
    	{
        	tableMesh   = PoolRoundTableGeometry.CreateMesh(quadraticTermH, quadraticTermV);
        	cushionMesh = PoolRoundCurvedCushionGeometry.CreateMesh(quadraticTermH, quadraticTermV);
            railMesh    = PoolRoundRailGeometry.CreateMesh(quadraticTermH, quadraticTermV);
            cueMesh     = PoolRegularCueHiresGeometry.CreateMesh();
    	}
    	else
    	{
         	tableMesh   =  PoolRoundTableGeometry.CreateMesh(quadraticTermH, quadraticTermV);
        	cushionMesh = PoolRoundStraightCushionGeometry.CreateMesh(quadraticTermH, quadraticTermV);
            railMesh    = PoolRoundRailGeometry.CreateMesh(quadraticTermH, quadraticTermV);
            
            cueMesh = PoolRegularCueHiresGeometry.CreateMesh();
    	}
    }
}
