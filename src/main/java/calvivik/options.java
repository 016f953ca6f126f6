package calvivik;

public class options {
    /**
     * These values are shorts, so they turn to int when used in arithmetic. goTo and the spawn
     * positions depend on these values.
     */
    public static final short frameWidth = 1280;      //in pixels
    public static final short frameHeight = 720;      //in pixels
    public static final String frameTitle = "NEON DODGE";   //frame title
    public static final boolean enableVersionInTitle = true;    //show DGE version in title

    public static final boolean showFrame = true;
    public static final boolean enableAntiAlias = true; //to render lines smoothly
    /**
     * Sleep between loops. At 15 ms the loop runs at about 66 per second, and the intro takes 450
     * loops.
     */
    public static final short mainClockSpeed = 15;  //delay of each main loop in miliseconds
}
