/*
 * Draws one firework burst on an AWT Graphics, one frame per draw call. The constructor sets the
 * drawing area and gravity. initialize must come next, before any draw, to pick the colour, origin
 * and per-spark velocities. stop() then launches the burst by resetting age and clearing running.
 * Each later draw() advances age by one and paints every spark along a parabola until age reaches
 * duration; running is then set again and draw() paints nothing.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.util.Random;

final class Firework {

  // true while the firework is idle; stop() clears it and draw() sets it again once the burst is over
  public boolean running = true;

  /**
   * Drives only the colour choices; origin and spark offsets come from Math.random, so one seed
   * does not repeat positions.
   */
  private Random random;
  private int spread, sparkCount, duration, width, height, gravity, originX, originY;
  /**
   * Per-spark velocities: a spark's position at time t is offset*t, minus gravity*t*t vertically.
   */
  private int[] offsetX; private int[] offsetY;
  private int dotX, dotY, trailX, trailY;
  private int red, green, blue;
  private int age;

  public final void initialize(int spread, int sparkCount, int duration, long randomSeed) {
    this.spread = spread;
    this.sparkCount = sparkCount;
    this.duration = duration;

    random = new Random(randomSeed);
    offsetX = new int[this.sparkCount];
    offsetY = new int[this.sparkCount];

    // Each channel starts in 128..255, so every burst begins bright.
    red = 128 + (int) (random.nextDouble() * 128.0);
    green = 128 + (int) (random.nextDouble() * 128.0);
    blue = 128 + (int) (random.nextDouble() * 128.0);

    // Places the origin in the middle half of the area; width 400 gives originX 100..299.
    originX = (int) (Math.random() * width / 2.0) + width / 4;
    originY = (int) (Math.random() * height / 2.0) + height / 4;

    for (int i = 0; i < this.sparkCount; i++) {
      offsetX[i] = (int) (Math.random() * this.spread) - this.spread / 2;
      // With spread 100, vertical offsets span -12..75 and lean upward, while horizontal ones span
      // -50..49.
      offsetY[i] = ((int) (Math.random() * this.spread * 7.0 / 8.0) - this.spread / 8);
    }
  }

  public final void stop() {
    age = 0;
    running = false;
  }

  public final void draw(Graphics graphics) {
    if (!running) {
      if (age < duration) {
        // Steps span -32..31, and a step that would leave 0..255 is skipped, so the channel holds
        // for that frame.
        int redStep = (int) (random.nextDouble() * 64) - 32;
        if ((redStep + red) >= 0 && (redStep + red) < 256) {
          red = redStep + red;
        }

        int greenStep = (int) (random.nextDouble() * 64) - 32;
        if ((greenStep + green) >= 0 && (greenStep + green) < 256) {
          green = greenStep + green;
        }

        int blueStep = (int) (random.nextDouble() * 64) - 32;
        if ((blueStep + blue) >= 0 && (blueStep + blue) < 256) {
          blue = blueStep + blue;
        }

        Color c = new Color(red, green, blue);
        for (int i = 0; i < sparkCount; i++) {
          // With age 50, time is 0.5; offsetX 40, offsetY 60 and gravity 10 place the spark at
          // (20, 27) from origin. Y is subtracted because screen y grows downward.
          double time = age / 100.0;
          dotX = (int) (offsetX[i] * time);
          dotY = (int) (offsetY[i] * time - gravity * time * time);
          graphics.setColor(c);
          graphics.drawLine(originX + dotX, originY - dotY, originX + dotX, originY - dotY);
          // In the last four frames only the single dot is drawn. Before that, dots at the
          // positions of sparks i-2, i-4, i-6 and i-8 form trails, and a white pixel up-left marks
          // each spark.
          if (age <= duration - 4) {
            graphics.drawLine(originX + dotX, originY - dotY - 1,
                        originX + dotX, originY - dotY - 1);

            if (i >= 3) {
              trailX = (int) (offsetX[i - 2] * time);
              trailY = (int) (offsetY[i - 2] * time - gravity * time * time);
              graphics.setColor(c);
              graphics.drawLine(originX + trailX, originY - trailY,
                          originX + trailX, originY - trailY);
            }
            if (i >= 5) {
              trailX = (int) (offsetX[i - 4] * time);
              trailY = (int) (offsetY[i - 4] * time - gravity * time * time);
              graphics.setColor(c);
              graphics.drawLine(originX + trailX, originY - trailY,
                          originX + trailX, originY - trailY);
            }
            if (i >= 7) {
              trailX = (int) (offsetX[i - 6] * time);
              trailY = (int) (offsetY[i - 6] * time - gravity * time * time);
              graphics.setColor(c);
              graphics.drawLine(originX + trailX, originY - trailY,
                          originX + trailX, originY - trailY);
            }
            if (i >= 9) {
              trailX = (int) (offsetX[i - 8] * time);
              trailY = (int) (offsetY[i - 8] * time - gravity * time * time);
              graphics.setColor(c);
              graphics.drawLine(originX + trailX, originY - trailY,
                          originX + trailX, originY - trailY);
            }
            graphics.setColor(Color.white);
            graphics.drawLine(originX + dotX - 1, originY - dotY - 1,
                        originX + dotX - 1, originY - dotY - 1);
          }
        }
        age++;
      } else
        running = true;
    }
  }

  public Firework(int width, int height, int gravity) {
    this.width = width;
    this.height = height;
    this.gravity = gravity;
  }
}
