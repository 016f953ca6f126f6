package calvivik;

import java.awt.Font;

/**
 * Holds the state of anything that is drawn. Fields are public and changed directly by dge.
 */
public class entityObject { //anything that is rendered on the screen is in here

    public int x; //current position of entity (x, 0 = left)
    public int y; //current position of entity (y, 0 = top)
    public int width;  //dimensions of entity (width, 0 for hidden)
    public int height;  //dimensions of entity (height, 0 for hidden)
    public String type; //entity type, use for getting instances of objects. (eg. "enemy")
    public String shape;    //shape of entity. (eg. "circle")
    public String color;    //fill the shape with a color. (hex color must by started with # eg. #ff1515)
    public Font font;   //font of entity
    public String innerText;    //text inside entity. (only used in text shapes)
    public String texture;  //name of texture for a shape that is "image"
    /**
     * The value must be 0 to 3 (north, east, south, west). Any other value makes step log an
     * error.
     */
    public int direction;   //moving direction, used for game so that the entity doesn't have to be refreshed every loop.
    public boolean canGhost;    //if the entity is able to move outside stage boundires
    public boolean enableRelativePosition;   //indicates if the relativeX and relativeY should be used (instead of x and y for absolute position)
    public int relativeX;   //relative position X (the top left corner of stage according to absolutely position)
    public int relativeY;   //relative position Y (the top left corner of stage according to absolutely position)
    /**
     * Set here, but the collision code in dge does not read it.
     */
    public boolean canCollide;
    public boolean visible;



    public entityObject(int x, int y, int width, int height, String type, String shape, String color, Font font, String innerText, String texture, int direction, boolean canGhost, boolean enableRelativePosition, int relativeX, int relativeY, boolean canCollide, boolean visible) { //initialise function
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
        this.shape = shape;
        this.color = color;
        this.font = font;
        this.innerText = innerText;
        this.texture = texture;
        this.direction = direction;
        this.canGhost = canGhost;
        this.enableRelativePosition = enableRelativePosition;
        this.relativeX = relativeX;
        this.relativeY = relativeY;
        this.canCollide = canCollide;
        this.visible = visible;
    }
    /**
     * Unless canGhost is set, the position is clamped to 0 on the left and top. On the right and
     * bottom it is clamped to a 5 px and 27 px margin. Example: a 20 by 20 entity ends up between
     * 0..1255 and 0..673.
     */
    public void goTo(int newX, int newY) { //move to a certan x and y coordinate
        if(!canGhost) {
            if(newX > options.frameWidth - (width + 5)) { newX = options.frameWidth - (width + 5);}
            if(newY > options.frameHeight - (height+27)) { newY = options.frameHeight - (height+27);}
            if(newX < 0) { newX = 0; }
            if(newY < 0) { newY = 0; }
            
        }
        x = newX;
        y = newY;
    }
    public void setDirection(int direction) { //changes the moving direction of entity
        this.direction = direction;
    }
    /**
     * Moves through goTo, so the same clamping applies. A step into a wall leaves the entity
     * against it.
     */
    public void step(int size) { //step in the set direction by size pixels
        switch (direction) {
            case 0: //north
                goTo(x, y - size);
                break;
            case 1: //east
                goTo(x + size, y);
                break;
            case 2: //south
                goTo(x, y + size);
                break;
            case 3: //west
                goTo(x - size, y);
                break;
            default:
                System.out.println("[DGE]ERROR: incompatible direction, must be 0,1,2 or 3. data: " + direction);
        }
    }
    /**
     * With screen set, the range is the whole frame and goTo clamps the result back inside.
     */
    public void punch(int minx, int maxx, int miny, int maxy, boolean screen) { //moves the entity a random position within these boundries
        if(screen) { //entire area
            goTo(random.randomNum(0, options.frameWidth), random.randomNum(0, options.frameHeight));
        } else { //using given boundries
            goTo(random.randomNum(minx, maxx), random.randomNum(miny, maxy));
        }
    }
}
