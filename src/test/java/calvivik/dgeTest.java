/*
 * Starts the engine's main method once on a daemon thread and plays it like a user, calling the
 * frame's first KeyListener directly instead of posting events to the AWT queue. Every test shares
 * the engine's static state: the entity list, loop counter, play flag, points and stage offset.
 * Nested tests therefore wait for the title screen, pause, rearrange entities, then resume with
 * Enter. Standard output is captured before main starts so that printed messages can be searched.
 * Paint tests swap the entity list for a moment and read pixel colours from an off-screen image.
 */
package calvivik;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * Runs dge.main once in a daemon thread (under Xvfb) and plays it through its frame's own
 * KeyListener. Positions are arranged while the game is paused.
 */
public class dgeTest {
    /**
     * Output is never cleared, so tests can only check that a message is present, and text from an
     * earlier test stays visible to later ones.
     */
    static final ByteArrayOutputStream out = new ByteArrayOutputStream(); //everything printed
    static JFrame frame;
    static Thread game; //runs dge.main

    @BeforeAll
    static void startGame() throws Exception {
        // The redirect must come before main starts, or the startup banner checked later would not
        // be captured; autoflush makes printed text appear in the buffer at once.
        System.setOut(new PrintStream(out, true));
        File tile = File.createTempFile("tile", ".png");
        tile.deleteOnExit();
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        // Filling all sixteen pixels with one colour means any pixel of the painted texture reads
        // 0x12AB34.
        for (int i = 0; i < 16; i++) { image.setRGB(i % 4, i / 4, 0x12AB34); }
        ImageIO.write(image, "png", tile);
        // Both entries are queued before main runs. The second path names a file that does not
        // exist, and the texture test expects only "tile" to be loaded, with an error printed for
        // the other.
        dge.texturesToLoad.add(new unloadedTextureObject(tile.getPath(), "tile"));
        dge.texturesToLoad.add(new unloadedTextureObject(tile.getPath() + ".missing", "missing"));
        game = new Thread(() -> {
            // An InterruptedException from main ends the thread quietly.
            try { dge.main(new String[0]); } catch (InterruptedException e) { }
        });
        // As a daemon, the endlessly looping game thread does not keep the JVM alive once the
        // tests finish.
        game.setDaemon(true);
        game.start();
        // Waits until main has completed a loop and built its ten entities, since the helpers
        // index entities 0 to 9; the window is then taken to be the first frame.
        waitUntil(() -> dge.dge_loops > 0 && dge.entity.size() == 10);
        frame = (JFrame) Frame.getFrames()[0];
    }

    //helpers
    static void waitUntil(BooleanSupplier condition) {
        // Polls every 2 ms and gives up after 30 seconds, failing the current test through
        // assertTrue.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            try { Thread.sleep(2); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
    static void waitLoops(int loops) {
        // The target is fixed from the counter at call time, so waitLoops(3) returns once at least
        // three more loops have been counted.
        long target = dge.dge_loops + loops;
        waitUntil(() -> dge.dge_loops >= target);
    }
    static void key(int id, int code) {
        // The listener runs on the test thread while the game loop runs on its own thread, so key
        // state changes concurrently with the loop.
        KeyEvent k = new KeyEvent(frame, id, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        // Any id other than KEY_PRESSED is delivered as a release.
        if (id == KeyEvent.KEY_PRESSED) { frame.getKeyListeners()[0].keyPressed(k); }
        else { frame.getKeyListeners()[0].keyReleased(k); }
    }
    static void enter() {
        key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
        key(KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER);
    }
    //pauses without Enter, so the points text stays as the loop left it
    static void pause() {
        // Setting the flag directly and then waiting two loops lets any loop already in progress
        // finish, so positions are stable before tests read or move entities.
        dge.dge_playGame = false;
        waitLoops(2);
    }
    //starts with Enter, lets the loop run, then pauses
    static void play(int loops) {
        // Expects the game to be paused already, because Enter toggles play.
        enter();
        waitLoops(loops);
        pause();
    }
    static entityObject e(int i) { return dge.entity.get(i); }
    //no enemies, the player at x,y heading in direction, the chaser in the corner and the point out of the way
    static void arrange(int x, int y, int direction) {
        // Entities after index 9 are the enemies added during play or by enemy(), so this brings
        // the list back to the ten that main built.
        while (dge.entity.size() > 10) { dge.entity.remove(10); }
        e(1).goTo(x, y);
        e(1).setDirection(direction);
        e(2).goTo(1200, 600);
        // 1255,673 is the largest position goTo allows for an entity that cannot ghost, as
        // goToClampsToTheScreenUnlessTheEntityCanGhost shows.
        e(3).goTo(1255, 673);
    }
    static entityObject enemy(int x, int y, int direction) {
        entityObject enemy = new entityObject(x, y, 20, 20, "enemy", "square",
            "#FF0000", dge.font_default, "", "", direction, false, false, 0, 0, true, true);
        // Appended after index 9, so the next arrange removes it.
        dge.entity.add(enemy);
        return enemy;
    }
    static entityObject shape(int x, int y, int width, int height, String shape, String color) {
        // Gives every test shape the texture name "tile" and the text "MMMM", so the same factory
        // serves both image and text shapes.
        return new entityObject(x, y, width, height, "test", shape, color, dge.font_h1, "MMMM", "tile", 0, false, false, 0, 0, true, true);
    }
    //paints the given entities alone through dge.paint
    static BufferedImage paintOnly(entityObject... entities) {
        // Keeps the game's list so that the finally block can restore it even if paint throws; the
        // game thread would otherwise keep running on the test list.
        ArrayList<entityObject> game = dge.entity;
        dge.entity = new ArrayList<entityObject>(Arrays.asList(entities));
        BufferedImage shot = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = shot.createGraphics();
        try { new dge().paint(g); } finally { dge.entity = game; g.dispose(); }
        return shot;
    }
    /**
     * Masking off alpha lets tests compare plain 0xRRGGBB values.
     */
    static int rgb(BufferedImage shot, int x, int y) { return shot.getRGB(x, y) & 0xFFFFFF; }

    //the jobs
    @Test
    void startPrintsTheBannerOpensTheWindowAndRunsTheIntro() {
        assertTrue(out.toString().contains("DGE Silver Beta Java game engine V1.10 (Patch number 100)"));
        assertTrue(out.toString().contains("Written by Alex Morgan"));
        assertEquals("NEON DODGE - DGE Silver", frame.getTitle());
        assertEquals(new Dimension(1280, 720), frame.getSize());
        assertTrue(frame.isVisible());
        // The timing checks assume this test runs during the intro: everything is hidden before
        // loop 150, the credit text is shown by loop 200, everything is hidden again by 350, and
        // the title screen is up by 460.
        assertTrue(dge.dge_loops < 150);
        for (entityObject entity : dge.entity) { assertFalse(entity.visible); }
        waitUntil(() -> dge.dge_loops >= 200);
        assertTrue(e(8).visible);
        assertEquals("A game by Alex Morgan", e(8).innerText);
        waitUntil(() -> dge.dge_loops >= 350);
        for (entityObject entity : dge.entity) { assertFalse(entity.visible); }
        waitUntil(() -> dge.dge_loops >= 460);
        // On the title screen, entities 0 to 3 (score, player, point and chaser) and 9 (the
        // prompt) are visible.
        for (int i = 0; i < 10; i++) { assertEquals(i < 4 || i == 9, e(i).visible, "entity " + i); }
        assertEquals("0", e(0).innerText);
        assertEquals("Press ENTER to start", e(9).innerText);
        e(2).goTo(600, 200); //clear of the pixels read below
        Component panel = frame.getContentPane().getComponent(0);
        BufferedImage shot = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
        // Paints the content pane's first component at full window size, so pixels can be read at
        // game coordinates.
        panel.paint(shot.getGraphics());
        assertEquals(0x0088FF, rgb(shot, e(1).x + 10, e(1).y + 10)); //blue player
        assertEquals(0x00F77C, rgb(shot, e(2).x + 20, e(2).y + 20)); //green point
        assertEquals(0xFF9100, rgb(shot, e(3).x + 10, e(3).y + 10)); //orange chaser
        assertEquals(0x000000, rgb(shot, 640, 705)); //black stage
    }

    //the rules under the jobs
    @Test
    void collisionNeedsAnOverlapAndAKnownStyle() {
        entityObject a = shape(0, 0, 20, 20, "square", "#FFFFFF");
        entityObject b = shape(20, 0, 20, 20, "square", "#FFFFFF");
        // Edges that only touch do not count: a ends at x 20 where b starts. Moving b to x 19
        // gives one overlapping column, and moving it to y 20 removes the vertical overlap again.
        assertFalse(dge.testCollision(a, b, "nn")); //touching
        b.x = 19;
        assertTrue(dge.testCollision(a, b, "nn"));
        b.y = 20;
        assertFalse(dge.testCollision(a, b, "nn"));
        // Identical rectangles still do not collide under a style string that testCollision does
        // not recognise.
        assertFalse(dge.testCollision(a, shape(0, 0, 20, 20, "square", "#FFFFFF"), "other"));
        // With "nr", b's place comes from relativeX less stage_absoluteX: 119 - 100 = 19 overlaps
        // a, and 120 - 100 = 20 only touches it. The finally block resets the shared offset for
        // the running game.
        b.relativeX = 119;
        b.relativeY = 0;
        dge.stage_absoluteX = 100;
        try {
            assertTrue(dge.testCollision(a, b, "nr"));
            b.relativeX = 120;
            assertFalse(dge.testCollision(a, b, "nr"));
        } finally {
            dge.stage_absoluteX = 0;
        }
    }

    @Test
    void goToClampsToTheScreenUnlessTheEntityCanGhost() {
        entityObject a = shape(0, 0, 20, 20, "square", "#FFFFFF");
        // Negative coordinates clamp to 0, and 2000 clamps to 1255 across and 673 down. With
        // canGhost set, the values are kept as given.
        a.goTo(-5, -5);
        assertEquals(0, a.x);
        assertEquals(0, a.y);
        a.goTo(2000, 2000);
        assertEquals(1255, a.x);
        assertEquals(673, a.y);
        a.canGhost = true;
        a.goTo(-5, 2000);
        assertEquals(-5, a.x);
        assertEquals(2000, a.y);
    }

    @Test
    void stepLogsAnErrorForAnUnknownDirection() {
        entityObject a = shape(100, 100, 20, 20, "square", "#FFFFFF");
        // Direction 4 is outside 0 to 3, so step leaves the position unchanged and prints the
        // error.
        a.setDirection(4);
        a.step(6);
        assertEquals(100, a.x);
        assertEquals(100, a.y);
        assertTrue(out.toString().contains("[DGE]ERROR: incompatible direction, must be 0,1,2 or 3. data: 4"));
    }

    @Test
    void punchAndRandomNumStayWithinTheirBounds() {
        entityObject a = shape(0, 0, 20, 20, "square", "#FFFFFF");
        a.punch(10, 20, 30, 40, false);
        assertTrue(a.x >= 10 && a.x <= 20 && a.y >= 30 && a.y <= 40);
        // With the last argument true, the test only checks that the result stays within the
        // screen limits.
        a.punch(0, 0, 0, 0, true);
        assertTrue(a.x >= 0 && a.x <= 1255 && a.y >= 0 && a.y <= 673);
        boolean[] seen = new boolean[3];
        // The array has three slots, so a draw of 3 would throw. Seeing 0, 1 and 2 shows that
        // randomNum includes both ends.
        for (int i = 0; i < 1000; i++) { seen[random.randomNum(0, 2)] = true; }
        assertTrue(seen[0] && seen[1] && seen[2]);
    }

    //jobs 2 to 9 run after the intro, each with the game paused
    @Nested
    class afterTheIntro {
        @BeforeEach
        void paused() {
            // Loop 460 is past the intro, so the title-screen entities exist and arrange cannot be
            // undone by the intro script.
            waitUntil(() -> dge.dge_loops >= 460);
            pause();
        }

        @Test
        void enterStartsPausesAndHidesTheTexts() {
            arrange(600, 300, 0);
            // Enter must hide entities 4 to 7 and 9 but leave 8 as it was.
            for (int i = 4; i < 10; i++) { e(i).visible = true; }
            enter();
            assertTrue(dge.dge_playGame);
            for (int i = 4; i < 10; i++) { assertEquals(i == 8, e(i).visible, "entity " + i); }
            // Direction 0 decreases y, so a smaller y shows the loop is running before the second
            // Enter pauses it.
            waitUntil(() -> e(1).y < 300);
            enter();
            assertFalse(dge.dge_playGame);
            // After the pause, y must stay fixed over three more loops.
            waitLoops(2);
            int y = e(1).y;
            waitLoops(3);
            assertEquals(y, e(1).y);
        }

        @Test
        void wasdSteerThePlayerSixPixelsALoopAndItStaysOnScreen() {
            int[] keys = {KeyEvent.VK_W, KeyEvent.VK_D, KeyEvent.VK_S, KeyEvent.VK_A};
            int[][] moves = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
            for (int direction = 0; direction < 4; direction++) {
                // The player starts heading the opposite way, (d+2)%4, so ending up with direction
                // d proves that the key was read.
                arrange(600, 300, (direction + 2) % 4);
                key(KeyEvent.KEY_PRESSED, keys[direction]);
                key(KeyEvent.KEY_PRESSED, keys[direction]); //key repeat
                play(3);
                key(KeyEvent.KEY_RELEASED, keys[direction]);
                assertEquals(direction, e(1).direction);
                // steps is the distance moved along the expected axis: D from x 600 to 618 gives
                // 18, which is three loops of 6.
                int steps = (e(1).x - 600) * moves[direction][0] + (e(1).y - 300) * moves[direction][1];
                assertTrue(steps > 0 && steps % 6 == 0, "moved " + steps);
                assertEquals(600 + steps * moves[direction][0], e(1).x);
                assertEquals(300 + steps * moves[direction][1], e(1).y);
            }
            //keys pressed and released on this thread while the loop reads them
            arrange(600, 300, 3);
            enter();
            // Presses and releases codes 16 to 18 from the test thread for 100 loops while the
            // game loop reads them. The loop also stops if the game thread dies, so a crash fails
            // the test instead of hanging it. Afterwards every key must be released and
            // keysPressed empty.
            for (long end = dge.dge_loops + 100; dge.dge_loops < end && game.isAlive(); ) {
                for (int code = 16; code < 19; code++) { key(KeyEvent.KEY_PRESSED, code); }
                for (int code = 18; code > 15; code--) { key(KeyEvent.KEY_RELEASED, code); }
            }
            assertTrue(game.isAlive());
            pause();
            assertTrue(dge.keysPressed.isEmpty());
            // Heading right from 1250, the player stops at the limit of 1255 instead of passing
            // it.
            arrange(1250, 300, 1);
            play(3);
            assertEquals(1255, e(1).x);
        }

        @Test
        void touchingThePointScoresMovesItAndAddsAnEnemy() {
            arrange(600, 300, 1);
            dge.nd_points = 0;
            dge.nd_highscore = 0;
            // Placing the point on the player makes the first loop score.
            e(2).goTo(600, 300);
            enter();
            waitUntil(() -> "1!".equals(e(0).innerText)); //a new highscore
            pause();
            assertEquals(1, dge.nd_points);
            assertEquals(1, dge.nd_highscore);
            // Scoring moves the point elsewhere and appends one red enemy at index 10.
            assertFalse(e(2).x == 600 && e(2).y == 300);
            assertEquals(11, dge.entity.size());
            assertEquals("enemy", e(10).type);
            assertEquals("#FF0000", e(10).color);
            assertTrue(e(10).visible);

            arrange(600, 300, 1);
            // Points continue from 1 and are not reset, so the second score makes 2, which is
            // below the highscore of 5 and shows without the "!".
            dge.nd_highscore = 5;
            e(2).goTo(600, 300);
            enter();
            waitUntil(() -> dge.nd_points == 2);
            pause();
            assertEquals("2", e(0).innerText); //not a highscore
            assertEquals(5, dge.nd_highscore);
        }

        @Test
        void enemiesStepAndTurnBackAtEachEdge() {
            arrange(600, 360, 0);
            // Each edge enemy starts one pixel inside its limit heading outward. After four loops
            // each direction must be reversed (3 and 1, 0 and 2), while the middle one moves right
            // in multiples of nd_enemySpeed at a fixed y.
            entityObject west = enemy(1, 200, 3);
            entityObject east = enemy(1254, 200, 1);
            entityObject north = enemy(200, 1, 0);
            entityObject south = enemy(200, 672, 2);
            entityObject middle = enemy(300, 450, 1);
            play(4);
            assertEquals(1, west.direction);
            assertEquals(3, east.direction);
            assertEquals(2, north.direction);
            assertEquals(0, south.direction);
            assertTrue(west.x > 0 && east.x < 1254 && north.y > 0 && south.y < 672);
            assertTrue(middle.x > 300 && (middle.x - 300) % dge.nd_enemySpeed == 0, "moved to " + middle.x);
            assertEquals(450, middle.y);
        }

        @Test
        void theChaserMovesTowardThePlayerOnEachAxis() {
            // Both starts lie on opposite sides of the player at 640,300 on both axes.
            int[][] starts = {{100, 650}, {1200, 50}};
            for (int[] start : starts) {
                arrange(640, 300, 0);
                e(3).goTo(start[0], start[1]);
                play(4);
                int dx = e(3).x - start[0];
                int dy = e(3).y - start[1];
                assertTrue(dx != 0 && dx % dge.nd_chaserSpeed == 0, "moved " + dx);
                // Signs are taken toward the player, so equal magnitudes are required: from
                // 100,650 the chaser moves right and up, giving dx == -dy.
                assertEquals(start[0] < 640 ? dx : -dx, start[1] < 300 ? dy : -dy);
            }
        }

        @Test
        void touchingAnEnemyOrTheChaserEndsTheGame() {
            for (int byChaser = 0; byChaser < 2; byChaser++) {
                arrange(600, 300, 1);
                dge.nd_points = 3;
                dge.nd_highscore = 7;
                // A distant extra enemy checks that game over trims the list back to ten.
                enemy(100, 600, 0);
                // The first pass ends the game through an enemy overlapping the player, the second
                // through the chaser.
                if (byChaser == 1) { e(3).goTo(610, 300); } else { enemy(610, 300, 3); }
                enter();
                waitUntil(() -> !dge.dge_playGame);
                pause();
                // The end screen shows entities 4 to 7 with the final points and highscore. Points
                // reset to 0, and the player goes to 0,0 facing 1.
                for (int i = 4; i < 8; i++) { assertTrue(e(i).visible, "entity " + i); }
                assertEquals("Points: 3", e(6).innerText);
                assertEquals("Highscore: 7", e(7).innerText);
                assertEquals(0, dge.nd_points);
                assertEquals(0, e(1).x);
                assertEquals(0, e(1).y);
                assertEquals(1, e(1).direction);
                //the loop that ends the game still moves the chaser one step toward the player
                assertEquals(1255 - dge.nd_chaserSpeed, e(3).x);
                assertEquals(673 - dge.nd_chaserSpeed, e(3).y);
                // The point has moved from where arrange left it.
                assertFalse(e(2).x == 1200 && e(2).y == 600);
                assertEquals(10, dge.entity.size());
                // Enter after game over restarts at once and hides the end texts.
                enter(); //restart
                assertTrue(dge.dge_playGame);
                for (int i = 4; i < 8; i++) { assertFalse(e(i).visible, "entity " + i); }
                pause();
            }
        }

        @Test
        void paintDrawsEachShapeInItsColourAtItsPlace() {
            // The hidden entity must draw nothing. The relative entity is drawn at its relative
            // position less the stage offset: 300 - 100 = 200 and 200 - 50 = 150, so pixel 210,160
            // lies inside it.
            entityObject hidden = shape(200, 10, 20, 20, "rectangle", "#FFFFFF");
            hidden.visible = false;
            entityObject relative = shape(0, 0, 20, 20, "rectangle", "#00FFFF");
            relative.enableRelativePosition = true;
            relative.relativeX = 300;
            relative.relativeY = 200;
            dge.stage_absoluteX = 100;
            dge.stage_absoluteY = 50;
            BufferedImage shot;
            try {
                // The triangle is the ninth entity, index 8, which is why the error names entity
                // 8.
                shot = paintOnly(shape(10, 10, 40, 10, "rectangle", "#FF0000"), shape(60, 10, 20, 5, "square", "#00FF00"),
                    shape(100, 10, 40, 20, "elipse", "#0000FF"), shape(150, 10, 20, 5, "circle", "#FFFF00"),
                    shape(10, 100, 0, 0, "text", "#FF00FF"), hidden, relative,
                    shape(0, 300, 20, 20, "image", "#FFFFFF"), shape(0, 0, 5, 5, "triangle", "#FFFFFF"));
            } finally {
                dge.stage_absoluteX = 0;
                dge.stage_absoluteY = 0;
            }
            // The rectangle is 40 by 10, so 45,15 is inside and 15,25 is below it.
            assertEquals(0xFF0000, rgb(shot, 45, 15));
            assertEquals(0, rgb(shot, 15, 25)); //height 10
            assertEquals(0x00FF00, rgb(shot, 70, 25)); //a square takes its width
            assertEquals(0x0000FF, rgb(shot, 120, 20));
            // The corner pixel of the ellipse's box lies outside its curve.
            assertEquals(0, rgb(shot, 101, 11)); //round
            assertEquals(0xFFFF00, rgb(shot, 160, 25)); //a circle takes its width
            assertEquals(0, rgb(shot, 151, 11));
            boolean text = false;
            // Text is drawn above its y, so the scan covers rows 80 to 99 for any magenta pixel.
            for (int x = 10; x < 80; x++) { for (int y = 80; y < 100; y++) { text |= rgb(shot, x, y) == 0xFF00FF; } }
            assertTrue(text);
            assertEquals(0, rgb(shot, 210, 20)); //hidden
            assertEquals(0x00FFFF, rgb(shot, 210, 160)); //300 - 100, 200 - 50
            assertEquals(0x12AB34, rgb(shot, 10, 310)); //the texture loaded by main
            assertTrue(out.toString().contains("[DGE]ERROR: incorrect shape for entity 8"));
        }

        @Test
        void texturesAreLoadedByNameAndUnreadableFilesSkipped() {
            // Only the readable file became a texture, and the missing one printed an error.
            assertEquals(1, dge.texture.size());
            assertEquals("tile", dge.texture.get(0).name);
            assertEquals(4, dge.texture.get(0).image.getWidth(null));
            assertTrue(out.toString().contains("[DGE]ERROR: an error occurred while acessing the image file"));
            // Renaming the texture makes lookup by "tile" fail, so paint prints an error. The name
            // is restored in finally so later tests can still use the texture.
            dge.texture.get(0).name = "renamed";
            try {
                paintOnly(shape(0, 0, 20, 20, "image", "#FFFFFF"));
            } finally {
                dge.texture.get(0).name = "tile";
            }
            assertTrue(out.toString().contains("[DGE]ERROR: could not find loaded texture for tile"));
        }
    }
}
