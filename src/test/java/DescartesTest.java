/*
 * Checks the Descartes applet end to end through AppletViewer. It covers scene edits made through
 * the D calls, reloading the HTML-encoded code into an equal scene, and original() restoring the
 * scene as loaded. It also checks that a D3 whose engine class reference is renamed still leaves
 * the applet with a Descartes3 engine.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvotia.descartes.Descartes3;
import com.zenderen.nippe.D;

import java.applet.Applet;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DescartesTest {

	@Test
	public void sceneCallsReachTheEngineAndItsCode() throws Exception {
		// AppletViewer.open returns only after init and start have run, so the scene from the
		// page's parameters is already loaded.
		Descartes d = (Descartes) AppletViewer.open("examples/descartes.html");
		assertTrue(d.getGraph("g1").contains("y=f(x)"));
		d.addGraph("id='g3' expresión='y=1'");
		d.replaceGraph("g2", "id='g2b' expresión='y=x^3'");
		d.deleteGraph("g1");
		d.setAnimation("id='anim2'");
		assertNull(d.getGraph("g1"));
		assertEquals("id='g2b' expresión='y=x^3'", d.getGraph("g2b"));

		File page = File.createTempFile("scene", ".html");
		page.deleteOnExit();
		// US-ASCII is enough here because getHTMLEncodedCode turns characters such as the á of
		// expresión into character references, and AppletViewer decodes them again.
		Files.write(page.toPath(), d.getHTMLEncodedCode().getBytes(StandardCharsets.US_ASCII));
		Descartes copy = (Descartes) AppletViewer.open(page.getPath());
		assertEquals(d.getCode(), copy.getCode());
		// replaceGraph keeps the entry at its index, so once g1 is deleted the renamed graph
		// becomes the first one, G_01.
		assertTrue(copy.getCode().indexOf("G_01\" value=\"id='g2b'") > 0);

		d.original();
		assertTrue(d.getGraph("g1") != null && d.getGraph("g3") == null && d.getAnimation().equals("id='anim' pausa='40'"));
	}

	/** Loads Descartes, D2 and a D3 that names an engine class which is not there. */
	@Test
	public void withoutD3sEngineTheAppletTakesD2s() throws Exception {
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only these three classes are defined by this loader, so they link to each
				// other's rewritten bytes; every other class comes from the parent.
				if (!name.matches("Descartes|D2|D3"))
					return super.loadClass(name, resolve);
				if (findLoadedClass(name) != null)
					return findLoadedClass(name);
				try (InputStream in = getParent().getResourceAsStream(name + ".class")) {
					// ISO-8859-1 maps each byte to one char and back, so the class bytes survive
					// the round trip. The replacement has the same length as the text it replaces.
					String code = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
					if (name.equals("D3"))
						code = code.replace("descartes/Descartes3", "descartes/Descartes4");
					byte[] b = code.getBytes(StandardCharsets.ISO_8859_1);
					return defineClass(name, b, 0, b.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		Applet d = (Applet) loader.loadClass("Descartes").getDeclaredConstructor().newInstance();
		d.setStub(new AppletViewer());
		d.init();
		assertTrue(((D) d).getApplet() instanceof Descartes3);
	}
}
