/*
 * Animates falling white particles over a cycle of background images in an applet, drawing each
 * frame into an off-screen buffer that paint copies to the screen. init reads the page parameters,
 * sizes and scatters the particle array, and sets a site flag, either from a registration number
 * checked against a sum over registration text or from the code base URL. run loads and waits for
 * the images, then loops, advancing frameCounter and calling newimage to redraw the buffer before
 * repainting and sleeping. The site flag decides whether more than three backgrounds are shown and
 * what a mouse click opens.
 */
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
    /**
     * Holds one row per particle: [i][0] is x and [i][1] is y in panel pixels.
     */
    private int[][] particles;
    private Image bufferImage, image1, image2, image0, image3, image4, image5, altImage, overlayImage;
    private String overlayName;
    private Graphics bufferGraphics;
    private Image extraImage;
    /**
     * Holds, for each of 13 bands, the highest particle index in that band; newimage uses it to
     * pick the drawn size.
     */
    private int[] thresholds;
    /**
     * frameCounter runs from 1 to rotation and picks the background slice; altShown 1 makes paint
     * show the alternate image instead of the buffer.
     */
    private int altShown, panelWidth, panelHeight, pixelSize, particleCount, frameDelay, intensity, rotation, rotationScale, frameCounter, imageCount, minX, maxX, minY, maxY;
    private URL linkUrl;

    /**
     * homeSiteFlag 1 lifts the three-image cap and lets clicks follow the configured link or
     * toggle the alternate image.
     */
    private int homeSiteFlag, codeSeed, registrationCode, expectedCode, charValue, codeSum, charIndex, frameDrawn;
    private String altImageName, image1Name, image2Name, image3Name, image4Name, image5Name, baseImageName, regText, alphaChar, codeChar;

    private String targetFrame = "_self";

    /**
     * JAVA METHOD CALL
     * Returns parameter info for this applet.
     */

    public final String[][] getParameterInfo() {
        String[][] info =
                {
                        {"link", "URL", "URL to link to"},
                        {"target", "String", "Target rd85"}
                };
        return info;
    }

    /**
     * JAVA METHOD CALL
     * This method is called first when loading the applet into the browser app
     * Gets all the image file names as strings from HTML file
     * Registration Code section ensures illegal use of the applet code does not
     * run all jar images from website not licensed, only home site runs all jar images
     */

    public final void init() {
        String param, propData;

        // Reads the text file only when reg1 is given; each line overwrites regText, so the last
        // line wins, and any failure leaves regText null, which is replaced below.
        if ((param = getParameter("reg1")) != null) {
            String fileName = "Janim.txt";
            try {
                DataInputStream in;
                in = new DataInputStream(new URL(getDocumentBase(), fileName).openStream());
                while ((propData = in.readLine()) != null) regText = propData;
            } catch (Exception e) {
            }
        }

        rotation = 0;
        homeSiteFlag = 0;
        registrationCode = 0;
        altShown = 0;
        codeSeed = 271;
        frameCounter = 0;
        frameDelay = 60; // milliseconds
        thresholds = new int[13];
        particleCount = 0;

        if ((param = getParameter("intensity")) != null) {
            intensity = Integer.parseInt(param);
        } else {
            intensity = 80;
        }


        for (int i = 0; i < 13; i++) {
            thresholds[i] = intensity;
        }


        if ((param = getParameter("pixSize")) != null) {
            pixelSize = Integer.parseInt(param);
        } else {
            pixelSize = 2;
        }


        // Turns the equal counts into cumulative limits: with intensity 80 the limits are 80, 160,
        // up to 1040, and particleCount ends at 1040. Because newimage moves on when i is greater
        // than a limit, band 0 holds indexes 0 to 80 and later bands 80 each; the last limit
        // exceeds the last index, so the band search stays inside the array.
        for (int i = 0; i < 13; i++) {
            int temp = thresholds[i];
            thresholds[i] = thresholds[i] + particleCount;
            particleCount += temp;
        }

        particles = new int[particleCount][2];

        // imageCount records the highest-numbered image parameter present, not how many are set;
        // absent names fall back to the base image name.
        if ((param = getParameter("image")) != null) {
            baseImageName = param;
            imageCount = 1;
        }

        if ((param = getParameter("image1")) != null) {
            image1Name = param;
            imageCount = 2;
        } else {
            image1Name = baseImageName;
        }

        if ((param = getParameter("image2")) != null) {
            image2Name = param;
            imageCount = 3;
        } else {
            image2Name = baseImageName;
        }

        if ((param = getParameter("image3")) != null) {
            image3Name = param;
            imageCount = 4;
        } else {
            image3Name = baseImageName;
        }

        if ((param = getParameter("image4")) != null) {
            image4Name = param;
            imageCount = 5;
        } else {
            image4Name = baseImageName;
        }

        if ((param = getParameter("image5")) != null) {
            image5Name = param;
            imageCount = 6;
        } else {
            image5Name = baseImageName;
        }

        if ((param = getParameter("imagea")) != null) {
            altImageName = param;
        } else {
            altImageName = "none";
        }

        if ((param = getParameter("overlay")) != null) {
            overlayName = param;
        }

        if ((param = getParameter("rd85")) != null) {
            extraImage = getImage(getCodeBase(), param);
        } else {
            extraImage = null;
        }

        if ((param = getParameter("rotation")) != null) {
            rotation = Integer.parseInt(param);
        } else {
            rotation = 60;
        }

        if ((param = getParameter("xlrot")) != null) {
            rotationScale = Integer.parseInt(param);
        } else {
            rotationScale = 1;
        }

        // rotation is the cycle length in frameCounter steps, e.g. 60 with xlrot 2 gives 120.
        rotation *= rotationScale;

        if ((param = getParameter("xMin")) != null) {
            minX = Integer.parseInt(param);
        } else {
            minX = 1;
        }


        if ((param = getParameter("xMax")) != null) {
            maxX = Integer.parseInt(param);
        } else {
            maxX = 2;
        }


        if ((param = getParameter("yMin")) != null) {
            minY = Integer.parseInt(param);
        } else {
            minY = 1;
        }


        if ((param = getParameter("yMax")) != null) {
            maxY = Integer.parseInt(param);
        } else {
            maxY = 3;
        }

        // A non-numeric reg1 throws from init; without reg1, registrationCode stays 0.
        if ((param = getParameter("reg1")) != null) {
            registrationCode = Integer.parseInt(param);
        } else {
            homeSiteFlag = 0;
        }

        if (regText != null) {
            regText = regText;
        } else {
            regText = "            ";
        }
        // computeCodeSum adds onto codeSum, which starts at 0, so it must run once before
        // expectedCode is formed.
        computeCodeSum();

        expectedCode = (codeSum + 1013) * codeSeed;
        if (registrationCode == expectedCode) homeSiteFlag = 1;
        else
            homeSiteFlag = 0;

        URL codeBase = getCodeBase();
        String urlstr = codeBase.toString();
        // A code base containing this fixed host string sets the flag whatever the registration
        // number is.
        int lastslash = urlstr.lastIndexOf("vendor-site.example/");
        if (lastslash != -1) homeSiteFlag = 1;

        if ((param = getParameter("link")) != null) {
            try {
                linkUrl = new URL(getDocumentBase(), param);
            } catch (MalformedURLException e) {
                getAppletContext().showStatus("Bad URL: " + param);
            }
        }
        if ((param = getParameter("target")) != null) {
            targetFrame = param;
        }


        panelWidth = size().width;
        panelHeight = size().height;

        // Positions use the panel size read once above, so later resizing leaves particles in the
        // old area.
        for (int i = 0; i < particleCount; i++) {
            particles[i][0] = (int) (Math.random() * panelWidth);
            particles[i][1] = (int) (Math.random() * panelHeight);
        }
        bufferImage = createImage(panelWidth, panelHeight);
        bufferGraphics = bufferImage.getGraphics();
        System.out.println("Janimsnow    ");
    }

    /**
     * Draws one frame into the buffer: the background for the current slice, then every particle
     * after moving it, then the optional extra image stretched to the panel and the overlay at its
     * own size on top. Callers must set frameDrawn to 0 first, or no background is drawn and the
     * particles smear over the previous frame.
     */
    public final void newimage() {
        // Without the site flag, at most three backgrounds share the cycle, so image3 to image5
        // are skipped.
        if (homeSiteFlag != 1) if (imageCount > 3) imageCount = 3;

        // Wraps the counter to 1, so values stay between 1 and rotation when the slices are
        // tested.
        if (frameCounter > rotation) frameCounter = 1;

        // Checks run from the last slice down, and frameDrawn stops the earlier ones from drawing
        // over it. With rotation 60 and three images, each slice is 20 steps: 1–20 draw image0,
        // 21–40 draw image1, and 41–60 draw image2.
        if (frameCounter > 5 * (rotation / imageCount) && frameDrawn == 0) {
            bufferGraphics.drawImage(image5, 0, 0, panelWidth, panelHeight, null);
            frameDrawn = 1;
        }
        if (frameCounter > 4 * (rotation / imageCount) && frameDrawn == 0) {
            bufferGraphics.drawImage(image4, 0, 0, panelWidth, panelHeight, null);
            frameDrawn = 1;
        }
        if (frameCounter > 3 * (rotation / imageCount) && frameDrawn == 0) {
            bufferGraphics.drawImage(image3, 0, 0, panelWidth, panelHeight, null);
            frameDrawn = 1;
        }
        if (frameCounter > 2 * (rotation / imageCount) && frameDrawn == 0) {
            bufferGraphics.drawImage(image2, 0, 0, panelWidth, panelHeight, null);
            frameDrawn = 1;
        }
        if (frameCounter > rotation / imageCount && frameDrawn == 0) {
            bufferGraphics.drawImage(image1, 0, 0, panelWidth, panelHeight, null);
            frameDrawn = 1;
        }
        if (frameCounter <= rotation / imageCount && frameDrawn == 0) {
            bufferGraphics.drawImage(image0, 0, 0, panelWidth, panelHeight, null);
            frameDrawn = 1;
        }

        bufferGraphics.setColor(Color.white);
        int band = 0;
        for (int i = 0; i < particleCount; i++) {
            int xspread = maxX - minX;
            int yspread = maxY - minY;
            // With the defaults minX 1 and maxX 2, rand lies in [-1, 1); shifting by minX gives a
            // value in [-2, -1) or [1, 2), which truncates to -1 or 1, so a particle never stands
            // still sideways.
            double rand = (Math.random() * xspread * 2) - xspread;
            int xStep = 0;
            if (rand < 0) xStep = (int) (rand - minX);
            else
                xStep = (int) (rand + minX);

            particles[i][0] += xStep;
            // With yMin 1 and yMax 3 a particle falls 1 or 2 pixels per step.
            particles[i][1] += ((int) (Math.random() * yspread) + minY);


            // Sideways exits wrap to the other edge; falling past the bottom restarts at the top
            // with a new random x.
            if (particles[i][0] < 0) particles[i][0] = panelWidth - 1;
            if (particles[i][0] > panelWidth - 1) particles[i][0] = 0;
            if (particles[i][1] > panelHeight - 1) {
                particles[i][1] = 0;
                particles[i][0] = (int) (Math.random() * panelWidth);
            }

            // Moves to the band that contains particle i. Because i rises through the loop,
            // band only ever increases.
            while (i > thresholds[band]) {
                band++;
                bufferGraphics.setColor(Color.white);
            }
            // Band 0 particles are drawn at full pixelSize and all later bands one pixel smaller;
            // with pixelSize 1 the later rectangles have zero size and fill nothing.
            if (band >= 1) {
                bufferGraphics.fillRect(particles[i][0], particles[i][1], pixelSize - 1, pixelSize - 1);
            }
            if (band < 1) {
                bufferGraphics.fillRect(particles[i][0], particles[i][1], pixelSize, pixelSize);
            }
        }
        if (extraImage != null) {
            bufferGraphics.drawImage(extraImage, 0, 0, panelWidth, panelHeight, null);
        }
        if (overlayImage != null) {
            bufferGraphics.drawImage(overlayImage, 0, 0, this);
        }
    }

    public final void destroy() {
        // Releases the buffer's graphics context obtained in init.
        bufferGraphics.dispose();
    }

    public final void paint(Graphics g) {
        // When no alternate image was given, init stored this literal, and altShown is reset so
        // the buffer is always shown.
        if (altImageName == "none") altShown = 0;
        if (altShown == 1) {
            g.drawImage(altImage, 0, 0, this);
            return;
        } else
            g.drawImage(bufferImage, 0, 0, this);
    }

    /**
     * Skips the default update, which clears the panel first, so each frame replaces the last
     * without a blank flash.
     */
    public final void update(Graphics g) {
        paint(g);
    }

    public final void start() {
        // Starts one animation thread; stop clears the field so a later start can make a new one.
        if (animThread == null) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public final void stop() {
        if (animThread != null) {
            animThread.stop();
            animThread = null;
        }
    }


    /**
     * Loads the images on the animation thread so init returns at once; the buffer holds no
     * background until this finishes.
     */
    public final void run() {
        image0 = getImage(getCodeBase(), baseImageName);
        if (image1Name != null) image1 = getImage(getCodeBase(), image1Name);
        if (image2Name != null) image2 = getImage(getCodeBase(), image2Name);
        if (image3Name != null) image3 = getImage(getCodeBase(), image3Name);
        if (image4Name != null) image4 = getImage(getCodeBase(), image4Name);
        if (image5Name != null) image5 = getImage(getCodeBase(), image5Name);
        if (altImageName != null) altImage = getImage(getCodeBase(), altImageName);
        if (overlayName != null) overlayImage = getImage(getCodeBase(), overlayName);

        // Tracks each loaded image under its own id; the alternate image is not tracked, so it may
        // still be loading when first shown.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image0, 0);
        if (image1 != null) tracker.addImage(image1, 1);
        if (image2 != null) tracker.addImage(image2, 2);
        if (image3 != null) tracker.addImage(image3, 3);
        if (image4 != null) tracker.addImage(image4, 4);
        if (image5 != null) tracker.addImage(image5, 5);
        if (overlayImage != null) tracker.addImage(overlayImage, 6);
        if (extraImage != null) tracker.addImage(extraImage, 7);

        // An interrupted wait is ignored, and the animation then starts with whatever has loaded.
        try {
            tracker.waitForAll();
        } catch (Exception e) {
        }

        while (true) {
            try {
                long startTime = System.currentTimeMillis();
                frameCounter++;
                frameDrawn = 0;
                newimage();
                repaint();
                // Sleeps for what remains of the 60 millisecond frame, but at least 10
                // milliseconds, so a slow frame still yields the CPU.
                long sleepTime = frameDelay - (System.currentTimeMillis() - startTime);
                if (sleepTime < 10) sleepTime = 10;
                Thread.sleep(sleepTime);
                // Steps a second time before the loop repeats, so frameCounter advances by two and
                // each particle moves twice per pass.
                frameCounter++;
                frameDrawn = 0;
                newimage();
            } catch (InterruptedException e) {
                // Ends the animation through stop, which also clears animThread.
                stop();
            }
        }
    }

    /**
     * Adds one value for each of the first nine characters of regText into codeSum, so regText
     * must hold at least nine characters. A character found in the alphabet string counts its
     * index times 31, e.g. C gives 62 and + gives 1116; any other character, such as a space,
     * counts 55.
     */
    public final void computeCodeSum() {
        charIndex = 0;
        while (charIndex < 9) {
            codeChar = regText.substring(charIndex, charIndex + 1);
            charValue = 55;
            String alphaString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+";
            for (int i = 0; i < 37; i++) {
                alphaChar = alphaString.substring(i, i + 1);
                // alphaChar and codeChar each hold one character, so this only matches when they
                // are equal.
                int res = alphaChar.lastIndexOf(codeChar);
                if (res != -1) charValue = i * 31;
            }
            codeSum += charValue;
            charIndex++;
        }
    }

    public final boolean mouseUp(Event evt, int x, int y) {
        // Without the site flag a click always opens the fixed address in targetFrame and ignores
        // the link parameter.
        if (homeSiteFlag != 1) {
            try {
                linkUrl = new URL(getDocumentBase(), "http://www.vendor-site.example");
                showStatus("" + linkUrl);
                getAppletContext().showDocument(linkUrl, targetFrame);
            } catch (MalformedURLException e) {
                return true;
            } // Ignored
        } else {
            // With the flag, a configured link takes priority; otherwise a click flips altShown,
            // which paint reads to switch between the buffer and the alternate image.
            if (linkUrl != null) {
                showStatus("" + linkUrl);
                getAppletContext().showDocument(linkUrl, targetFrame);
            } else if (altImageName != baseImageName) {
                super.mouseUp(evt, x, y);
                if (altShown == 0) altShown = 1;
                else
                    altShown = 0;
            }
        }
        return true;
    }
}
