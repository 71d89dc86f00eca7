/*
 * Opens a 400 by 300 AWT window and animates three fireworks in it until the window is closed.
 * Each pass clears an off-screen image to black, relaunches each idle firework with a fresh random
 * seed, lets every firework draw itself onto that image, copies the image to the canvas in one
 * drawImage call and sleeps 30 ms, about 33 frames a second.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

// A short example of a caller: a window in which a few fireworks burst again and again.
final class FireworkExample {

  public static void main(String[] args) throws InterruptedException {
    int width = 400, height = 300;
    Canvas canvas = new Canvas();
    canvas.setPreferredSize(new Dimension(width, height));
    canvas.setBackground(Color.black);
    Frame frame = new Frame("Firework");
    frame.add(canvas);
    frame.pack();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // The drawing loop below never returns, so closing the window has to end the whole
        // program.
        System.exit(0);
      }
    });
    frame.setVisible(true);

    Firework[] fireworks = new Firework[3];
    for (int i = 0; i < fireworks.length; i++) {
      fireworks[i] = new Firework(width, height, 20);
    }
    Random random = new Random();
    // createImage gives null while the canvas is not displayable; pack() above has made it
    // displayable.
    Image buffer = canvas.createImage(width, height);
    while (true) {
      Graphics graphics = buffer.getGraphics();
      graphics.setColor(Color.black);
      graphics.fillRect(0, 0, width, height);
      for (Firework firework : fireworks) {
        // An idle firework is launched again with a new seed.
        if (firework.running) {
          firework.initialize(80, 50, 100, random.nextLong());
          firework.stop();
        }
        firework.draw(graphics);
      }
      graphics.dispose();
      Graphics screen = canvas.getGraphics();
      screen.drawImage(buffer, 0, 0, null);
      screen.dispose();
      Thread.sleep(30);
    }
  }
}
