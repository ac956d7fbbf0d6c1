/*
 * Keeps the two GL programs and the matrix state every draw reads. loadShaders compiles and links
 * both, fetches their handles and seeds the uniforms they depend on, and it must run again on each
 * new GL context. Callers edit pMatrix and mvMatrix, make a program current, then upload with
 * SetSceneMatrixUniforms or SetGamePieceMatrixUniforms, because no matrix change reaches the GPU
 * before that. The computeEyeSpace* helpers rotate light and table vectors by the same mvMatrix to
 * fill the ball shader's lighting uniforms.
 */
package omis.snooker.pool3d;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

/**
 * The two GLSL programs (sceneShader: unlit textured geometry; gamePieceShader: lit balls), the
 * current projection and model-view with a model-view stack, and the eye-space light vectors.
 */
public class Shaders
{
    /** Attribute and uniform handles of a program; -1 where the program has none. */
    public static class Shader
    {
        /**
         * The -1 defaults match what glGetAttribLocation and glGetUniformLocation return for a
         * name the program lacks, and GL ignores a uniform call at location -1, so shared draw
         * code can set every uniform on either program.
         */
        public int program = 0;
        public int vertexPositionAttribute = -1, textureCoordAttribute = -1;
        public int pMatrixUniform = -1, mvMatrixUniform = -1;
        public int colorUniform = -1, color2Uniform = -1, texTransformUniform = -1, samplerUniform = -1;
        public int samplerCubeMapUniform = -1, tableNormalUniform = -1, clothColorUniform = -1;
        public int lightingDirectionUniform = -1, lightBoxXAxisUniform = -1, lightBoxYAxisUniform = -1;
        public int darkenUniform = -1;

        /**
         * Every name is looked up on both programs. The scene program leaves the lighting and
         * environment handles at -1, and the ball program, which has no aTex or uColor, leaves
         * those at -1.
         */
        void load(String vs, String fs)
        {
            program = Link(Compile(GLES20.GL_VERTEX_SHADER, vs), Compile(GLES20.GL_FRAGMENT_SHADER, fs));
            vertexPositionAttribute = GLES20.glGetAttribLocation(program, "aPos");
            textureCoordAttribute = GLES20.glGetAttribLocation(program, "aTex");
            pMatrixUniform = GLES20.glGetUniformLocation(program, "uP");
            mvMatrixUniform = GLES20.glGetUniformLocation(program, "uMV");
            colorUniform = GLES20.glGetUniformLocation(program, "uColor");
            color2Uniform = GLES20.glGetUniformLocation(program, "uColor2");
            texTransformUniform = GLES20.glGetUniformLocation(program, "uTexT");
            samplerUniform = GLES20.glGetUniformLocation(program, "uSampler");
            samplerCubeMapUniform = GLES20.glGetUniformLocation(program, "uEnv");
            tableNormalUniform = GLES20.glGetUniformLocation(program, "uTableN");
            clothColorUniform = GLES20.glGetUniformLocation(program, "uCloth");
            lightingDirectionUniform = GLES20.glGetUniformLocation(program, "uLightDir");
            lightBoxXAxisUniform = GLES20.glGetUniformLocation(program, "uBoxX");
            lightBoxYAxisUniform = GLES20.glGetUniformLocation(program, "uBoxY");
            darkenUniform = GLES20.glGetUniformLocation(program, "uDarken");
        }

        /**
         * Resets every handle to its unloaded value so a later load starts from the same state;
         * program 0 is skipped because there is nothing to delete.
         */
        void release()
        {
            if (program != 0)
                GLES20.glDeleteProgram(program);
            program = 0;
            vertexPositionAttribute = textureCoordAttribute = pMatrixUniform = mvMatrixUniform =
                colorUniform = color2Uniform = texTransformUniform = samplerUniform =
                samplerCubeMapUniform = tableNormalUniform = clothColorUniform =
                lightingDirectionUniform = lightBoxXAxisUniform = lightBoxYAxisUniform =
                darkenUniform = -1;
        }
    }

    public static Shader sceneShader = new Shader();
    public static Shader gamePieceShader = new Shader();

    public static MatrixF pMatrix = new MatrixF();
    public static MatrixF mvMatrix = new MatrixF();

    /** Eye-space vectors under the current camera, written by the computeEyeSpace* helpers. */
    public static float[] adjustedTableNormal = { 0, 1, 0 };
    public static float[] adjustedLightDir = { 0, 0, 1 };
    public static float[] adjustedLightBoxXAxis = { 1, 0, 0 };
    public static float[] adjustedLightBoxYAxis = { 0, 1, 0 };

    /**
     * Sixteen slots, with mvTop as the next free one. Each pushModelView needs one matching
     * popModelView, and a 17th unpopped push or a pop on an empty stack throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final float[][] mvStack = new float[16][16];
    private static int mvTop = 0;

    /**
     * uTexT holds a scale in xy and an offset in zw, so one mesh can address any rectangle of a
     * texture: (0.25, 0.25, 0.5, 0.25) turns aTex (1, 1) into (0.75, 0.5).
     */
    static final String SCENE_VS =
        "uniform mat4 uP, uMV;\n" +
        "uniform vec4 uTexT;\n" +
        "attribute vec3 aPos;\n" +
        "attribute vec2 aTex;\n" +
        "varying vec2 vTex;\n" +
        "void main() {\n" +
        "  vTex = aTex * uTexT.xy + uTexT.zw;\n" +
        "  gl_Position = uP * (uMV * vec4(aPos, 1.0));\n" +
        "}\n";

    static final String SCENE_FS =
        "precision mediump float;\n" +
        "uniform sampler2D uSampler;\n" +
        "uniform vec4 uColor, uColor2;\n" +
        "varying vec2 vTex;\n" +
        "void main() {\n" +
        "  gl_FragColor = texture2D(uSampler, vTex) * uColor + uColor2;\n" +
        "}\n";

    // The ball mesh is centred on the origin, so the position gives the normal; the atlas cell is
    // addressed by the normal's projection on the xz plane (seen from above at rest).
    static final String PIECE_VS =
        "uniform mat4 uP, uMV;\n" +
        "uniform vec4 uTexT;\n" +
        "attribute vec3 aPos;\n" +
        "varying vec2 vTex;\n" +
        "varying vec3 vN, vEye;\n" +
        "void main() {\n" +
        "  vec3 n = normalize(aPos);\n" +
        "  vTex = (0.5 + 0.5 * n.xz) * uTexT.xy + uTexT.zw;\n" +
        "  vN = (uMV * vec4(n, 0.0)).xyz;\n" +
        "  vec4 e = uMV * vec4(aPos, 1.0);\n" +
        "  vEye = e.xyz;\n" +
        "  gl_Position = uP * e;\n" +
        "}\n";

    /**
     * Diffuse light never falls below 0.35, and up to 0.25 of uCloth is added where the normal
     * faces against uTableN. For the box, d is R with its part along L removed; with a unit axis
     * the highlight fades between offsets of 0.125 and 0.25, and step drops reflections pointing
     * away from the light. The 1e-4 terms keep the divisions finite for a zero axis and for R =
     * (0, 0, -1).
     */
    static final String PIECE_FS =
        "precision mediump float;\n" +
        "uniform sampler2D uSampler, uEnv;\n" +
        "uniform vec3 uLightDir, uTableN, uCloth, uBoxX, uBoxY;\n" +
        "uniform float uDarken;\n" +
        "varying vec2 vTex;\n" +
        "varying vec3 vN, vEye;\n" +
        "void main() {\n" +
        "  vec3 N = normalize(vN);\n" +
        "  vec3 L = normalize(uLightDir);\n" +
        "  vec3 R = reflect(normalize(vEye), N);\n" +
        "  vec4 base = texture2D(uSampler, vTex);\n" +
        "  float lit = 0.35 + 0.65 * max(dot(N, L), 0.0);\n" +
        "  vec3 c = base.rgb * lit + uCloth * (0.25 * max(-dot(N, uTableN), 0.0));\n" +
        // light box: the reflection's offset from the light direction along the box axes; an
        // axis of length 1 gives the box a half-size of 0.25 (about 14 degrees)
        "  vec3 d = R - L * dot(R, L);\n" +
        "  float bx = 4.0 * abs(dot(d, uBoxX)) / (dot(uBoxX, uBoxX) + 1e-4);\n" +
        "  float by = 4.0 * abs(dot(d, uBoxY)) / (dot(uBoxY, uBoxY) + 1e-4);\n" +
        "  float box = 1.0 - smoothstep(0.5, 1.0, max(bx, by));\n" +
        "  c += vec3(0.8 * box * step(0.0, dot(R, L)));\n" +
        // environment (sphere) map on unit 1, additive so an empty unit adds nothing
        "  float m = 2.0 * sqrt(R.x * R.x + R.y * R.y + (R.z + 1.0) * (R.z + 1.0)) + 1e-4;\n" +
        "  c += 0.3 * texture2D(uEnv, R.xy / m + 0.5).rgb;\n" +
        "  gl_FragColor = vec4(c * uDarken, base.a);\n" +
        "}\n";

    /** Compiles and links both programs and fills their handles; run on each new GL context. */
    public static void loadShaders()
    {
        cleanUp();
        gamePieceShader.load(PIECE_VS, PIECE_FS);
        // glUniform* writes to the current program, so each program is made current before its
        // defaults are set. Uniforms start at zero after linking, and without uDarken = 1 the
        // balls would render black.
        GLES20.glUseProgram(gamePieceShader.program);
        GLES20.glUniform1f(gamePieceShader.darkenUniform, 1);
        sceneShader.load(SCENE_VS, SCENE_FS);
        GLES20.glUseProgram(sceneShader.program);
        // A white uColor shows scene textures unchanged; sceneShader stays current on return.
        GLES20.glUniform4f(sceneShader.colorUniform, 1, 1, 1, 1);
    }

    public static void cleanUp()
    {
        sceneShader.release();
        gamePieceShader.release();
    }

    private static int Compile(int type, String src)
    {
        int s = GLES20.glCreateShader(type);
        GLES20.glShaderSource(s, src);
        GLES20.glCompileShader(s);
        int[] ok = new int[1];
        GLES20.glGetShaderiv(s, GLES20.GL_COMPILE_STATUS, ok, 0);
        // A failed compile is only logged; the handle is returned either way and passed on to
        // Link.
        if (ok[0] == 0)
            Log.e("Shaders", "compile: " + GLES20.glGetShaderInfoLog(s));
        return s;
    }

    private static int Link(int vs, int fs)
    {
        int p = GLES20.glCreateProgram();
        GLES20.glAttachShader(p, vs);
        GLES20.glAttachShader(p, fs);
        GLES20.glLinkProgram(p);
        int[] ok = new int[1];
        GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, ok, 0);
        if (ok[0] == 0)
            Log.e("Shaders", "link: " + GLES20.glGetProgramInfoLog(p));
        // flagged for deletion; they go with the program
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return p;
    }

    /** Saves a copy of mvMatrix; mvMatrix keeps its value. */
    public static void pushModelView()
    {
        System.arraycopy(mvMatrix.f, 0, mvStack[mvTop++], 0, 16);
    }

    /** Restores mvMatrix without uploading it. */
    public static void popModelView()
    {
        // mvTop is decremented first to reach the slot the matching push filled. The GPU keeps the
        // old matrix until a Set*MatrixUniforms call, as SkyBox.Render makes straight after
        // popping.
        System.arraycopy(mvStack[--mvTop], 0, mvMatrix.f, 0, 16);
    }

    /** Uploads pMatrix and mvMatrix to sceneShader, the current program. */
    public static void SetSceneMatrixUniforms()
    {
        // The uniforms go to whichever program is current, so sceneShader must be in use first;
        // transpose is false because the arrays are column-major, as android.opengl.Matrix builds
        // them.
        GLES20.glUniformMatrix4fv(sceneShader.pMatrixUniform, 1, false, pMatrix.f, 0);
        GLES20.glUniformMatrix4fv(sceneShader.mvMatrixUniform, 1, false, mvMatrix.f, 0);
    }

    /** Uploads pMatrix and mvMatrix to gamePieceShader, the current program. */
    public static void SetGamePieceMatrixUniforms()
    {
        GLES20.glUniformMatrix4fv(gamePieceShader.pMatrixUniform, 1, false, pMatrix.f, 0);
        GLES20.glUniformMatrix4fv(gamePieceShader.mvMatrixUniform, 1, false, mvMatrix.f, 0);
    }

    /** mvMatrix = mvMatrix * lookAt(eye, center, up), as gluLookAt. */
    public static void gluLookAt(float ex, float ey, float ez, float cx, float cy, float cz,
            float ux, float uy, float uz)
    {
        float[] m = new float[16];
        Matrix.setLookAtM(m, 0, ex, ey, ez, cx, cy, cz, ux, uy, uz);
        // The look-at matrix is multiplied onto the right of mvMatrix, so vertices pass through it
        // before whatever mvMatrix already held.
        MatrixF.multiplyMM(mvMatrix.f, mvMatrix.f, m);
    }

    /** out.xyz = normalised rotation of the direction in.xyz by mvMatrix; in may be out. */
    public static void computeEyeSpaceLightDirection(float[] in, float[] out)
    {
        Rotate(in, out);
        float l = (float) Math.sqrt(out[0] * out[0] + out[1] * out[1] + out[2] * out[2]);
        if (l > 0)
        {
            out[0] /= l;
            out[1] /= l;
            out[2] /= l;
        }
    }

    /** Eye-space light direction, light box axes and table normal under the current mvMatrix. */
    public static void computeEyeSpaceLightBoxVectors(float[] lightPos, float[] boxX, float[] boxY)
    {
        computeEyeSpaceLightDirection(lightPos, adjustedLightDir);
        // The box axes are rotated but not normalised, because their length sets the highlight's
        // size in PIECE_FS.
        Rotate(boxX, adjustedLightBoxXAxis);
        Rotate(boxY, adjustedLightBoxYAxis);
        // The normal is reset to world up before each call because it is rotated in place; keeping
        // the last call's value would stack one camera rotation on another.
        adjustedTableNormal[0] = 0;
        adjustedTableNormal[1] = 1;
        adjustedTableNormal[2] = 0;
        computeEyeSpaceLightDirection(adjustedTableNormal, adjustedTableNormal);
    }

    private static void Rotate(float[] in, float[] out)
    {
        // Only the upper-left 3x3 of the column-major matrix is used, so translation in m[12..14]
        // is ignored: under a pure translation, (0, 1, 0) stays (0, 1, 0). Reading in into locals
        // first lets in and out be one array.
        float[] m = mvMatrix.f;
        float x = in[0], y = in[1], z = in[2];
        out[0] = m[0] * x + m[4] * y + m[8] * z;
        out[1] = m[1] * x + m[5] * y + m[9] * z;
        out[2] = m[2] * x + m[6] * y + m[10] * z;
    }
}
