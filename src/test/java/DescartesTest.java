import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class DescartesTest {

	@Test
	public void sceneCallsReachTheEngineAndItsCode() throws Exception {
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
		Files.write(page.toPath(), d.getHTMLEncodedCode().getBytes(StandardCharsets.US_ASCII));
		Descartes copy = (Descartes) AppletViewer.open(page.getPath());
		assertEquals(d.getCode(), copy.getCode());
		assertTrue(copy.getCode().indexOf("G_01\" value=\"id='g2b'") > 0);

		d.original();
		assertTrue(d.getGraph("g1") != null && d.getGraph("g3") == null && d.getAnimation().equals("id='anim' pausa='40'"));
	}
}
