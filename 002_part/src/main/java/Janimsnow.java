import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Janimsnow extends Applet implements Runnable {
    private Thread animThread = null;
    private String imageState = "none";
    private int width;
    private int height;
    private int imageCount;
    private String imageName;
    private String image1Name;
    private String image2Name;
    private String image3Name;
    private String image4Name;
    private String image5Name;
    private String imageaName;
    private Image baseImage;
    private Image image1Img;
    private Image image2Img;
    private Image image3Img;
    private Image image4Img;
    private Image image5Img;
    private Image imageaImg;
    private int frame;
    private URL linkUrl;
    private int rotation;
    private int drawn;
    private int flakes;
    private int delay;
    private Image extraImage;
    private Image overlayImg;
    private String overlayName;
    private Graphics offscreenGraphics;
    private Image offscreenImage;
    private int multiplier;
    private int yMin;
    private int yMax;
    private int xMin;
    private int xMax;
    private int[][] flakePos;
    private int[] thresholds;
    private int intensity;
    private int pixSize;
    private int overlayToggle;
    private int xlrot;
    private String regText;
    private String alphabetChar = null;
    private int charIndex;
    private int charValue;
    private int checkValue = 0;
    private String currentChar;
    private int registered;
    private int expectedReg;
    private int regValue;
    private Color[] colors = { Color.white };
    private final String linkParam = "link";
    private final String targetParam = "target";
    private String targetName = "_self";

    public String[][] getParameterInfo() {
            String[][] info = {
                    {"link",    "URL",    "URL to link to"},
                    {"target",    "String",    "Target rd85"}
            };
            return info;
    }

    public void init() {
        /**
         * Read in registration text 
         */

        if (getParameter("reg1") != null) {
            String filename = "Janim.txt";
            DataInputStream in;
            URL url;
            String inString = new String();
    
            try {
                url = new URL(getDocumentBase(), filename);
                in = new DataInputStream(url.openStream());
                /* keep the last line of the file */
                while((inString = in.readLine()) != null) {
                    regText = inString;
                }
            } catch (Exception e) {
                
            }
        }

        rotation = 0;
        registered = 0;
        regValue = 0;
        overlayToggle = 0;

        /**
         * This let's the programmer set the rotation of the image as well
         * as the delay between re-drawing the image. The higher the value
         * of "rotation" the slower the rotation, the higher the value of 
         * "delay" the slower the animation.
         */
        multiplier = 271;

        frame = 0;
        delay = 60;

        thresholds = new int[13];
        flakes = 0;

        /**
         * intensity = how many flakes
         */
        String intensityString = getParameter("intensity");
        if (intensityString != null) {
            intensity = Integer.parseInt(intensityString);
        }
        else {
            intensity = 80;
        }
        for (int i = 0; i < thresholds.length; i++)
            thresholds[i] = intensity;

        /**
         * pixSize = how big are the flakes
         */
        String pixSizeString = getParameter("pixSize");
        if (pixSizeString != null) {
            pixSize = Integer.parseInt(pixSizeString);
        }
        else {
            pixSize = 2;
        }
        // This turns thresholds into running totals and makes flakes their total. With
        // intensity 80 the thresholds become 80, 160, ..., 1040 and flakes becomes 13 * 80 =
        // 1040.
        for (int i = 0; i < thresholds.length; i++) {
            int t = thresholds[i];
            thresholds[i] += flakes;
            flakes += t;
        }
        
        // Each row holds one flake's x and y.
        flakePos = new int[flakes][2];

        String imgName = getParameter("image");
        if (imgName != null) {
            imageName = imgName;
            imageCount = 1;
        }

        /**
         * Animate the image so it looks like it rotates/changes
         */
        String imgName1 = getParameter("image1");
        if (imgName1 != null) {
            image1Name = imgName1;
            imageCount = 2;
        }
        else
            image1Name = imageName;
        String imgName2 = getParameter("image2");
        if (imgName2 != null) {
            image2Name = imgName2;
            imageCount = 3;
        }
        else
            image2Name = imageName;
        String imgName3 = getParameter("image3");
        if (imgName3 != null) {
            image3Name = imgName3;
            imageCount = 4;
        }
        else
            image3Name = imageName;
        String imgName4 = getParameter("image4");
        if (imgName4 != null) {
            image4Name = imgName4;
            imageCount = 5;
        }
        else
            image4Name = imageName;
        String imgName5 = getParameter("image5");
        if (imgName5 != null) {
            image5Name = imgName5;
            imageCount = 6;
        }
        else
            image5Name = imageName;

        /**
         * Overlay imageaName and clicking will turn it on/off
         */
        String imgNamea = getParameter("imagea");
        if (imgNamea != null)
            imageaName = imgNamea;
        else
            imageaName = "none";
        String imgoName = getParameter("overlay");
        if (imgoName != null)
            overlayName = imgoName;

        /**
         * Put another image up and DONT rotate it 
         */
        String extraName = getParameter("rd85");
        if (extraName != null)
            extraImage = getImage(getCodeBase(), extraName);
        else
            extraImage = null;
        String rotationString = getParameter("rotation");
        if (rotationString != null) {
            rotation = Integer.parseInt(rotationString);
        }
        else {
            rotation = 60;
        }

        /**
         * This will rotate the image xlrot times slower than the number passed
         */
        String xlrotstr = getParameter("xlrot");
        if (xlrotstr != null) {
            xlrot = Integer.parseInt(xlrotstr);
        }
        else {
            xlrot = 1;
        }
        // xlrot stretches the cycle. For example rotation 60 with xlrot 2 gives a cycle of 120
        // frames.
        rotation *= xlrot;

        /**
          * xMin, xMax, yMin, yMax define the range that the flakes drift
          * Thus, the default xMin, xMax are 1, 2; yMin, yMax are 1, 3
          * between xMax, xMin, yMax, yMin this tells which direction the snow will drift
          * and how much
         */
        String driftString = getParameter("xMin");
        if (driftString != null) {
        xMin = Integer.parseInt(driftString);
        }
            else {
                xMin = 1;
            }
        driftString = getParameter("xMax");
        if (driftString != null) {
        xMax = Integer.parseInt(driftString);
        }
            else {
                xMax = 2;
            }
        driftString = getParameter("yMin");
        if (driftString != null) {
        yMin = Integer.parseInt(driftString);
        }
            else {
                yMin = 1;
            }
        driftString = getParameter("yMax");
        if (driftString != null) {
        yMax = Integer.parseInt(driftString);
        }
            else {
                yMax = 3;
            }

        /**
         * Take in the encrypted value "reg1" to determine registration
         */
        String regTest = getParameter("reg1");
        if (regTest != null)
            regValue = Integer.parseInt(regTest);
        else
            registered = 0;   // assume they're not registered, don't let them by 
        if (regText != null)
            regText = regText;
        else
            regText = "            ";
        parseRegText();
        // multiplier is used only here. regValue must match this product, or registered stays 0
        // unless the host check below sets it.
        expectedReg = (checkValue + 1013) * multiplier;

        if (regValue == expectedReg)   // they're registered
            registered = 1;
        else
            registered = 0;  // They're NOT registered

        // A code base on this host counts as registered whatever reg1 holds.
        if (getCodeBase().toString().lastIndexOf("vendor.example/") != -1)   // if the file is on this host, no questions asked
            registered = 1;

        /**
         * initialize an object of type URL (a variable to reference a URL) and
         * get the value from the HTML page
         */
        String linkString = getParameter(linkParam);
        if (linkString != null) {
            try {
                linkUrl = new URL(getDocumentBase(), linkString);
            } catch (MalformedURLException e) {
                getAppletContext().showStatus("Bad URL: " +
                                               linkString);
            }
        }

        /**
         * initialize a string object and default to _self , get the value from the HTML page
         */
        String targetString = getParameter(targetParam);

        if (targetString != null) {
            targetName = targetString;
        }
        
        width = size().width;
        height = size().height;

        /**
         * define the position of the flakes: x, y
         */
        for ( int i = 0; i < flakes; i++) {
            flakePos[i][0] = (int) (Math.random() * width);
            flakePos[i][1] = (int) (Math.random() * height);
        }

        /* Set up the offscreen image. */
        offscreenImage = createImage(width, height);
        offscreenGraphics = offscreenImage.getGraphics();
    
        System.out.println("Janimsnow    ");
    }

    /**
     * newimage draws one composed frame into the offscreen buffer. drawn must be 0 on entry, or no
     * background is drawn for that frame.
     */
    public void newimage() {
        //  if they're not registered, only give them up to 3 images
  
    if (registered != 1)
        if (imageCount > 3)
                imageCount = 3;
  
  
    // Frames run 1..rotation and then wrap to 1. With rotation 60 and imageCount 3 each image gets
    // a band of 60 / 3 = 20 frames: frames 1..20 show baseImage, 21..40 image1 and 41..60 image2.
    if (frame > rotation) {
        frame = 1;
    }
  
    // The highest band is tested first, and drawn stops the lower tests from drawing over it. With
    // rotation 60 and imageCount 3 the bands at 5 * 20 and 4 * 20 can never match, because frame
    // never exceeds 60.
    if (frame > 5 * (rotation / imageCount) && drawn == 0) {
       offscreenGraphics.drawImage(image5Img, 0, 0, width, height, null);
       drawn = 1;
    }
    if (frame > 4 * (rotation / imageCount) && drawn == 0) {
       offscreenGraphics.drawImage(image4Img, 0, 0, width, height, null);
       drawn = 1;
    }
    if (frame > 3 * (rotation / imageCount) && drawn == 0) {
       offscreenGraphics.drawImage(image3Img, 0, 0, width, height, null);
       drawn = 1;
    }
    if (frame > 2 * (rotation / imageCount) && drawn == 0) {
       offscreenGraphics.drawImage(image2Img, 0, 0, width, height, null);
       drawn = 1;
    }
    if (frame > rotation / imageCount && drawn == 0) {
       offscreenGraphics.drawImage(image1Img, 0, 0, width, height, null);
       drawn = 1;
    }
    if (frame <= rotation / imageCount && drawn == 0) {
       offscreenGraphics.drawImage(baseImage, 0, 0, width, height, null);
       drawn = 1;
    }
 
    offscreenGraphics.setColor(Color.white);
    int colorIndex = 0;
    
    for (int i = 0; i < flakes; i++) {       
                
       int xlength = xMax - xMin;
       int ylength = yMax - yMin;
       // flakeX is first drawn from [-xlength, xlength) and then pushed away from zero by xMin, so
       // every flake moves sideways. With the defaults xMin 1 and xMax 2 the value lies in (-2,
       // -1] or [1, 2), and the int cast turns it into -1 or 1.
       double flakeX = Math.random() * xlength * 2 - xlength;
       if(flakeX < 0) {
           flakeX = flakeX - xMin;
       }
       else {
           flakeX = flakeX + xMin;
       }
       flakePos[i][0] += (int) flakeX;
       // With the defaults yMin 1 and yMax 3 this adds 1 or 2, so flakes always fall downward.
       flakePos[i][1] += (int) (Math.random() * ylength) + yMin;
       // A flake past the left edge reappears at the right, and one past the right at the left.
       if (flakePos[i][0] < 0 ) {
           flakePos[i][0] = width - 1;
       }
       if (flakePos[i][0] > width - 1) {
           flakePos[i][0] = 0;
       }
       // A flake that falls below the bottom starts again at the top, at a new random x.
       if(flakePos[i][1] > height - 1) {
           flakePos[i][1] = 0;
           flakePos[i][0] = (int) (Math.random() * width);
       }

       while (i > thresholds[colorIndex]) {
               colorIndex++;
           offscreenGraphics.setColor(Color.white);
           }

        // Flakes 0 to thresholds[0] keep colorIndex 0, so they are drawn pixSize wide. The others
        // are drawn one pixel smaller.
        if (colorIndex >= 1)
        offscreenGraphics.fillRect(flakePos[i][0], flakePos[i][1], pixSize - 1, pixSize - 1);
        if (colorIndex < 1)
        offscreenGraphics.fillRect(flakePos[i][0], flakePos[i][1], pixSize, pixSize);
    }
        
        
    if (extraImage != null)
       offscreenGraphics.drawImage(extraImage, 0, 0, width, height, null);
  
    if (overlayImg != null)
       offscreenGraphics.drawImage(overlayImg, 0, 0, this);

    }

    public void destroy() {
        offscreenGraphics.dispose();
    }

    public void paint(Graphics g) {
        // "none" means no alternate image was given, so the toggle is held off.
        if (imageaName == "none")
                overlayToggle = 0;
        // While the toggle is on, imageaImg is shown alone and the snow buffer is not drawn.
        if (overlayToggle == 1)
        {
                g.drawImage(imageaImg, 0, 0, this);
                return;
        }
        g.drawImage(offscreenImage, 0, 0, this);
    }

    /* Supresses clearing of the applet on each repaint request (because
     * the whole screen is filled always with the offscreen image).
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void start() {
        // At most one animation thread runs at a time. stop clears the field so that start can
        // make a new one.
        if (animThread == null) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public void stop() {
        if (animThread != null) {
            animThread.stop();
            animThread = null;
        }
    }

    public void run() {
       baseImage = getImage(getCodeBase(), imageName);
       if (image1Name != null) {
          image1Img = getImage(getCodeBase(), image1Name);
       }
       if (image2Name != null) {
          image2Img = getImage(getCodeBase(), image2Name);
       }
       if (image3Name != null) {
          image3Img = getImage(getCodeBase(), image3Name);
       }
       if (image4Name != null) {
          image4Img = getImage(getCodeBase(), image4Name);
       }
       if (image5Name != null) {
          image5Img = getImage(getCodeBase(), image5Name);
       }
       if (imageaName != null) {
          imageaImg = getImage(getCodeBase(), imageaName);
       }
       if (overlayName != null) {
          overlayImg = getImage(getCodeBase(), overlayName);
       }
	 /*
	  * load images
	  */

	     MediaTracker tracker = new MediaTracker(this);
	     tracker.addImage(baseImage, 0);
	     if (image1Img != null)
	       tracker.addImage(image1Img, 1);
	     if (image2Img != null)
	       tracker.addImage(image2Img, 2);
	     if (image3Img != null)
	       tracker.addImage(image3Img, 3);
	     if (image4Img != null)
	       tracker.addImage(image4Img, 4);
	     if (image5Img != null)
	       tracker.addImage(image5Img, 5);
	     if (overlayImg != null)
	       tracker.addImage(overlayImg, 6);
	     if (extraImage != null)
             tracker.addImage(extraImage, 7);
	     try { tracker.waitForAll(); } catch (Exception e) {}

        // Main animation loop. Double buffering is used.
        long startTime;
        while (true) {
            try {
                startTime = System.currentTimeMillis();

                // frame advances twice per pass but only one repaint is requested, so only every
                // other composed frame is shown.
                frame++;
                drawn = 0;
                newimage();
                repaint();
   
                {
                    // The sleep makes up the rest of the 60 ms delay, but it is never shorter than
                    // 10 ms.
                    long delta = delay -  (System.currentTimeMillis() - startTime);
                    if (delta < 10) {
                        delta = 10;
                    }
                    Thread.sleep(delta);
                }

                frame++;
                drawn = 0;
                newimage();
           } catch (InterruptedException e) {
                stop();
           }
        }
    }
    
    /**
     * method to parse registration secret
     */
    public void parseRegText() {
        // regText must hold at least 9 characters, or substring throws. Each of the first 9
        // characters adds 31 times its position in the alphabet, for example A adds 0, B adds 31
        // and + adds 36 * 31 = 1116. A character not found in it adds 55.
        for (charIndex = 0; charIndex < 9; charIndex++) {
                currentChar = regText.substring(charIndex, charIndex + 1);
                charValue = 55;
                String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+";

                for (int c = 0; c < 37; c++) {
                        alphabetChar = alphabet.substring(c, c + 1);
                        if (alphabetChar.lastIndexOf(currentChar) != -1) {
                                charValue = c * 31;
                        }
                }
                // checkValue is never reset, so this method must run only once. init is its only
                // caller.
                checkValue = checkValue + charValue;
        }
    }
    
    /**
     * An unregistered copy always opens the fixed site. A registered one opens linkUrl in
     * targetName when a link was given. Otherwise a click flips overlayToggle, which decides what
     * paint shows.
     */
    public boolean mouseUp(Event evt, int x, int y) {
    if (registered != 1)
    {
      try {
        linkUrl = new URL(getDocumentBase(),
                          "http://www.vendor.example");
      //   Set the status bar before calling showDocument.
        showStatus("" + linkUrl);
        getAppletContext().showDocument(linkUrl,
                                                     targetName);
      }
      catch (MalformedURLException ex) {}
    }
    else if (linkUrl != null) {
    // Set the status bar before calling showDocument.
    showStatus("" + linkUrl);

    // show URL in requested target frame
    getAppletContext().showDocument(linkUrl,
                                    targetName);
     }
    else if (imageaName != imageName)
    {
      super.mouseUp(evt, x, y);
      if (overlayToggle == 0)
      {
        overlayToggle = 1;
      }
      else
        overlayToggle = 0;
    }
    return true;
  }
}
