package calvivik;

/**
 * Holds a file path and a name. main reads it into a textureObject under the same name.
 */
public class unloadedTextureObject {  //texture waiting to be loaded from a .gif, .jpg or .png file
    public String location; //location of the texture file
    public String name; //the name of the texture, used for accessing image data when rendering textures to shapes

    /**
     * location is opened as a file path with FileInputStream.
     */
    public unloadedTextureObject(String location, String name) {
        this.location = location;
        this.name = name;
    }
}
