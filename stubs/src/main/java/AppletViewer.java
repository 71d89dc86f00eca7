/*
 * A plain stand-in for a browser's Java plug-in, not a browser: it reads the first <applet> tag
 * of an HTML page and its <param> tags, hands the applet its parameters, document and code base
 * and a context, and runs it in a Frame. The context opens nothing; it prints what a browser
 * would show.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext {
    private static final Pattern ATTRIBUTE =
            Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s>]+))");
    private final Map<String, String> params = new HashMap<>();
    private URL documentBase;
    private URL codeBase;
    private Applet applet;

    public static void main(String[] args) throws Exception {
        open(args[0]);
    }

    /**
     * Loads the page's applet into a Frame and calls init() and start() as a browser does.
     * Closing the window calls stop() and destroy().
     */
    public static Applet open(String page) throws Exception {
        String html = new String(Files.readAllBytes(new File(page).toPath()), "UTF-8");
        Matcher tag = Pattern.compile("(?is)<applet\\b(.*?)>(.*?)</applet>").matcher(html);
        if (!tag.find()) {
            throw new IllegalArgumentException("no <applet> tag in " + page);
        }
        Map<String, String> attributes = attributes(tag.group(1));
        AppletViewer viewer = new AppletViewer();
        Matcher param = Pattern.compile("(?is)<param\\b(.*?)>").matcher(tag.group(2));
        while (param.find()) {
            Map<String, String> p = attributes(param.group(1));
            viewer.params.put(p.get("name").toLowerCase(), p.get("value"));
        }
        viewer.documentBase = new File(page).toURI().toURL();
        String codeBase = attributes.get("codebase");
        viewer.codeBase = new URL(viewer.documentBase,
                                  codeBase == null ? "." : codeBase.replaceFirst("/?$", "/"));

        String code = attributes.get("code").replaceFirst("\\.class$", "");
        Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        viewer.applet = applet;
        applet.setStub(viewer);
        applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
                                              Integer.parseInt(attributes.get("height"))));
        Frame frame = new Frame(code);
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        applet.init();
        applet.start();
        frame.setVisible(true);
        return applet;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            attributes.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return attributes;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public boolean isActive() {
        // Always true here, even after stop or destroy, while a browser's stub reports an applet
        // inactive from just before its stop method is called.
        return true;
    }

    public void appletResize(int width, int height) {
        applet.setSize(width, height);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public void showStatus(String status) {
        System.out.println("showStatus: " + status);
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument: " + url + " " + target);
    }

    public AudioClip getAudioClip(URL url) {
        // Gives null here, unlike a browser's context, which returns a clip for the URL.
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        // Gives null here, whereas AppletContext specifies an enumeration of the page's applets,
        // this one included.
        return null;
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
