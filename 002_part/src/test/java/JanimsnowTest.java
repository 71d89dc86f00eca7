/*
 * Drives Janimsnow through AppletViewer.open: each test writes single-colour 4 by 4 PNGs and a
 * page of applet and param tags into a temporary folder, opens the page, then samples what the
 * applet paints by calling its update method on off-screen images. Shots are judged by their
 * dominant colour or by pixel counts of one colour. System.out is captured for every test because
 * the viewer's context prints showStatus and showDocument calls there. After each test the stream
 * is restored, the applet stopped and its frame disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Janimsnow's jobs, run through the AppletViewer stand-in from a page in a temporary folder. The
 * same sources test both copies, 002_part and 003_part.
 */
public class JanimsnowTest {
    /**
     * Colours are compared as 24-bit RGB after masking off alpha; none is white, so the snow can
     * be told apart from every background.
     */
    private static final int RED = 0xc00000, GREEN = 0x00a000, BLUE = 0x0000c0, YELLOW = 0xc0c000;
    private static final int GRAY = 0x404040, WHITE = 0xffffff;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Filled by the autoflushing stream installed in catchOutput, so text can be read as soon as
     * it is printed.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;
    private Applet applet;

    @Before
    public void catchOutput() {
        out = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void close() {
        System.setOut(out);
        if (applet != null) {
            applet.stop();
            ((Window) applet.getParent()).dispose();
        }
    }

    @Test
    public void snowFallsOverTheCycleOfImages() throws Exception {
        // Twenty shots 50 ms apart cover about a second, in which each of the three backgrounds
        // must dominate at least one shot and some shot must hold over 100 white pixels.
        open(200, 100, "image", picture(RED), "image1", picture(GREEN), "image2", picture(BLUE),
             "rotation", "6");
        List<BufferedImage> shots = shots(20);
        Set<Integer> backgrounds = backgrounds(shots);
        assertTrue(backgrounds.toString(), backgrounds.containsAll(Arrays.asList(RED, GREEN, BLUE)));
        assertTrue(shots.stream().anyMatch(shot -> count(shot, WHITE) > 100));
    }

    @Test
    public void anUnregisteredCopyCyclesThreeImagesAndShowsTheVendorSite() throws Exception {
        // With this file beside the page and reg1 set, the test expects the cycle to stop at
        // image2: blue appears, the image3 yellow never dominates, and a click opens the vendor
        // site instead of the link parameter.
        Files.write(new File(dir.getRoot(), "Janim.txt").toPath(),
                    "first line\nABCDEFGHIJKL\n".getBytes("UTF-8"));
        open(200, 100, "image", picture(RED), "image1", picture(GREEN), "image2", picture(BLUE),
             "image3", picture(YELLOW), "rotation", "6", "reg1", "1", "link", "next.html");
        Set<Integer> backgrounds = backgrounds(shots(20));
        assertTrue(backgrounds.toString(), backgrounds.contains(BLUE));
        assertFalse(backgrounds.toString(), backgrounds.contains(YELLOW));

        // dispatchEvent delivers the release at 10,10 with click count 1 on this thread, so the
        // output is checked right after.
        applet.dispatchEvent(new MouseEvent(applet, MouseEvent.MOUSE_RELEASED, 0, 0, 10, 10, 1, false));
        assertTrue(printed.toString(), printed.toString().contains("showDocument: http://www.vendor"));
        assertFalse(printed.toString(), printed.toString().contains("next.html"));
    }

    @Test
    public void rd85IsDrawnOverTheSnowAtThePanelsSize() throws Exception {
        open(200, 100, "image", picture(RED), "rd85", picture(GRAY));
        // 200 * 100 is every pixel of the panel, so some shot must show the 4 by 4 rd85 picture
        // stretched over the whole panel with no snow on top.
        assertTrue(shots(10).stream().anyMatch(shot -> count(shot, GRAY) == 200 * 100));
    }

    @Test
    public void aLinkThatIsNoUrlShowsBadUrl() throws Exception {
        open(200, 100, "image", picture(RED), "link", "nosuch://place");
        // The bad link is reported through showStatus, yet the applet still animates on its red
        // image.
        assertTrue(printed.toString(), printed.toString().contains("showStatus: Bad URL: nosuch://place"));
        assertTrue(backgrounds(shots(10)).contains(RED));
        applet.stop();
        applet.destroy();
    }

    @Test
    public void closingTheWindowStopsTheAnimation() throws Exception {
        open(200, 100, "image", picture(RED));
        // Gives the animation thread time to start; animating() looks for it in the live stack
        // traces.
        Thread.sleep(200);
        assertTrue(animating());
        Window window = (Window) applet.getParent();
        // Runs the viewer's window listener, which stops and destroys the applet and disposes the
        // frame.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        Thread.sleep(200);
        assertFalse(animating());
        assertFalse(window.isDisplayable());
    }

    @Test
    public void oneImageWithRotationOneIsDrawnEveryFrame() throws Exception {
        open(200, 100, "image", picture(RED), "rotation", "1");
        Thread.sleep(500);
        // After 500 ms every one of the ten shots must be dominated by red, so the set holds red
        // alone.
        assertEquals(Collections.singleton(RED), backgrounds(shots(10)));
    }

    @Test
    public void flakesDriftingLeftComeBackOnTheRight() throws Exception {
        // With both x bounds -3 and both y bounds 0 on a panel 20 pixels wide, the test expects
        // flakes to leave on the left; the subimage skips the two leftmost columns, so white found
        // there after a second must come from flakes placed back towards the right.
        open(20, 100, "image", picture(RED), "xMin", "-3", "xMax", "-3", "yMin", "0", "yMax", "0");
        Thread.sleep(1000);
        assertTrue(shots(10).stream().anyMatch(shot -> count(shot.getSubimage(2, 0, 18, 100), WHITE) > 0));
    }

    private void open(int width, int height, String... params) throws Exception {
        StringBuilder page = new StringBuilder("<applet code=\"Janimsnow.class\" width=" + width
                                               + " height=" + height + ">\n");
        // Arguments come in name, value pairs; an odd count throws on params[i + 1], and values
        // are written unescaped, so they must hold no double quote.
        for (int i = 0; i < params.length; i += 2) {
            page.append("<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n");
        }
        page.append("</applet>\n");
        File file = new File(dir.getRoot(), "page.html");
        Files.write(file.toPath(), page.toString().getBytes("UTF-8"));
        // open has already called init and start when it returns, so the animation is running.
        applet = AppletViewer.open(file.getPath());
    }

    /** Writes a single-colour picture beside the page and returns its name. */
    private String picture(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // Integer.toHexString drops leading zeros, so GREEN is written as a000.png and BLUE as
        // c0.png; the same colour always gets the same file.
        String name = Integer.toHexString(rgb) + ".png";
        ImageIO.write(image, "png", new File(dir.getRoot(), name));
        return name;
    }

    /**
     * What the applet paints, taken 50 ms apart. The animation thread draws its buffer while a
     * shot is taken, so a shot may show a frame half drawn.
     */
    private List<BufferedImage> shots(int count) throws Exception {
        List<BufferedImage> shots = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BufferedImage shot = new BufferedImage(applet.getWidth(), applet.getHeight(),
                                                   BufferedImage.TYPE_INT_RGB);
            Graphics g = shot.getGraphics();
            // The applet paints into the shot through its own update, the path the screen would
            // take.
            applet.update(g);
            g.dispose();
            shots.add(shot);
            Thread.sleep(50);
        }
        return shots;
    }

    /** The colours that cover most of each shot. */
    private static Set<Integer> backgrounds(List<BufferedImage> shots) {
        Set<Integer> backgrounds = new HashSet<>();
        for (BufferedImage shot : shots) {
            Map<Integer, Integer> counts = new HashMap<>();
            for (int rgb : shot.getRGB(0, 0, shot.getWidth(), shot.getHeight(), null, 0, shot.getWidth())) {
                counts.merge(rgb & 0xffffff, 1, Integer::sum);
            }
            // Collections.max picks the colour with the highest count; on a tie the choice depends
            // on HashMap order.
            backgrounds.add(Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey());
        }
        return backgrounds;
    }

    private static int count(BufferedImage image, int rgb) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                n += (image.getRGB(x, y) & 0xffffff) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    /** Whether an animation thread runs Janimsnow.run(). */
    private static boolean animating() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : stack) {
                // Matches the class by its simple name, as Janimsnow is in the default package,
                // and a run frame anywhere in any thread's stack.
                if (element.getClassName().equals("Janimsnow") && element.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }
}
