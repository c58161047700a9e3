/*
 * Stand-in for the JDK's removed appletviewer: a small applet host. It reads a page's <applet> tag
 * and its <param> tags, creates the applet and runs it in a Frame of the tag's size.
 * Usage: java -cp target/classes AppletViewer PAGE.html, or the page's http:// URL
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub {

	private static final Pattern TAG = Pattern.compile("<(applet|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTR = Pattern.compile("([\\w-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	private static final Pattern CHAR_REF = Pattern.compile("&#(\\d+);");

	private final Map<String, String> params = new HashMap<>();
	private final Map<String, String> tag = new HashMap<>();
	private URL documentBase, codeBase;
	private Frame frame;
	private Applet applet;

	public static void main(String[] args) throws Exception {
		open(args[0]);
	}

	/** Runs the page's applet in a Frame and returns it. */
	public static Applet open(String page) throws Exception {
		AppletViewer viewer = new AppletViewer();
		viewer.documentBase = page.matches("(?i)https?://.*") ? new URL(page) : new File(page).getAbsoluteFile().toURI().toURL();
		try (InputStream in = viewer.documentBase.openStream()) {
			viewer.read(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		String codebase = viewer.tag.getOrDefault("codebase", ".");
		viewer.codeBase = new URL(viewer.documentBase, codebase.endsWith("/") ? codebase : codebase + "/");
		viewer.start();
		return viewer.applet;
	}

	private void read(String html) {
		Matcher m = TAG.matcher(html);
		while (m.find()) {
			Map<String, String> attrs = new HashMap<>();
			Matcher a = ATTR.matcher(m.group(2));
			while (a.find()) {
				String v = a.group(3) != null ? a.group(3) : a.group(4) != null ? a.group(4) : a.group(5);
				attrs.put(a.group(1).toLowerCase(), decode(v));
			}
			if (m.group(1).equalsIgnoreCase("applet"))
				tag.putAll(attrs);
			else if (attrs.containsKey("name"))
				params.put(attrs.get("name").toLowerCase(), attrs.getOrDefault("value", ""));
		}
	}

	private static String decode(String s) {
		Matcher m = CHAR_REF.matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find())
			m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
		m.appendTail(b);
		return b.toString();
	}

	private void start() throws Exception {
		String code = tag.get("code");
		if (code.endsWith(".class"))
			code = code.substring(0, code.length() - 6);
		applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(Integer.parseInt(tag.getOrDefault("width", "400")),
				Integer.parseInt(tag.getOrDefault("height", "300"))));
		frame = new Frame(code);
		frame.add(applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		applet.init();
		applet.start();
		frame.validate();
	}

	/**
	 * This always returns true, even before start or after stop, whereas an applet host by the
	 * Applet contract reports active only from just before start until just before stop.
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return params.get(name.toLowerCase());
	}

	/**
	 * Gives null, whereas the JDK's appletviewer gives the applet a working context for calls such
	 * as showDocument and getAudioClip.
	 */
	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
		applet.setPreferredSize(new Dimension(width, height));
		frame.pack();
	}
}
