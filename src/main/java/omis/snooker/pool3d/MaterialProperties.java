/*
 * Holds a surface's lighting colours in final fields. The arrays are kept by reference, so a
 * caller that changes one after construction changes this material too.
 */
package omis.snooker.pool3d;

/** Ambient, diffuse and specular RGBA colours and a shininess of a surface. */
public class MaterialProperties
{
    public final float[] ambient, diffuse, specular;
    public final float shininess;

    public MaterialProperties(float[] ambient, float[] diffuse, float[] specular, float shininess)
    {
        this.ambient = ambient;
        this.diffuse = diffuse;
        this.specular = specular;
        this.shininess = shininess;
    }
}
