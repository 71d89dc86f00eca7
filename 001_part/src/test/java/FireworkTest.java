/*
 * Checks the life of one Firework on a 400 by 300 image that is never cleared between draws:
 * before initialize a draw paints nothing, the first frame stays near the middle with some
 * non-white colour, running is false after as many draws as the duration argument and true after
 * the next, and from then on a draw changes no pixel.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class FireworkTest {

  @Test
  public void aLaunchedBurstDrawsSparksForItsDurationThenIdles() {
    BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics graphics = image.getGraphics();
    Firework firework = new Firework(400, 300, 20);
    int[] black = pixels(image);
    firework.draw(graphics);
    assertArrayEquals(black, pixels(image));

    firework.initialize(80, 50, 30, 7);
    firework.stop();
    firework.draw(graphics);
    // The first frame draws every spark at the origin, the white highlight one pixel up and left.
    boolean coloured = false;
    for (int x = 0; x < 400; x++) {
      for (int y = 0; y < 300; y++) {
        int rgb = image.getRGB(x, y) & 0xffffff;
        if (rgb != 0) {
          // Every spark starts in the middle half, x 100 to 299 and y 75 to 224; the lower bounds
          // are one less to admit the highlight.
          assertTrue(x + "," + y, x >= 99 && x < 300 && y >= 74 && y < 225);
          coloured |= rgb != 0xffffff;
        }
      }
    }
    assertTrue(coloured);

    // The first draw above plus these 29 make 30, the duration passed to initialize.
    for (int frame = 1; frame < 30; frame++) {
      firework.draw(graphics);
    }
    assertFalse(firework.running);
    firework.draw(graphics);
    assertTrue(firework.running);
    int[] last = pixels(image);
    firework.draw(graphics);
    assertArrayEquals(last, pixels(image));
  }

  private static int[] pixels(BufferedImage image) {
    return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
  }
}
