package calvivik;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Holds an image that has been loaded. paint looks it up by comparing name with an entity's
 * texture.
 */
public class textureObject {  //used to store all .gif, .jpg or .png object types
    public Image image; //image of the texture file used for rendering
    public String name; //the name of the texture, used for accessing image data when rendering textures to shapes

    public textureObject(Image image, String name) {
        this.image = image;
        this.name = name;
    }

    textureObject(BufferedImage image) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
