/*
 * Runs carrom on a flat polygonal board. InitializeWalls builds the outline, walls, pockets and
 * marking meshes from sides, boardR and startAng, which subclasses change in their constructors.
 * Each turn places the striker on the player's line, starting from SpotStriker and moved by drag,
 * D-pad or trackball, and then flicks it. During motion CheckCoinWallCollision reports the
 * earliest wall contact and ResolveCoinWallCollision reflects it. UpdateCoinPositions drops pieces
 * whose centre is over a hole. AnalyzeStrokeOutcome applies the rules and passes the turn or ends
 * the board. queenOwner and queenPending carry the queen across strokes and are saved with the
 * game.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.ByteBuffer;

import omis.snooker.pool3d.GameSelection.GameSelection;
import omis.snooker.pool3d.Settings.Settings;

/**
 * Square carrom: the striker (0), nine white (1-9) and nine black (10-18) coins and the red queen
 * (19) on a board with a pocket in each corner. The player who breaks plays white.
 *
 * This class also carries what the other carrom boards and crokinole share: the board as a
 * regular polygon (sides corners at boardR, the first at startAng degrees) with its frame, marks
 * and pockets; the walls on that outline; the striker placed on the player's line and flicked;
 * the drawing of the flat pieces; the computer's shot. Units: 4 to the centimetre, so the square
 * board is 296 across inside its frame.
 */
public class CarromBoardSquare extends GameBoard
{
    /**
     * Coin indices; the coins between them take their colour from Cell: 1-9 white, 10-18 black.
     */
    static final int STRIKER = 0, QUEEN = 19;
    /**
     * In board units of 4 to the centimetre, the striker's diameter of 16.6 is about 4.2 cm.
     */
    static final float COIN_R = 6.4f, STRIKER_R = 8.3f, POCKET_R = 9.5f;
    /** Speed of the flicked piece per unit of stroke, and the board's sliding friction. */
    static final float IMPULSE = 0.1f, FRICTION = 0.1f;
    /** Cells of the coin texture: white, black, red, the striker's blue, the pegs' grey. */
    static final int WHITE = 0, BLACK = 1, RED = 2, BLUE = 3, GREY = 4, CELLS = 5;

    /**
     * Kept apart so the round board can have 72 wall segments but only four pockets.
     */
    int sides = 4, nPockets = 4;
    /**
     * 209.3 is the square's corner radius: 209.3 × cos 45° ≈ 148, half of the 296 across.
     */
    float boardR = 209.3f, startAng = 45;
    /** The players' lines: at baseDist from the centre, baseHalf to each side of the middle. */
    float baseDist = 101, baseHalf = 94;
    /**
     * The striker is three times a coin's mass; Initialize feeds these ratios into the Coefs
     * tables.
     */
    float strikerMass = 3, coinMass = 1;
    float[] outline;
    Wall[] walls;
    int numWalls;
    Vector2f[] pockets;
    /** Pieces that never move (the pegs of crokinole). */
    Coin[] fixedPieces = new Coin[0];
    /**
     * Built once per InitializeWalls from outline and pockets.
     */
    Mesh plateMesh, frameMesh, railMesh, marksMesh;

    int queenOwner = -1;    // the player who covered the queen
    int queenPending = -1;  // the player who pocketed it and must cover it with this stroke

    public CarromBoardSquare()
    {
        // Twenty pieces: striker 0, eighteen coins and the queen at 19.
        MAXCOINS = 20;
        boardOverType = 1;  // the points of the boards add up
        // Wall restitution: ResolveCoinWallCollision leaves 0.7 of the speed into a wall as speed
        // away from it.
        eCush = 0.7f;
    }

    @Override
    public boolean Initialize(int nPlayers)
    {
        if (!super.Initialize(nPlayers))
            return false;
        // sccoll gets the coefficients for strikerMass hitting coinMass, cscoll the reverse, and
        // cccoll two coins; they are filled after super.Initialize succeeds.
        Coefs(sccoll, strikerMass, coinMass);
        Coefs(cscoll, coinMass, strikerMass);
        Coefs(cccoll, coinMass, coinMass);
        // ResetGame also places the pieces and clears the queen state.
        return ResetGame(true, true);
    }

    /** Speeds along the line of centres after a hit of mass m1 on mass m2 (restitution 0.9). */
    static void Coefs(float[] k, float m1, float m2)
    {
        float e = 0.9f;
        // One-dimensional impact: k[0] and k[1] weight the first body's and second body's incoming
        // speeds in the first body's outgoing speed, k[2] and k[3] in the second's. With m1 = 3
        // and m2 = 1, k[0] = 0.525 and k[2] = 1.425, so a resting coin hit by the striker leaves
        // at 1.425 of its speed.
        k[0] = (m1 - e * m2) / (m1 + m2);
        k[1] = (1 + e) * m2 / (m1 + m2);
        k[2] = (1 + e) * m1 / (m1 + m2);
        k[3] = (m2 - e * m1) / (m1 + m2);
    }

    @Override
    protected void setupCameraTilts()
    {
        // ChooseDisplayView passes these as the camera tilt for each orientation.
        portraitTilt = 50;
        landscapeTilt = 35;
    }

    @Override
    void initOptimumView(int playerID)
    {
        optimumView.rotX = 60;
        optimumView.rotY = 0;
        optimumView.eyeZ = 500;
        optimumViewInitialized = true;
    }

    //==============================================================================================
    // Pieces and board
    //==============================================================================================

    static int Cell(int i)
    {
        return i == STRIKER ? BLUE : i == QUEEN ? RED : i < 10 ? WHITE : BLACK;
    }

    int PlayerColour(int p)
    {
        // Any player other than the breaker gets black.
        return p == nBreakPlayer ? WHITE : BLACK;
    }

    Coin NewCoin(int i)
    {
        // The striker gets the larger radius and the blue cell; all pieces share one disc mesh.
        return new CarromCoin(i == STRIKER ? STRIKER_R : COIN_R, Cell(i), CarromCoin.discMesh);
    }

    @Override
    void CreateCoins()
    {
        for (int i = 0; i < MAXCOINS; i++)
        {
            aCoins[i] = NewCoin(i);
            // Three objects per index, each from NewCoin, so the live, historical and copy sets
            // match in radius and cell.
            aCoinsHistorical[i] = NewCoin(i);
            aCoinsCopy[i] = NewCoin(i);
        }
    }

    @Override
    public void InitializeWalls()
    {
        outline = new float[2 * sides];
        for (int i = 0; i < sides; i++)
        {
            // Corners run counterclockwise from startAng; the square's 45, 135, 225 and 315
            // degrees at 209.3 give corners at (±148, ±148).
            double a = Math.toRadians(startAng + 360.0 * i / sides);
            outline[2 * i] = (float) (boardR * Math.cos(a));
            outline[2 * i + 1] = (float) (boardR * Math.sin(a));
        }
        // BuildWalls reads outline, so it must come after the loop above.
        BuildWalls();
        // Each pocket touches the frame on both sides of its corner.
        pockets = new Vector2f[nPockets];
        // On the corner's bisector, the distance to each side is (boardR - d)·cos(π/sides);
        // setting that to POCKET_R makes the hole touch both sides. Square: 9.5 / 0.707 ≈ 13.4, so
        // d ≈ 195.9.
        float d = boardR - POCKET_R / Utils.cosf((float) Math.PI / sides);
        for (int i = 0; i < nPockets; i++)
        {
            double a = Math.toRadians(startAng + 360.0 * i / nPockets);
            pockets[i] = new Vector2f((float) (d * Math.cos(a)), (float) (d * Math.sin(a)));
        }
        plateMesh = TableGeometry.Plate(outline, TableGeometry.UNIT_UV);
        frameMesh = TableGeometry.Cushions(outline, new float[sides], TableGeometry.UNIT_UV);
        railMesh = TableGeometry.Rails(outline);
        MeshBuilder b = new MeshBuilder();
        // AddMarks draws a ring at each pocket, so the pockets must exist before it runs.
        AddMarks(b);
        marksMesh = b.build();
    }

    /** A wall on each side of the outline, its normal into the board. */
    void BuildWalls()
    {
        numWalls = sides;
        walls = new Wall[sides];
        for (int i = 0; i < sides; i++)
        {
            // j wraps to 0, so the last wall joins the last corner to the first.
            int j = (i + 1) % sides;
            Wall w = walls[i] = new Wall();
            w.Pt1.x = outline[2 * i];
            w.Pt1.y = outline[2 * i + 1];
            w.Pt2.x = outline[2 * j];
            w.Pt2.y = outline[2 * j + 1];
            // The side's direction is written into uNormal and then turned into the unit normal in
            // that same vector.
            w.Pt2.sub(w.Pt1, w.uNormal).UnitNormal(w.uNormal);
        }
    }

    /** The pockets, both players' lines with their end circles, and the centre circles. */
    void AddMarks(MeshBuilder b)
    {
        // r0 of 0 makes each pocket a filled disc.
        for (Vector2f p : pockets)
            Ring(b, p.x, p.y, 0, POCKET_R);
        for (int s = -1; s <= 1; s += 2)
        {
            for (int k = -1; k <= 1; k += 2)
            {
                // Each line is two strips, one striker radius either side of it, closed by end
                // rings at ±baseHalf. For y = -101 the strips lie at -109.3 and -92.7.
                float y = s * baseDist + k * STRIKER_R;
                Strip(b, -baseHalf, y, baseHalf, y, 1);
                Ring(b, k * baseHalf, s * baseDist, STRIKER_R - 1, STRIKER_R);
            }
        }
        // A wide circle round the centre, then a thin ring of a coin's size where the queen
        // starts.
        Ring(b, 0, 0, 33, 34);
        Ring(b, 0, 0, COIN_R, COIN_R + 1);
    }

    /** Ring r0..r1 round (x, y) just above the board, a disc when r0 is 0. */
    static void Ring(MeshBuilder b, float x, float y, float r0, float r1)
    {
        // Lifted 0.3 above the board surface so the marks draw over it rather than at the same
        // depth.
        float h = TableGeometry.CLOTH_Y + 0.3f;
        for (int i = 0; i < 32; i++)
        {
            // 32 steps of π/16 close the full circle.
            float c0 = Utils.cosf((float) Math.PI * i / 16), s0 = Utils.sinf((float) Math.PI * i / 16);
            float c1 = Utils.cosf((float) Math.PI * (i + 1) / 16), s1 = Utils.sinf((float) Math.PI * (i + 1) / 16);
            // Each quad runs inner, outer, outer, inner with the normal pointing up; texture
            // coordinates are zero because the marks are drawn in a plain colour.
            b.quad(b.vert(x + r0 * c0, h, y + r0 * s0, 0, 0), b.vert(x + r1 * c0, h, y + r1 * s0, 0, 0),
                    b.vert(x + r1 * c1, h, y + r1 * s1, 0, 0), b.vert(x + r0 * c1, h, y + r0 * s1, 0, 0), 0, 1, 0);
        }
    }

    /** Line of width w from (x0, y0) to (x1, y1) just above the board. */
    static void Strip(MeshBuilder b, float x0, float y0, float x1, float y1, float w)
    {
        float h = TableGeometry.CLOTH_Y + 0.3f, l = (float) Math.hypot(x1 - x0, y1 - y0);
        // (nx, ny) is the line's direction turned 90 degrees and scaled to half the width, so the
        // strip is w wide.
        float nx = (y0 - y1) * w / (2 * l), ny = (x1 - x0) * w / (2 * l);
        b.quad(b.vert(x0 + nx, h, y0 + ny, 0, 0), b.vert(x0 - nx, h, y0 - ny, 0, 0),
                b.vert(x1 - nx, h, y1 - ny, 0, 0), b.vert(x1 + nx, h, y1 + ny, 0, 0), 0, 1, 0);
    }

    /** The queen in the centre, six coins round her and twelve round those, colours alternating. */
    @Override
    public void ArrangeForOpeningShot()
    {
        bOpeningShot = true;
        for (int i = 0; i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            c.ClearVel();
            c.SetActive(Coin.Status.Active);
            // The sinking state is reset so pieces pocketed on the last board come back flat on
            // the board.
            c.curBaseY = c.boardBaseY;
            c.fallingInPocket = 0;
        }
        // The striker starts in the middle of the even player's line.
        aCoins[STRIKER].SetPos(0, -baseDist);
        aCoins[QUEEN].SetPos(0, 0);
        // d is the centre spacing: two coin radii plus coinGap.
        float d = 2 * COIN_R + coinGap;
        int white = 1, black = 10;
        for (int k = 0; k < 18; k++)
        {
            // The inner ring holds six coins at distance d, 60 degrees apart. The outer twelve lie
            // 30 degrees apart, alternating between 2d (in line with inner coins) and √3·d
            // (between them). Even k is white, which yields 9 white and 9 black; k = 7 sits at 30
            // degrees and √3·d, black.
            float r = k < 6 ? d : (k % 2 == 0 ? 2 * d : 1.7320508f * d);
            float a = Utils.DegToRad(k < 6 ? 60 * k : 30 * (k - 6));
            aCoins[k % 2 == 0 ? white++ : black++].SetPos(r * Utils.cosf(a), r * Utils.sinf(a));
        }
    }

    @Override
    boolean ResetGame(boolean bClearPoints, boolean switchPlayers)
    {
        ArrangeForOpeningShot();
        // The queen's owner and pending cover are cleared for the new board.
        queenOwner = queenPending = -1;
        return super.ResetGame(bClearPoints, switchPlayers);
    }

    //==============================================================================================
    // Physics: walls (straight, or pegs standing on the board), pockets, the flick, friction
    //==============================================================================================

    @Override
    public void CheckCoinWallCollision(int coinIdx)
    {
        // A negative coinIdx checks every piece; otherwise only that one.
        int start = coinIdx < 0 ? 0 : coinIdx, end = coinIdx < 0 ? MAXCOINS : coinIdx + 1;
        for (int ci = start; ci < end; ci++)
        {
            Coin c = aCoins[ci];
            if (c.eActive != Coin.Status.Active || !c.isMoving)
                continue;
            float r = c.GetRadius();
            for (int i = 0; i < numWalls; i++)
            {
                Wall w = walls[i];
                float t;
                if (w.cornerRadius1 > 0)
                {
                    // A peg: the centres come to r + its radius apart
                    float dx = c.pos.x - w.cornerCenter1.x, dy = c.pos.y - w.cornerCenter1.y;
                    // A peg contact solves |pos + vel·t - centre| = d, a quadratic with aa =
                    // |vel|², bb = offset·vel, cc = |offset|² - d².
                    float bb = dx * c.vel.x + dy * c.vel.y, d = r + w.cornerRadius1;
                    float aa = c.vel.Length2(), cc = dx * dx + dy * dy - d * d, disc = bb * bb - aa * cc;
                    // A non-negative bb means the piece is not closing on the peg; a negative disc
                    // means its path misses.
                    if (bb >= 0 || disc < 0)
                        continue;
                    // The smaller root is the first touch; an overlap already present (cc ≤ 0)
                    // gives t = 0.
                    t = cc <= 0 ? 0 : (-bb - Utils.sqrtf(disc)) / aa;
                }
                else
                {
                    // A non-negative vn means the piece moves along the wall or away from it.
                    float vn = c.vel.Dot(w.uNormal);
                    if (vn >= 0)
                        continue;
                    // dn is the centre's distance inside the wall line, and contact is at dn = r.
                    // With dn = 20, r = 6.4 and vn = -2, t = 6.8; a piece already past it gets 0.
                    float dn = (c.pos.x - w.Pt1.x) * w.uNormal.x + (c.pos.y - w.Pt1.y) * w.uNormal.y;
                    t = Math.max(0, (r - dn) / vn);
                }
                // The earliest contact wins; walls are stored as MAXCOINS + i in o2, which
                // ResolveCoinWallCollision undoes.
                if (t < tc0)
                {
                    tc0 = t;
                    o1 = ci;
                    o2 = MAXCOINS + i;
                }
            }
        }
    }

    @Override
    public void ResolveCoinWallCollision()
    {
        o2 -= MAXCOINS;
        Coin c = aCoins[o1];
        Wall w = walls[o2];
        Vector2f n = vector2fFactory.Fetch();
        if (w.cornerRadius1 > 0)
            c.pos.sub(w.cornerCenter1, n).Normalize();
        else
            n.CopyOf(w.uNormal);
        // Removing (1 + eCush) of the inward normal speed reverses it at 0.7 strength: v·n = -10
        // gives vn = -17 and a new normal speed of 7.
        float vn = (1 + eCush) * c.vel.Dot(n);
        // A piece already moving away is left alone.
        if (vn < 0)
        {
            c.vel.x -= vn * n.x;
            c.vel.y -= vn * n.y;
        }
        c.impact = true;
        // Returns the one vector fetched above.
        vector2fFactory.Release(1);
    }

    @Override
    public void UpdateCoinPositions(int coinIdx)
    {
        super.UpdateCoinPositions(coinIdx);
        int start = coinIdx < 0 ? 0 : coinIdx, end = coinIdx < 0 ? MAXCOINS : coinIdx + 1;
        for (int i = start; i < end; i++)
        {
            Coin c = aCoins[i];
            // Only active pieces in motion are tested against the holes.
            Vector2f p = (c.eActive == Coin.Status.Active && c.isMoving) ? PocketAt(c) : null;
            if (p == null)
                continue;
            c.SetActive(Coin.Status.InPocket);
            c.fallingInPocket = 1;
            c.pocketCenter.CopyOf(p);
            // pocketVector holds the offset from the piece to the pocket centre, beside the pocket
            // centre itself.
            p.sub(c.pos, c.pocketVector);
            // Pocketings past the array's length are not recorded in the order.
            if (nCoinsPocketed < aPocketedOrder.length)
                aPocketedOrder[nCoinsPocketed++] = i;
            // The sound plays only on a full update (coinIdx < 0).
            if (coinIdx < 0)
                PlaySound(9, 100);
        }
    }

    /** The pocket whose hole the piece's centre is over, or null. */
    Vector2f PocketAt(Coin c)
    {
        // The centre must be strictly inside the hole's radius; the first matching pocket is
        // returned.
        for (Vector2f p : pockets)
            if (c.pos.sub(p).Length2() < POCKET_R * POCKET_R)
                return p;
        return null;
    }

    @Override
    float SlideFriction()
    {
        // Both values come from this class's constants, and StrokeFor uses the same pair for the
        // computer's shots.
        return FRICTION;
    }

    @Override
    float FlickImpulse()
    {
        return IMPULSE;
    }

    //==============================================================================================
    // The turn: the striker on the player's line, placed, then flicked
    //==============================================================================================

    /** Point t (-1 to 1, left to right as he sees it) of the current player's line. */
    void LinePoint(float t, Vector2f out)
    {
        // For an even player (s = -1), t = -1 gives x = -94 at y = -101; an odd player faces the
        // other way, so his left is +x.
        float s = (nCurPlayer % 2 == 0) ? -1 : 1;
        out.x = -s * t * baseHalf;
        out.y = s * baseDist;
    }

    /** Moves p to the nearest point of the current player's line. */
    void ToBaseLine(Vector2f p)
    {
        float s = (nCurPlayer % 2 == 0) ? -1 : 1;
        // The inverse of LinePoint: x becomes t, clamped to -1..1, and y snaps to the line. An
        // even player's x = 120 gives t = 1.28, clamped to (94, -101).
        LinePoint(Math.max(-1, Math.min(1, -s * p.x / baseHalf)), p);
    }

    /** Placing: the D-pad's left and right slide the piece along the player's line, faster as the key repeats. */
    @Override
    boolean HandleKeyPadPositioning(int keyCode, KeyEvent ke)
    {
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)
            return false;
        // A step of 2 units that grows with key repeat: 2 at first, 32 at the sixth repeat.
        return SlideStriker((keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -2 : 2) * (1 + 3 * ke.getRepeatCount()));
    }

    /** Placing: the trackball's roll across slides the piece along the player's line. */
    @Override
    boolean HandleTrackBallPositioning(MotionEvent e, int pickedCoin)
    {
        // The trackball's raw x movement is scaled by 5 into units along the line.
        return SlideStriker(5 * e.getRawX());
    }

    /** The piece moved d units to the player's right, kept on his line. */
    boolean SlideStriker(float d)
    {
        Vector2f left = new Vector2f(), right = new Vector2f();
        LinePoint(-1, left);
        LinePoint(1, right);
        Coin c = aCoins[GetStrikerIndex()];
        // The unit vector from the left end to the right end, times d, then clamped back between
        // the ends by ToBaseLine.
        c.pos.addInPlace(right.sub(left).UnitVector().mul(d));
        ToBaseLine(c.pos);
        return true;
    }

    protected boolean IsStrikerPosValid()
    {
        int s = GetStrikerIndex();
        Coin st = aCoins[s];
        for (int i = 0; i < MAXCOINS; i++)
        {
            // Overlap is tested against every active piece; touching exactly is allowed.
            float d = st.GetRadius() + aCoins[i].GetRadius();
            if (i != s && aCoins[i].eActive == Coin.Status.Active && aCoins[i].pos.sub(st.pos).Length2() < d * d)
                return false;
        }
        return true;
    }

    /** The striker waits in the middle of the player's line, or the nearest free place of it. */
    void SpotStriker()
    {
        Coin c = aCoins[GetStrikerIndex()];
        c.ClearVel();
        c.curBaseY = c.boardBaseY;
        c.fallingInPocket = 0;
        // Marked RePosition while being placed; DropCoin makes it Active once its spot is valid.
        c.eActive = Coin.Status.RePosition;
        for (int k = 0; k < 41; k++)
        {
            // The tries go t = 0, -0.05, +0.05, -0.1 and so on out to ±1, 41 spots in all. If none
            // is free, the striker stays at t = 1, the last one tried.
            LinePoint((k % 2 == 0 ? 0.05f : -0.05f) * ((k + 1) / 2), c.pos);
            if (IsStrikerPosValid())
                return;
        }
    }

    @Override
    void SetDefaultNextPlayerState()
    {
        SetState(GameState.ePositionStriker);
        dpadState = DPADState.ePositionStriker;
        SpotStriker();
        nPickedCoin = -1;
        // The shot timer restarts for the new turn.
        shotBeginTick = SystemClock.elapsedRealtime();
        shotTimedOut = false;
    }

    @Override
    void SetState(GameState eState)
    {
        // Prompts show only to a human player, and only when prompts are not hidden.
        if (!Settings.hidePrompts && arrPlayers != null && !arrPlayers[nCurPlayer].bComputer
                && (eState == GameState.ePositionStriker || eState == GameState.eShootStriker))
            SetStatusMsg(_S(eState == GameState.ePositionStriker ? R.string.crm_place : R.string.shoot_stkr), 0, true);
        else
            ClearActionMsg();
        super.SetState(eState);
    }

    @Override
    void AssignNextPlayer(boolean bContinuePlayer)
    {
        // The aim and pick state are cleared before the turn moves on.
        cueTarget.x = cueTarget.y = 0;
        cueTipOffset = 0;
        cuePicked = false;
        super.AssignNextPlayer(bContinuePlayer);
        // The camera is re-aimed for the player now to move.
        ChooseDisplayView();
    }

    @Override
    protected int GetStrikerIndex()
    {
        return STRIKER;
    }

    @Override
    boolean isLegalObjectAimedAt(int i)
    {
        // No object (i < 0) is allowed, as are the queen and coins of the player's own colour.
        return i < 0 || i == QUEEN || Cell(i) == PlayerColour(nCurPlayer);
    }

    @Override
    protected boolean TryPickGamePiece(Vector3f vOrigin, Vector3f vDirection, float cameraZ)
    {
        int s = GetStrikerIndex();
        Coin c = aCoins[s];
        Vector3f P = renderer.vector3fFactoryUI.Fetch(), N = renderer.vector3fFactoryUI.FetchInit(0, 1, 0);
        // The pick radius is twice the striker's radius scaled by camera distance: cameraZ 300
        // gives 33.2.
        float r = 2 * c.GetRadius() * cameraZ / 150;
        // The ray meets the horizontal plane at the striker's base height; board y is the plane's
        // z.
        boolean hit = GetRayPlaneIntersection(vOrigin, vDirection, N, -c.boardBaseY, P)
                && (P.x - c.pos.x) * (P.x - c.pos.x) + (P.z - c.pos.y) * (P.z - c.pos.y) < r * r;
        renderer.vector3fFactoryUI.Release(2);
        if (hit)
            nPickedCoin = s;
        return hit;
    }

    @Override
    boolean PickCoin(Vector3f vOrigin, Vector3f vDirection, float cameraZ)
    {
        cuePicked = false;
        if (State == GameState.ePositionStriker)
            return TryPickGamePiece(vOrigin, vDirection, cameraZ);
        if (State != GameState.eShootStriker)
            return false;
        int s = GetStrikerIndex();
        boolean picked = TryPickCueStick(s, aCoins[s].GetRadius(), cameraZ, vOrigin, vDirection);
        // Stick acceleration is sampled only for swipe shooting, without the shoot button and
        // without elastic shots.
        if (Settings.eShootOption != Settings.ShootOptions.ShootButton && !Settings.elasticShots)
            cueStickAccel.StartSampling();
        return picked;
    }

    /** Placing: the striker slides along the line under the finger; aiming: the pull-back. */
    @Override
    void MoveCoin(MotionEvent e, Vector3f vOrigin, Vector3f vDirection, float x, float y, Vector2fFactory vectorFactory)
    {
        if (e.getAction() != MotionEvent.ACTION_MOVE)
            return;
        int s = GetStrikerIndex();
        Coin c = aCoins[s];
        // Moves apply only if the striker was picked while placing.
        if (State == GameState.ePositionStriker && nPickedCoin == s)
        {
            Vector3f P = renderer.vector3fFactoryUI.Fetch(), N = renderer.vector3fFactoryUI.FetchInit(0, 1, 0);
            if (GetRayPlaneIntersection(vOrigin, vDirection, N, -c.boardBaseY, P))
            {
                c.pos.x = P.x;
                c.pos.y = P.z;
                // The finger may be off the line, so the striker snaps to its nearest point.
                ToBaseLine(c.pos);
            }
            renderer.vector3fFactoryUI.Release(2);
        }
        else if (State == GameState.eShootStriker && cuePicked)
            PrepareShootStriker(c, c.GetRadius(), x, y, vOrigin, vDirection);
    }

    @Override
    void DropCoin(boolean isTap, float x, float y)
    {
        int s = GetStrikerIndex();
        cuePicked = false;
        // An overlapping spot leaves the state unchanged, so the player must move the striker
        // again.
        if (State == GameState.ePositionStriker && nPickedCoin == s && IsStrikerPosValid())
        {
            aCoins[s].eActive = Coin.Status.Active;
            SetState(GameState.eShootStriker);
            dpadState = DPADState.eShootStriker;
            ChooseDisplayView();
        }
        else if (State == GameState.eShootStriker && bStroke && Settings.elasticShots)
            SetState(GameState.eBeginStroke);
    }

    /** The stroke key flicks the striker drawn back. */
    @Override
    protected boolean HandleShootKeyCode(int keyCode)
    {
        // Only the period key acts, and only while bStroke is set.
        if (keyCode != KeyEvent.KEYCODE_PERIOD || !bStroke)
            return false;
        nPickedCoin = GetStrikerIndex();
        dpadState = DPADState.eUnknown;
        SetState(GameState.eBeginStroke);
        return true;
    }

    /** Back while aiming takes the striker up again. */
    @Override
    boolean HandleBackKey()
    {
        if (State != GameState.eShootStriker)
            return false;
        // Queued as a user command for the renderer rather than done here.
        renderer.AddUserCommand(UserCommandType.RevertToReposition);
        return true;
    }

    /** The camera looks over the striker at the centre, or over the board from the first side. */
    @Override
    void ChooseDisplayView()
    {
        selfPlayer = isSelfPlayer();
        Coin s = aCoins[GetStrikerIndex()];
        float tilt = isLandscape ? landscapeTilt : portraitTilt;
        if (birdsEyeView)
            ToBirdsEyeViewCam(true);
        else if (selfPlayer)
            renderer.AnimateCameraTo(0, camY1, 0, s.pos.x, camY1, s.pos.y, isLandscape ? 330 : 400, tilt, 0);
        else
            renderer.AnimateCameraTo(0, camY1, 0, 0, camY1, -1, isLandscape ? 420 : 500, tilt + 15, 0);
    }

    @Override
    void ToBirdsEyeViewCam(boolean animate)
    {
        renderer.AnimateCameraTo(0, camY1, 0, 0, camY1, -1, isLandscape ? 430 : 520, 85, birdsEyeViewRot);
    }

    @Override
    void FromBirdsEyeViewCam()
    {
        ChooseDisplayView();
    }

    //==============================================================================================
    // Rules
    //==============================================================================================

    int Left(int cell)
    {
        int n = 0;
        // Indices 1-18 only, so neither the striker nor the queen is counted.
        for (int i = 1; i < QUEEN; i++)
            if (Cell(i) == cell && aCoins[i].eActive == Coin.Status.Active)
                n++;
        return n;
    }

    /** A pocketed coin of this colour goes back to the centre. */
    void ReturnCoin(int cell)
    {
        // Runs only after ClearPocketedCoins in AnalyzeStrokeOutcome. It takes the lowest-index
        // Inactive coin of the colour and does nothing when there is none; RED matches only the
        // queen.
        for (int i = 1; i < MAXCOINS; i++)
        {
            if (Cell(i) == cell && aCoins[i].eActive == Coin.Status.Inactive)
            {
                FreeSpot(aCoins[i]);
                return;
            }
        }
    }

    /** Puts c back at the centre, or the nearest free place round it. */
    void FreeSpot(Coin c)
    {
        c.ClearVel();
        c.curBaseY = c.boardBaseY;
        c.fallingInPocket = 0;
        for (int k = 0; k < 120; k++)
        {
            // Integer division gives rings: k = 0 is the centre, k = 1-12 sit at 2·COIN_R every 30
            // degrees, k = 13-24 at 4·COIN_R. If all 120 spots are taken, the coin is activated at
            // the last one.
            float r = (k + 11) / 12 * 2 * COIN_R, a = Utils.DegToRad(30 * k);
            c.SetPos(r * Utils.cosf(a), r * Utils.sinf(a));
            boolean free = true;
            for (int i = 0; i < MAXCOINS && free; i++)
            {
                float d = c.GetRadius() + aCoins[i].GetRadius();
                // The coin skips itself and pieces that are not active.
                free = aCoins[i] == c || aCoins[i].eActive != Coin.Status.Active || c.pos.sub(aCoins[i].pos).Length2() >= d * d;
            }
            if (free)
                break;
        }
        c.SetActive(Coin.Status.Active);
    }

    /**
     * Own coins pocketed keep the turn. The queen must be covered by an own coin pocketed with
     * her or in the next stroke, else she goes back to the centre. A pocketed striker is a foul
     * that brings one of the player's pocketed coins back. The board ends when one colour is all
     * pocketed: its player scores the other colour's coins left, and 3 for the queen he covered.
     */
    @Override
    void AnalyzeStrokeOutcome()
    {
        // pending keeps last stroke's value before queenPending is cleared below.
        int p = nCurPlayer, mine = PlayerColour(p), own = 0, pending = queenPending;
        boolean strikerIn = aCoins[STRIKER].eActive == Coin.Status.InPocket;
        boolean queenIn = aCoins[QUEEN].eActive == Coin.Status.InPocket;
        for (int i = 1; i < QUEEN; i++)
            if (aCoins[i].eActive == Coin.Status.InPocket && Cell(i) == mine)
                own++;
        // The stroke's pocketed pieces are tallied before ClearPocketedCoins runs.
        ClearPocketedCoins();
        queenPending = -1;
        // Fouls are a timeout or a pocketed striker. The turn continues only on a clean stroke
        // that pocketed an own coin; opponent coins alone pass it.
        boolean foul = shotTimedOut || strikerIn, again = !foul && own > 0;
        String msg = null;
        if (foul)
        {
            if (strikerIn)
            {
                msg = _S(R.string.crm_foul_striker);
                // One of the player's coins already off the board comes back; with none off,
                // nothing returns.
                ReturnCoin(mine);
            }
            else
                msg = _S(R.string.failed_execute_shot) + ("You".equals(GetPlayerName(p)) ?
                        _S(R.string.forfeit_turn) : GetPlayerName(p) + " " + _S(R.string.forfeits_turn));
            // A queen pocketed this stroke, or one awaiting this player's cover, goes back too.
            if (queenIn || pending == p)
                ReturnCoin(RED);
        }
        else if (queenIn || pending == p)
        {
            // Covering example: the queen is pocketed alone, so pending = p and the player goes
            // again. If the next stroke pockets an own coin, queenOwner = p. If not, the queen
            // returns and the turn passes, since own is 0.
            if (own > 0)
            {
                queenOwner = p;
                msg = _S(R.string.crm_queen_covered);
            }
            else if (queenIn)
            {
                queenPending = p;
                again = true;
                msg = _S(R.string.crm_cover_queen);
            }
            else
            {
                ReturnCoin(RED);
                msg = _S(R.string.crm_queen_returns);
            }
        }
        // Any stroke after the first ends the opening.
        bOpeningShot = false;

        int whites = Left(WHITE), blacks = Left(BLACK);
        if (whites == 0 || blacks == 0)
        {
            // Finds which colour ran out; when both empty on the same stroke, the striker's colour
            // wins. With blacks 0 and whites 3, black wins 3 points (6 with the queen).
            int cell = (whites == 0 && (blacks > 0 || mine == WHITE)) ? WHITE : BLACK;
            // Black's player is the one after the breaker.
            int winner = (cell == WHITE) ? nBreakPlayer : (nBreakPlayer + 1) % nNumPlayers;
            // The queen's 3 count only if the winner covered her.
            int points = (cell == WHITE ? blacks : whites) + (queenOwner == winner ? 3 : 0);
            Team t = arrTeams[arrPlayers[winner].nTeamIdx];
            t.nTotalPoints += points;
            t.framesWon++;
            String name = GetPlayerName(winner);
            boolean you = "You".equals(name);
            SetStatusMsg(you ? String.format(_S(R.string.crm_you_win_board), points)
                    : String.format(_S(R.string.crm_wins_board), name, points), 0);
            // Stats are not updated when playing oneself.
            if (GameSelection.opponent != GameSelection.Opponent.Self)
                GameSelection.UpdateStats(you ? 1 : 0, you ? 0 : 1, 0);
            UpdateScorePanel();
            // The board ends here without AssignNextPlayer.
            SetState(GameState.eBoardOver);
            return;
        }
        if (msg != null)
            SetStatusMsg(msg, foul ? 1 : 0);
        AssignNextPlayer(again);
    }

    @Override
    protected String GetPlayerScore(int i)
    {
        int cell = PlayerColour(i);
        // Shows the name, points, colour and that colour's coins still on the board.
        return GetPlayerName(i) + "\n" + _S(R.string.points) + " " + arrTeams[arrPlayers[i].nTeamIdx].nTotalPoints
                + "\n" + _S(cell == WHITE ? R.string.crm_white : R.string.crm_black) + " " + Left(cell);
    }

    @Override
    protected void SaveGameExtra(ByteBuffer bb)
    {
        // Owner then pending; LoadGameExtra reads them back in this order.
        bb.putInt(queenOwner).putInt(queenPending);
    }

    @Override
    protected void LoadGameExtra(ByteBuffer bb) throws Exception
    {
        queenOwner = bb.getInt();
        queenPending = bb.getInt();
    }

    //==============================================================================================
    // The computer: the own coin (or the queen) it can send straight into a pocket
    //==============================================================================================

    /** No piece but skip1 and skip2 lies within r of the path a-b (fixed pieces included). */
    boolean PathClear(Vector2f a, Vector2f b, int skip1, int skip2, float r)
    {
        // Indices past MAXCOINS are the fixed pieces, so skip1 and skip2 refer to aCoins.
        for (int i = 0; i < MAXCOINS + fixedPieces.length; i++)
        {
            Coin c = i < MAXCOINS ? aCoins[i] : fixedPieces[i - MAXCOINS];
            if (i == skip1 || i == skip2 || c.eActive != Coin.Status.Active)
                continue;
            Vector2f ab = b.sub(a), ac = c.pos.sub(a);
            // t projects the piece onto a-b, clamped to the segment, giving the closest point. The
            // 1e-6 floor keeps a = b from dividing by zero.
            float t = Math.max(0, Math.min(1, ac.Dot(ab) / Math.max(1e-6f, ab.Length2())));
            float dx = ac.x - t * ab.x, dy = ac.y - t * ab.y, d = r + c.GetRadius();
            // Blocked when closer than r plus its radius, so a piece of radius r moving along
            // would touch it.
            if (dx * dx + dy * dy < d * d)
                return false;
        }
        return true;
    }

    /** The stroke that gives a piece the speed to slide dist and still move at vEnd. */
    static float StrokeFor(float dist, float vEnd)
    {
        // Under constant deceleration FRICTION, v0² = vEnd² + 2·FRICTION·dist; dividing by IMPULSE
        // turns speed into stroke. dist 100 and vEnd 1 give √21 / 0.1 ≈ 45.8.
        return Utils.sqrtf(vEnd * vEnd + 2 * FRICTION * dist) / IMPULSE;
    }

    /**
     * ps[0] gets the place on the line, ps[1] the stroke, off by up to 4 degrees and 15% at the
     * weakest skill level.
     */
    void SetAutoStroke(Vector2f[] ps, Vector2f from, Vector2f to, float stroke)
    {
        // err scales two random errors: power up to ±15% and direction up to ±4 degrees.
        float err = Settings.eAPSkillLevel.getSkillF();
        ps[0] = new Vector2f(from);
        // The stroke is capped at maxCuePower·maxCueTipOffset before the error is applied.
        ps[1] = to.sub(from).UnitVector().mulInPlace(Math.min(stroke, maxCuePower * maxCueTipOffset)
                * (1 + 0.15f * err * (2 * (float) Math.random() - 1)));
        ps[1].Rotate2DInPlace(Utils.DegToRad(4 * err * (2 * (float) Math.random() - 1)));
    }

    boolean isAutoTarget(int i)
    {
        // The queen and the current player's colour; the striker is excluded.
        return i == QUEEN || (i != STRIKER && Cell(i) == PlayerColour(nCurPlayer));
    }

    @Override
    boolean ComputeAutoplayerStroke(Vector2f[] ps)
    {
        int s = GetStrikerIndex(), target = -1;
        float rs = aCoins[s].GetRadius(), best = 0;
        Vector2f from = new Vector2f();
        for (int i = 0; i < MAXCOINS; i++)
        {
            Coin c = aCoins[i];
            if (c.eActive != Coin.Status.Active || !isAutoTarget(i))
                continue;
            // The last candidate examined becomes the blind-stroke target if no pocket shot is
            // found.
            target = i;
            for (Vector2f pk : pockets)
            {
                Vector2f dir = pk.sub(c.pos);
                float d2 = dir.Length();
                dir.Normalize();
                // The ghost is where the striker's centre must be at contact: rs plus the coin's
                // radius behind the coin, away from the pocket.
                Vector2f ghost = c.pos.sub(dir.mul(rs + c.GetRadius()));
                // Seventeen spots along the line, t from -1 to 1 in steps of 0.125.
                for (float t = -1; t <= 1; t += 0.125f)
                {
                    LinePoint(t, from);
                    Vector2f aim = ghost.sub(from);
                    float d1 = aim.Length(), cos = aim.Dot(dir) / d1;
                    // The score favours straight cuts and short total travel: cos 0.9 with d1 100
                    // and d2 80 scores 0.005.
                    float score = cos / (d1 + d2);
                    // Cuts sharper than 60 degrees are rejected, and both the striker's path and
                    // the coin's path must be clear.
                    if (cos < 0.5f || score <= best || !PathClear(from, ghost, s, i, rs)
                            || !PathClear(c.pos, pk, s, i, c.GetRadius()))
                        continue;
                    // The coin leaves at sccoll[2] of the striker's speed along the line of centres.
                    float vHit = IMPULSE * StrokeFor(d2, 1) / (sccoll[2] * cos);
                    best = score;
                    // The striker's stroke covers d1 and still arrives at vHit; a better-scoring
                    // spot found later overwrites it.
                    SetAutoStroke(ps, from, ghost, StrokeFor(d1, vHit));
                    // The shown path runs from the line spot to the ghost to the pocket.
                    autoPlayPoints[0] = ps[0];
                    autoPlayPoints[1] = ghost;
                    autoPlayPoints[2] = pk;
                    autoPlayPointCount = 3;
                }
            }
        }
        if (best == 0 && target >= 0)
        {
            // No pocket in sight: a firm stroke at a coin of his from the middle of the line.
            LinePoint(0, from);
            // 0.6 of the maximum stroke, aimed at the coin's centre.
            SetAutoStroke(ps, from, aCoins[target].pos, 0.6f * maxCuePower * maxCueTipOffset);
            autoPlayPointCount = 0;
        }
        autoPlayerBlindStroke = best == 0;
        // False when none of the player's coins or the queen remain active.
        return target >= 0;
    }

    //==============================================================================================
    // Drawing: the board and its marks, the frame, the pieces (plain colour cells)
    //==============================================================================================

    @Override
    protected boolean CreateBoardTextures()
    {
        // Slot 0 holds the board, slot 1 the frame.
        return Texture2D.CreateTexture(gl, context, R.drawable.carrom_board, textureIDs, 0)
                && Texture2D.CreateTexture(gl, context, R.drawable.pool_border, textureIDs, 1);
    }

    @Override
    boolean CreateCoinTextures()
    {
        CleanupCoinTextures();
        // One texture holds every colour cell.
        Coin.coinTexCount = 1;
        return Texture2D.CreateTexture(gl, context, R.drawable.carrom_coins, Coin.coinTexIDs, 0);
    }

    @Override
    public void RenderBorder(boolean renderShadow)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[1]);
        // An identity texture transform and a white colour for the frame and rails.
        GLES20.glUniform4f(Shaders.sceneShader.texTransformUniform, 1, 1, 0, 0);
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
        Shaders.SetSceneMatrixUniforms();
        RenderComponentES2(frameMesh, -1, true, false);
        RenderComponentES2(railMesh, -1, true, false);
    }

    @Override
    public void RenderBoard()
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIDs[0]);
        RenderComponentES2(plateMesh, -1, true, false);
        // The marks in plain dark colour
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 0, 0, 0, 0);
        GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0.12f, 0.08f, 0.05f, 1);
        RenderComponentES2(marksMesh, -1, false, false);
        // Both colour uniforms are put back so later scene draws do not keep the mark colour.
        GLES20.glUniform4f(Shaders.sceneShader.color2Uniform, 0, 0, 0, 0);
        GLES20.glUniform4f(Shaders.sceneShader.colorUniform, 1, 1, 1, 1);
    }

    @Override
    void DrawCoins(boolean collTargetOnly)
    {
        Shaders.Shader sh = Shaders.gamePieceShader;
        // Switches from the scene shader to gamePieceShader, with the attribute arrays matched to
        // each; the end of the method switches back.
        GLES20.glDisableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
        GLES20.glDisableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
        GLES20.glUseProgram(sh.program);
        GLES20.glEnableVertexAttribArray(sh.vertexPositionAttribute);
        Shaders.computeEyeSpaceLightBoxVectors(Settings.lightPosDefault, Settings.lightBoxXAxis, Settings.lightBoxYAxis);
        GLES20.glUniform3fv(sh.lightingDirectionUniform, 1, Shaders.adjustedLightDir, 0);
        GLES20.glUniform3fv(sh.lightBoxXAxisUniform, 1, Shaders.adjustedLightBoxXAxis, 0);
        GLES20.glUniform3fv(sh.lightBoxYAxisUniform, 1, Shaders.adjustedLightBoxYAxis, 0);
        GLES20.glUniform3fv(sh.tableNormalUniform, 1, Shaders.adjustedTableNormal, 0);
        GLES20.glUniform3f(sh.clothColorUniform, 0, 0, 0);
        GLES20.glUniform1i(sh.samplerUniform, 0);
        GLES20.glUniform1i(sh.samplerCubeMapUniform, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Texture unit 1 gets no texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, Coin.coinTexIDs[0]);
        // Unbinding the array buffer makes glVertexAttribPointer read each piece's verticesBuf.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        for (int i = 0; i < MAXCOINS + fixedPieces.length; i++)
        {
            // The cast needs every piece, fixed ones too, to be a CarromCoin. With a zero scale,
            // the offset (cell + 0.5) / CELLS centres on one cell: red (2) reads at 0.5.
            CarromCoin c = (CarromCoin) (i < MAXCOINS ? aCoins[i] : fixedPieces[i - MAXCOINS]);
            // The texture transform reads one texel: the piece's colour cell.
            GLES20.glUniform4f(sh.texTransformUniform, 0, 0, (c.cell + 0.5f) / CELLS, 0.5f);
            GLES20.glVertexAttribPointer(sh.vertexPositionAttribute, 3, GLES20.GL_FLOAT, false, 0, c.mesh.verticesBuf);
            c.Render(gl, false, true);
        }
        GLES20.glDisableVertexAttribArray(sh.vertexPositionAttribute);
        GLES20.glUseProgram(Shaders.sceneShader.program);
        GLES20.glEnableVertexAttribArray(Shaders.sceneShader.vertexPositionAttribute);
        GLES20.glEnableVertexAttribArray(Shaders.sceneShader.textureCoordAttribute);
    }
}
