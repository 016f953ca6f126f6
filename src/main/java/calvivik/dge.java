package calvivik;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Swing panel that draws every entity each frame and also holds the static game state and main
 * loop. Entities 0 to 9 are created in a fixed order, and game code looks them up by that index.
 */
public class dge extends JPanel {

    //game specific constants and variables
    public static int nd_points = 0;        //points on board
    /**
     * Raised as soon as a point is scored, not at game over, so it can equal nd_points during
     * play.
     */
    public static int nd_highscore = 0;     //current highscore
    /**
     * Pixels per loop on each axis. With a 15 ms clock, 2 is about 133 px per second.
     */
    public static int nd_chaserSpeed = 2;   //chaser enemy movement speed
    /**
     * Pixels per loop along an enemy's direction.
     */
    public static int nd_enemySpeed = 3;    //enemy movement speed
    //dge engine required
    public static boolean dge_playGame = false;  //indicate if the game is playing
        /*
        !important
        DO NOT CHANGE CONSTANTS OF VAR BELOW
        */
        public static long dge_loops = 0L;
        /**
         * Fonts are shared by reference between entities, so they stay final.
         */
        public static final Font font_default = new Font("Serif", Font.PLAIN, 12);                        //default font for entities
        public static final Font font_h1 = new Font("Serif", Font.BOLD, 24);                              //default h1 font for entities
        public static final Font font_points = new Font("arial", Font.PLAIN, 35);
        public static final Font font_gameOver1 = new Font("arial", Font.PLAIN, 80);
        public static final Font font_gameOver2 = new Font("arial", Font.PLAIN, 28);
        /**
         * Passed to Color.decode on every paint, so it must stay a "#RRGGBB" string.
         */
        public static String stage_backgroundColor = "#000000";                         //background color of the stage
        public static int stage_absoluteX = 0;                                  //movement of camera X
        public static int stage_absoluteY = 0;                                  //movement of camera Y
        /**
         * Order is fixed: 0 points text, 1 player, 2 point, 3 chaser, 4 to 7 game over texts, 8
         * and 9 title texts. Enemies are appended after 9, so nothing may be inserted before them.
         */
        public static ArrayList<entityObject> entity = new ArrayList<entityObject>(); //array of all entities
        /**
         * Read once in main, before the entities are added. Anything added after startup is never
         * loaded.
         */
        public static ArrayList<unloadedTextureObject> texturesToLoad = new ArrayList<unloadedTextureObject>();
        public static ArrayList<textureObject> texture = new ArrayList<textureObject>(); //array of texture objs
        /**
         * Key codes currently held. The press handler keeps each code only once.
         */
        public static ArrayList<Short> keysPressed = new ArrayList<Short>();  //array of keys pressed
    
    //standard functions
    @Override
    public synchronized void paint(Graphics g) { //standard method to draw/render stage, main holds the stage while it removes enemies
        // Clears the panel to the background color before entities are drawn over it.
        super.paint(g);
        Graphics2D g2d = (Graphics2D)g; //fills graphices method to rendering method
        if(options.enableAntiAlias) {   //stores wether you want antialias on or off
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        // Takes effect from the next clear, because super.paint already cleared this frame.
        setBackground(Color.decode(stage_backgroundColor)); //changes stage background
        //loop through all entities in stage
        for (int i = 0; i < entity.size(); i++) {
            // Hidden entities are skipped here only. Movement and collision still run on them.
            if(entity.get(i).visible) { 
                g2d.setColor(Color.decode(entity.get(i).color));    //changes color to current color
                g2d.setFont(entity.get(i).font); //changes font
                int tempX = 0;
                int tempY = 0;
                //test if it's using a relative position on camera or current position
                if(entity.get(i).enableRelativePosition) {
                    // Relative entities are shifted opposite the camera. For example, with
                    // relativeX 10 and stage_absoluteX 100, the entity is drawn at x -90.
                    tempX = entity.get(i).relativeX + (stage_absoluteX * -1);
                    tempY = entity.get(i).relativeY + (stage_absoluteY * -1);
                } else {
                    tempX = entity.get(i).x;
                    tempY = entity.get(i).y;
                }
                //draw that entity
                switch (entity.get(i).shape) {
                    case "rectangle":
                        // Draw order is list order, so later entities are drawn on top.
                        g2d.fillRect(tempX, tempY, entity.get(i).width, entity.get(i).height);
                        break;
                    case "square":
                        // A square uses only width, so height is ignored.
                        g2d.fillRect(tempX, tempY, entity.get(i).width, entity.get(i).width);
                        break;
                    case "elipse":
                        g2d.fillOval(tempX, tempY, entity.get(i).width, entity.get(i).height);
                        break;
                    case "circle":
                        g2d.fillOval(tempX, tempY, entity.get(i).width, entity.get(i).width);
                        break;
                    case "image":
                        //find texture, if not found error
                        Image tempImage = null;
                        // No break, so if two textures share a name the last one loaded is used.
                        for (int j = 0; j < texture.size(); j++) {
                            if(Objects.equals(texture.get(j).name, entity.get(i).texture)) {
                                tempImage = texture.get(j).image;
                            }
                        }
                        //if compatible texture found draw it
                        if(tempImage != null) {
                            g2d.drawImage(tempImage,tempX,tempY, entity.get(i).width,entity.get(i).height, this);
                        } else {
                            // Printed on every frame while the texture is missing.
                            System.out.println("[DGE]ERROR: could not find loaded texture for " + entity.get(i).texture);
                        }
                        break;
                    case "text":
                        // For text, y is the baseline, so width and height play no part.
                        g2d.drawString(entity.get(i).innerText, tempX, tempY);
                        break;
                    default:
                        System.out.println("[DGE]ERROR: incorrect shape for entity " + Integer.toString(i));
                }
            }
        }
    }
    
    //game specific functions 
    public static void nd_endGame() { //make the game end, reset score, reset player, remove enemies, change state
        //game specific, change listener screen for game over screen and reset all variables to default
        dge_playGame = false;
        // Updates the game over texts before nd_points is reset to 0.
        entity.get(6).innerText = "Points: " + nd_points;
        entity.get(7).innerText = "Highscore: " + nd_highscore;
        nd_points = 0;
        //reset player position and delete enemies off stage
        for (int j = entity.size() - 1; j > 0; j--) {
            switch (entity.get(j).type) {
                case "player1":
                    entity.get(j).goTo(0, 0);
                    entity.get(j).setDirection(1);
                    break;
                case "chaser":
                    // Puts the chaser back in the bottom right corner, the furthest spot goTo
                    // allows for its size.
                    entity.get(j).goTo(options.frameWidth - (entity.get(j).width + 5), options.frameHeight - (entity.get(j).height+27));
                    break;
                case "point":
                    // New point position uses the same bounds goTo clamps to, so the point stays
                    // fully on screen.
                    entity.get(j).goTo(random.randomNum(0, options.frameWidth - (entity.get(j).width + 5)), random.randomNum(0, options.frameHeight - (entity.get(j).height + 27)));
                    break;
                case "enemy":
                    entity.remove(j);
                    break;
                case "text_gameover":
                    entity.get(j).visible = true;
                    break;
            }
        }
    }

    /**
     * Checks whether two boxes overlap. The test is strict, so boxes that only touch edges do not
     * collide. An unknown style returns false.
     */
    public static boolean testCollision(entityObject entity1, entityObject entity2, String style) {
        boolean temp_result = false;
        //convert the 2 entity objects into simplistic temporary Integers to simplify calculation :)
        int temp_ent1X = entity1.x;  int temp_ent1Y = entity1.y;
        int temp_ent1Width = entity1.width;     int temp_ent1Height = entity1.height;
        int temp_ent1RelativeX = entity1.relativeX; int temp_ent1RelativeY = entity1.relativeY;
        int temp_ent2X = entity2.x;  int temp_ent2Y = entity2.y;
        int temp_ent2Width = entity2.width;     int temp_ent2Height = entity2.height;
        int temp_ent2RelativeX = entity2.relativeX; int temp_ent2RelativeY = entity2.relativeY;
        //select the style you want to use the calculate the collision
        switch (style) {
            // Example: at x 0 with width 20, it overlaps x 19 but not x 20.
            case "nn": //normal position with other normal position
        //below is the maths to determin if there is collision
        if (temp_ent1X + temp_ent1Width > temp_ent2X &&
        temp_ent1X < temp_ent2X + temp_ent2Width &&
        temp_ent1Y + temp_ent1Height > temp_ent2Y &&
        temp_ent1Y < temp_ent2Y + temp_ent2Height) {
            temp_result = true;
        } else {
            temp_result = false;
        }
                break;
            // Compares entity1's absolute box with entity2's relative box, shifted by the camera
            // in the same way as paint.
            case "nr": //normal position with other relative position
        //below is the maths to determin if there is collision
                //still in development
        if (0 + temp_ent1Width > temp_ent2RelativeX + (stage_absoluteX * -1) - temp_ent1X &&
        0 < temp_ent2RelativeX + (stage_absoluteX * -1) + temp_ent2Width - temp_ent1X &&
        0 + temp_ent1Height > temp_ent2RelativeY + (stage_absoluteY * -1) - temp_ent1Y &&
        0 < temp_ent2RelativeY + (stage_absoluteY * -1) + temp_ent2Height - temp_ent1Y) {
            temp_result = true;
        } else {
            temp_result = false;
        }
                break;
            default:
                temp_result = false;
                break;
        }
        //return result
        return temp_result;
    }
   
    //function called on the startup of the game, MAIN PROGRAM IS HERE
    public static void main(String[] args) throws InterruptedException {
        //show brand
        brand.printBrand();
        //create new frame
        JFrame dge_frame = new JFrame();
            //keyboard listener
            KeyListener listener = new KeyListener() {
                @Override
                public void keyTyped(KeyEvent k) {}
                @Override
                public void keyPressed(KeyEvent k) {
                    // Codes are stored as shorts, and indexOf and remove below box them the same
                    // way.
                    short input = (short)k.getKeyCode();
                    // Key repeat fires keyPressed again and again while a key is held, so each
                    // code is added only once.
                    synchronized(keysPressed) { //the main loop reads this list
                        if(keysPressed.indexOf(input) == -1) {
                            keysPressed.add(input);
                        }
                    }
                    // Enter toggles play, so it both starts and pauses the game.
                    if(input == KeyEvent.VK_ENTER) { //if user presses enter, switch playstage
                        dge_playGame = !dge_playGame;
                        String temp_pointstr = Integer.toString(nd_points);
                        // The same highscore check as when a point is scored. The "!" marks a new
                        // highscore.
                        if(nd_points > nd_highscore) {
                            nd_highscore = nd_points;
                            temp_pointstr += "!";
                        }
                        entity.get(0).innerText = temp_pointstr;
                        if(dge_playGame) { //when a game starts hide game over text
                            entity.get(4).visible = false;
                            entity.get(5).visible = false;
                            entity.get(6).visible = false;
                            entity.get(7).visible = false;
                        }
                        // Hides the "Press ENTER to start" text after the first Enter.
                        entity.get(9).visible = false;
                    }

                }
                @Override
                public void keyReleased(KeyEvent k) {
                    short input = (short)k.getKeyCode();
                    synchronized(keysPressed) { //the main loop reads this list
                        if(keysPressed.indexOf(input) > -1) {
                            // Removes by index. Passing the Short itself would call remove(Object)
                            // instead.
                            keysPressed.remove(keysPressed.indexOf(input));
                        }
                    }
                }
            };
        //set frame title and name
        dge_frame.setTitle(options.frameTitle + (options.enableVersionInTitle ? " - " + brand.applicationTitle : ""));
        //create dge panel
        dge dge_stage = new dge();
        //add dge panel to frame
        dge_frame.add(dge_stage);
        //options (read options class for details)
        dge_frame.setFocusable(true);
        // The clamps in goTo assume a fixed 1280 by 720 frame.
        dge_frame.setResizable(false);
        dge_frame.addKeyListener(listener);
        dge_frame.setSize(options.frameWidth, options.frameHeight);
        dge_frame.setVisible(options.showFrame);
        dge_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); //exit when the window is closed
        //loop through an load textures to arraylist
        for (int i = 0; i < texturesToLoad.size(); i++) {
            try (FileInputStream tempstream = new FileInputStream(texturesToLoad.get(i).location)) {
                // location is treated as a file path. A file that fails to load is only reported,
                // and any entity using that texture will log an error on every paint.
                BufferedImage tempimage = ImageIO.read(tempstream); //ImageIO leaves the stream open, so the try closes it
                texture.add(new textureObject(tempimage,texturesToLoad.get(i).name));
            } catch (Exception e) {
                System.out.println("[DGE]ERROR: an error occurred while acessing the image file. data: " + e);
            }
        }
        //add entities to stage
            //points, 0, player, -
            entity.add(new entityObject(options.frameWidth - 60, 35, 0, 0, "text_points", "text",
                "#FAC33E", font_points, Integer.toString(nd_points), "", 0, false, false,0,0,true,false));
            //player1, 1, player, -
            entity.add(new entityObject(0, 0, 20, 20, "player1", "square",
                "#0088FF", font_default, "", "", 1, false, false,0,0,true,false));
            //point, 2, point, -
            entity.add(new entityObject(random.randomNum(0,options.frameWidth-45), random.randomNum(0,options.frameHeight-67), 40, 40, "point", "circle",
                "#00F77C", font_default, "", "", 0, false, false,0,0,true,false));
            //chaser, 3, chaser, -
            entity.add(new entityObject(options.frameWidth - 25, options.frameHeight - 47, 20, 20, "chaser", "square",
                "#FF9100", font_default, "", "", 1, false, false,0,0,true,false));
            //text_gameover, 4, text_gameover, -
            entity.add(new entityObject(options.frameWidth/2 - 200, options.frameHeight/2 - 35, 0, 0, "text_gameover", "text",
                "#FF0000", font_gameOver1, "Game Over", "", 0, false, false,0,0,true,false));
            //text_gameover, 5, text_gameover, -
            entity.add(new entityObject(options.frameWidth/2 - 140, options.frameHeight/2 + 120, 0, 0, "text_gameover", "text",
                "#FFFFFF", font_gameOver2, "Press ENTER to restart", "", 0, false, false,0,0,true,false));
            //text_gameover, 6, text_gameover, -
            entity.add(new entityObject(options.frameWidth/2 - 70, options.frameHeight/2 + 30, 0, 0, "text_gameover", "text",
                "#FFFFFF", font_gameOver2, "Points: 0", "", 0, false, false,0,0,true,false));
            //text_gameover, 7, text_gameover, -
            entity.add(new entityObject(options.frameWidth/2 - 70, options.frameHeight/2 + 60, 0, 0, "text_gameover", "text",
                "#FFFFFF", font_gameOver2, "Highscore: 0", "", 0, false, false,0,0,true,false));
            //text_title, 8, text_title, -
            entity.add(new entityObject(options.frameWidth/2 - 135, options.frameHeight/2 - 20, 0, 0, "text_title", "text",
                "#FFFFFF", font_gameOver2, "A game by Alex Morgan", "", 0, false, false,0,0,true,false));
            //text_title, 9, text_title, -
            entity.add(new entityObject(options.frameWidth/2 - 130, options.frameHeight/2 - 20, 0, 0, "text_title", "text",
                "#FFFFFF", font_gameOver2, "Press ENTER to start", "", 0, false, false,0,0,true,false));
        //main loop
        while(true) {
            //system
            if(dge_loops >= 0 && dge_loops < 150) { //black
                // With the 15 ms clock, each 150-loop phase of the intro lasts about 2.25 seconds.
                // Loops 0 to 149 keep everything hidden.
                for (int i = 0; i < entity.size(); i++) {
                    entity.get(i).visible = false;
                }
            } else if(dge_loops >= 150 && dge_loops < 300) { //show engine
                //visible text_title, 8
                entity.get(8).visible = true;
            } else if(dge_loops >= 300 && dge_loops < 450) { //black
                //hide text_title, 8
                entity.get(8).visible = false;
            } else if(dge_loops >= 450 && dge_loops < 460) { //title
                //visible everything else (bad idea idk)
                entity.get(0).visible = true;
                // These lines run for 10 loops before play input is handled. Entities 4 to 7 stay
                // hidden until the first game over.
                entity.get(1).visible = true;
                entity.get(2).visible = true;
                entity.get(3).visible = true;
                entity.get(9).visible = !dge_playGame; //stays hidden after an Enter in the intro
            }
            else {
                //game specific main code, must be in here as it is looped for the game
                //if playGame == true
                if(dge_playGame) {
                //calculate player movement direction from the keys pressed
                    synchronized(keysPressed) { //the key listener changes this list on the event thread
                        for (int i = 0; i < keysPressed.size(); i++) {
                            //w
                            if(keysPressed.get(i) == KeyEvent.VK_W) {
                                // Every held key is applied in list order, so the key pressed latest
                                // wins when several are held.
                                entity.get(1).setDirection(0);
                            }
                            //d
                            if(keysPressed.get(i) == KeyEvent.VK_D) {
                                entity.get(1).setDirection(1);
                            }
                            //s
                            if(keysPressed.get(i) == KeyEvent.VK_S) {
                                entity.get(1).setDirection(2);
                            }
                            //a
                            if(keysPressed.get(i) == KeyEvent.VK_A) {
                                entity.get(1).setDirection(3);
                            }
                        }
                    }
                    //move player, depending on direction of player
                    entity.get(1).step(6);

                    //seperate loop for collision checker
                    for (int i = 0; i < entity.size(); i++) {
                        // This uses size() on each pass, so an enemy added in this loop is also
                        // checked in the same frame.
                        switch (entity.get(i).type) { //different collision for a point compared to an enemy
                            case "point":
                                //collision test
                                if(testCollision(entity.get(1), entity.get(i), "nn")) {
                                    //if colliding
                                    //move the point elsewhere
                                    entity.get(i).goTo(random.randomNum(0,options.frameWidth-45), random.randomNum(0,options.frameHeight-67));
                                    //add 1 point
                                    nd_points ++;
                                    String temp_pointstr = Integer.toString(nd_points);
                                    if(nd_points > nd_highscore) {
                                        nd_highscore = nd_points;
                                        temp_pointstr += "!";
                                    }
                                    entity.get(0).innerText = temp_pointstr; 
                                    //generate another enemy
                                    entity.add(new entityObject(random.randomNum(0,options.frameWidth-25), random.randomNum(0,options.frameHeight-47), 20, 20, "enemy", "square",
                                    "#FF0000", font_default, "", "", random.randomNum(0,3), false, false,0,0,true,true));
                                }
                                break;
                            case "enemy":
                                //collision test
                                if(testCollision(entity.get(1), entity.get(i), "nn")) {
                                    //if colliding, end game
                                    synchronized(dge_stage) { nd_endGame(); }
                                } else {
                                    //move
                                        // reverse enemy direction upon hitting an edge of screen
                                        if(entity.get(i).x == 0 && entity.get(i).direction == 3) {
                                            entity.get(i).setDirection(1);
                                        }
                                        // The turn happens past 1250, because goTo stops a 20 px
                                        // enemy at 1255.
                                        if(entity.get(i).x > options.frameWidth - 30 && entity.get(i).direction == 1) {
                                            entity.get(i).setDirection(3);
                                        }
                                        if(entity.get(i).y == 0 && entity.get(i).direction == 0) {
                                            entity.get(i).setDirection(2);
                                        }
                                        // goTo stops a 20 px enemy at y 673, which is past 670, so
                                        // the enemy turns back.
                                        if(entity.get(i).y > options.frameHeight - 50 && entity.get(i).direction == 2) {
                                            entity.get(i).setDirection(0);
                                        }
                                        entity.get(i).step(nd_enemySpeed);
                                }                                
                                break;
                            case "chaser":
                                //collision test
                                if(testCollision(entity.get(1), entity.get(i), "nn")) {
                                    //if colliding, end game
                                    synchronized(dge_stage) { nd_endGame(); }
                                }
                                break;
                        }
                    }
                    //chaser movement
                    if(entity.get(3).x < entity.get(1).x) {
                        entity.get(3).goTo(entity.get(3).x+nd_chaserSpeed, entity.get(3).y);
                    }
                    if(entity.get(3).x > entity.get(1).x) {
                        entity.get(3).goTo(entity.get(3).x-nd_chaserSpeed, entity.get(3).y);
                    }
                    if(entity.get(3).y < entity.get(1).y) {
                        entity.get(3).goTo(entity.get(3).x, entity.get(3).y+nd_chaserSpeed);
                    }
                    if(entity.get(3).y > entity.get(1).y) {
                        entity.get(3).goTo(entity.get(3).x, entity.get(3).y-nd_chaserSpeed);
                    }
                }
            }
            //refresh loop / rendering
            dge_stage.repaint();
            //stay in looping constraints
            dge_loops ++;
            System.out.println(dge_loops);
            // A fixed sleep, so game speed depends on this delay plus the time each frame takes.
            Thread.sleep(options.mainClockSpeed);
        }
    }
    
}
