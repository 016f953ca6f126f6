package calvivik;

/**
 * Version values are used only to build the startup banner from printBrand and the
 * applicationTitle string.
 */
public class brand {
    public static final short patch = 100;                          //patch version number
    public static final String versionTitle = "Silver";             //version title
    public static final String versionStatus = "Beta";              //version status
    /**
     * Built from two ints, so this reads "1.10" rather than a decimal number like 1.1.
     */
    public static final String version = Integer.toString(1) + "." + Integer.toString(10); //version
    public static final String applicationTitle = "DGE " + versionTitle;  //what you want the dge to be called as
        
    /**
     * Called once at the start of main, before the window is created.
     */
    public static void printBrand() {
        System.out.println("DGE " + versionTitle + " " + versionStatus + " Java game engine V" + version + " (Patch number " + patch + ")");
        System.out.println("Written by Alex Morgan");   //change and remove me to show your game is powered by dge silver
    }
}
