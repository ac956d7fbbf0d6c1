/*
 * Holds what the physics, the rules and the drawing share about one piece, and draws it. A
 * subclass supplies the radius, the mesh and an optional VBO; Render moves to the table position
 * and Draw adds the orientation and the radius as a scale before the indexed draw. Rotate adds
 * each step's spin to curRotMatrix, and CopyFrom lets the trajectory and the undo history keep
 * their own sets of pieces in step with the live one.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * A game piece on the board: its position, velocity and spin on the table plane (2D x, y is 3D x,
 * z), its status and its orientation. GameBoard moves the pieces, the boards' hooks apply the
 * rules; a subclass gives the size and the mesh.
 */
public abstract class Coin
{
    /**
     * Render hides Inactive pieces and fully sunk InPocket ones and dims RePosition; GameBoard's
     * collision checks take only Active pieces, while ActiveInWell ones just drift at their
     * velocity.
     */
    enum Status { Active, ActiveInWell, InPocket, Inactive, RePosition }

    // The cue ball, then the pool balls 1 to 15, in this order (PoolRegular8Ball.CreateCoins).
    enum Type { PoolCue, Pool1, Pool2, Pool3, Pool4, Pool5, Pool6, Pool7, Pool8,
                Pool9, Pool10, Pool11, Pool12, Pool13, Pool14, Pool15 }

    /**
     * Only the first coinTexCount ids are live; GameBoard.CleanupCoinTextures deletes those and
     * zeroes the count.
     */
    static int[] coinTexIDs = new int[4];
    static int coinTexCount = 0;

    // A unit quad in the x/z plane, drawn as a triangle strip (shadows of the balls and the table)
    static Mesh coinShadowQuadMesh = Mesh.Construct(
            new float[] { -1, 0, -1,   -1, 0, 1,   1, 0, -1,   1, 0, 1 }, null,
            new float[] { 0, 0,   0, 1,   1, 0,   1, 1 }, null, null);

    private static final float[] tmpM = new float[16];

    Type type;
    Vector2f pos = new Vector2f();
    Vector2f vel = new Vector2f();
    Vector3f angVel = new Vector3f(0, 0, 0);
    Vector3f lastContactVel = new Vector3f(0, 0, 0);
    Vector2f pocketCenter = new Vector2f();
    Vector2f pocketVector = new Vector2f();
    /**
     * A 4x4 orientation, identity at construction; Rotate turns it every step and Draw multiplies
     * it into the model-view.
     */
    float[] curRotMatrix = new float[16];
    /**
     * boardBaseY is the table height; curBaseY is where the piece is drawn, and it drops below the
     * table while the piece sinks into a pocket.
     */
    float boardBaseY = 4;
    float curBaseY = 4;
    float centerOffset;
    Status eActive = Status.Active;
    boolean isMoving, isSlipping, impact;
    /**
     * Steps of the sinking animation run so far; GameBoard.StepPhysics counts it up to 12 and then
     * sets 0, after which Render hides the piece.
     */
    int fallingInPocket;
    int textureIdx;
    float tframeRemain = -1;

    Coin(Type type)
    {
        this.type = type;
        Matrix.setIdentityM(curRotMatrix, 0);
    }

    abstract float GetRadius();

    abstract Mesh GetMesh();

    abstract VBOInfo GetVBOInfo();

    void ClearVel()
    {
        vel.Clear();
        isMoving = false;
        isSlipping = false;
        impact = false;
    }

    void SetActive(Status s)
    {
        eActive = s;
        // A piece taken off the table also loses its velocity and moving flags, so it cannot carry
        // motion into a later stroke.
        if (s != Status.Active && s != Status.ActiveInWell)
            ClearVel();
    }

    void SetPos(float x, float y)
    {
        pos.x = x;
        pos.y = y;
    }

    /** Copies the state that the physics and the rules use (the trajectory runs on copies). */
    void CopyFrom(Coin c)
    {
        // type and the subclass's radius and mesh are not copied, so the two sets must hold the
        // same pieces index by index.
        pos.CopyOf(c.pos);
        vel.CopyOf(c.vel);
        angVel.CopyOf(c.angVel);
        lastContactVel.CopyOf(c.lastContactVel);
        pocketCenter.CopyOf(c.pocketCenter);
        pocketVector.CopyOf(c.pocketVector);
        System.arraycopy(c.curRotMatrix, 0, curRotMatrix, 0, 16);
        boardBaseY = c.boardBaseY;
        curBaseY = c.curBaseY;
        centerOffset = c.centerOffset;
        eActive = c.eActive;
        isMoving = c.isMoving;
        isSlipping = c.isSlipping;
        impact = c.impact;
        fallingInPocket = c.fallingInPocket;
        textureIdx = c.textureIdx;
        tframeRemain = c.tframeRemain;
    }

    /** Turns the orientation by the spin over the time step dt (axis angVel, angle |angVel|*dt). */
    void Rotate(float dt)
    {
        float w = angVel.Length();
        // Below 1e-5 radians the turn is skipped, which also keeps w away from zero in the axis
        // division.
        if (w * dt < 1e-5f)
            return;
        Matrix.setRotateM(tmpM, 0, Utils.RadToDeg(w * dt), angVel.x / w, angVel.y / w, angVel.z / w);
        // The step's turn is put in front of the orientation so far.
        MatrixF.multiplyMM(curRotMatrix, tmpM, curRotMatrix);
    }

    /** Draws the piece at the origin of the current model-view (the target-ball inset). */
    void Render(GL10 gl)
    {
        // The inset view may be mirrored, which turns the faces around, so nothing is culled here.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        Shaders.pushModelView();
        Draw(false);
        Shaders.popModelView();
        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    /**
     * Draws the piece where it stands on the board; a dimmed piece is drawn darker. The game-piece
     * shader is in use with its vertex array set and the texture transform chosen by the caller.
     */
    void Render(GL10 gl, boolean dimmed, boolean atTablePos)
    {
        // An InPocket piece is still drawn while fallingInPocket counts its sinking steps.
        if (eActive == Status.Inactive || (eActive == Status.InPocket && fallingInPocket == 0))
            return;
        Shaders.pushModelView();
        if (atTablePos)
            MatrixF.translateM(Shaders.mvMatrix.f, pos.x, curBaseY + centerOffset, pos.y);
        // A piece being repositioned (in hand) is always drawn darkened.
        Draw(dimmed || eActive == Status.RePosition);
        Shaders.popModelView();
    }

    private void Draw(boolean dimmed)
    {
        float r = GetRadius();
        // The orientation and the radius scale go on top of the caller's translation, so the unit
        // mesh turns about its own origin.
        MatrixF.multiplyMM(Shaders.mvMatrix.f, Shaders.mvMatrix.f, curRotMatrix);
        MatrixF.scaleM(Shaders.mvMatrix.f, r, r, r);
        Shaders.SetGamePieceMatrixUniforms();
        GLES20.glUniform1f(Shaders.gamePieceShader.darkenUniform, dimmed ? 0.6f : 1.0f);
        Mesh mesh = GetMesh();
        VBOInfo vbo = GetVBOInfo();
        if (vbo != null)
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, vbo.offI());
        else
        {
            // With element buffer 0 bound, GL reads the indices from facesBuf in client memory
            // instead of taking it as an offset.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, mesh.numFaces * 3, GLES20.GL_UNSIGNED_SHORT, mesh.facesBuf);
        }
    }
}
