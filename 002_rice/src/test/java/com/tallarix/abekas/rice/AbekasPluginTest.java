/*
 * Tests the plug-in's jobs through its own classes. PaintQuery maps one more function of the same
 * native library, which answers the channel a window paints. The first test follows registration
 * and shows that stop, and any registration after it, leave no element factory. The others check
 * the insert handler, then the SWT monitor painting through its composite's native handle, then
 * the Swing monitor drawing frames inside its border at their own shape. An element built through
 * abekas() with "src" 12 must stay plain.
 */
package com.tallarix.abekas.rice;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.tallarix.abekas.AbekasVideo;
import com.tallarix.common.graphnav.ui.IInsertHandler;
import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.oglml.elementfactories.DefaultElementFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The plug-in's jobs, through its own classes as DashBoard joins them. */
class AbekasPluginTest {

	/** What the video library tells of its painting, which the plug-in itself never asks. */
	interface PaintQuery extends Library {
		/**
		 * Answers the channel painting into the window, and -1 once painting has ended, as the SWT
		 * test asserts.
		 */
		int AbekasVideoPaintedChannel(int window);
	}

	/**
	 * One DOM document shared by every element the tests build.
	 */
	private final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

	/**
	 * newDocumentBuilder in the field initializer throws a checked exception, so the constructor
	 * must declare it.
	 */
	AbekasPluginTest() throws Exception {
	}

	private Element abekas(String src) {
		Element element = document.createElement("abekas");
		element.setAttribute("src", src);
		return element;
	}

	@Test
	void registrationsAreMadeOnceStartedAndStopUndoesTheFactory() throws Exception {
		AbekasPlugin plugin = new AbekasPlugin();
		plugin.start(null);
		// Registrations run on the event thread and finish before the registries are checked.
		SwingUtilities.invokeAndWait(() -> plugin.runRegistrations(null));
		assertTrue(DefaultElementFactory.getDefault().getElementFactory("abekas") instanceof SWTAbekasElementFactory);
		assertNotNull(DefaultTagEditorRegistry.getDefault().getEditorProvider("abekas"));
		assertTrue(StandardInsertHandlerRegistry.getDefault().getInsertHandlers().stream().anyMatch(h -> h instanceof AbekasInsertHandler));
		// Makes sure the video library is loaded when stop runs.
		AbekasVideo.getAbekas();
		plugin.stop(null);
		// Stop must remove the element factory again.
		assertNull(DefaultElementFactory.getDefault().getElementFactory("abekas"));
		// once stopped, a late registration makes none
		SwingUtilities.invokeAndWait(() -> plugin.runRegistrations(null));
		assertNull(DefaultElementFactory.getDefault().getElementFactory("abekas"));
	}

	@Test
	void theInsertHandlerMakesAnAbekasElementWithAnIconAndASourceEditor() {
		IInsertHandler handler = new AbekasInsertHandler();
		assertEquals("Insert Abekas Video Monitor", handler.getTypeDescription());
		assertEquals("abekas", handler.createBaseTag(() -> document).getTagName());
		assertEquals(32, handler.getIcon().getIconWidth());
		List<String> editors = new ArrayList<>();
		assertTrue(handler.addAttributesToEditor((label, attribute, descriptor, description) -> editors.add(attribute + "=" + descriptor), () -> document, null));
		// The handler adds exactly one editor, for "src", with the descriptor shown in full.
		assertEquals(List.of("src=int:0:1000"), editors);
	}

	@Test
	void theSwtMonitorPaintsItsChannelOnItsCompositeUntilClosed() throws Exception {
		PaintQuery video = Native.load("AbekasVideo", PaintQuery.class);
		Component[] components = new SWTAbekasElementFactory().getStyledElement(abekas("3"), name -> null);
		SWTAbekasElementFactory.AbekasPanel panel = (SWTAbekasElementFactory.AbekasPanel) components[0];
		Composite composite = panel.getComposite();
		// The SWT handle is read on the display's own thread, and narrowed through long to the int
		// the native function takes.
		int window = (int) (long) composite.getDisplay().syncCall(() -> composite.handle);
		assertEquals(3, video.AbekasVideoPaintedChannel(window));
		panel.close();
		// Closing must end the painting on that window and dispose the composite.
		assertEquals(-1, video.AbekasVideoPaintedChannel(window));
		assertTrue(composite.isDisposed());
	}

	@Test
	void theSwingMonitorDrawsFramesInsideItsBorderOrStaysEmpty() throws Exception {
		// "%source%" is resolved to "2" by the resolver, which answers null for every other name.
		Element element = abekas("%source%");
		element.setAttribute("border", "6");
		JPanel monitor = (JPanel) new AbekasElementFactory().getStyledElement(element, name -> "source".equals(name) ? "2" : null)[0];
		JPanel empty = (JPanel) new AbekasElementFactory().getStyledElement(abekas("12"), name -> null)[0];
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.setLayout(new java.awt.GridLayout(1, 2));
			frame.add(monitor);
			frame.add(empty);
			frame.setSize(600, 120);
			frame.setVisible(true);
		});
		try {
			// Gives the receiver time to deliver frames before the panels are painted into images.
			Thread.sleep(500);
			BufferedImage drawn = new BufferedImage(monitor.getWidth(), monitor.getHeight(), BufferedImage.TYPE_INT_RGB);
			BufferedImage nothing = new BufferedImage(empty.getWidth(), empty.getHeight(), BufferedImage.TYPE_INT_RGB);
			SwingUtilities.invokeAndWait(() -> {
				Graphics2D g = drawn.createGraphics();
				monitor.paint(g);
				g.dispose();
				g = nothing.createGraphics();
				empty.paint(g);
				g.dispose();
			});
			// (2, 2) lies inside the 6-pixel border, which must be dark gray.
			assertEquals(Color.DARK_GRAY.getRGB(), drawn.getRGB(2, 2), "the border");
			int inside = drawn.getRGB(monitor.getWidth() / 2, monitor.getHeight() / 2);
			assertNotEquals(monitor.getBackground().getRGB(), inside, "no frame drawn inside the border");
			// the 16:9 frame keeps its shape in the wider area, with the background at its sides
			assertEquals(monitor.getBackground().getRGB(), drawn.getRGB(8, monitor.getHeight() / 2), "the frame was stretched");
			assertEquals(empty.getBackground().getRGB(), nothing.getRGB(empty.getWidth() / 2, empty.getHeight() / 2));
		} finally {
			((AbekasElementFactory.AbekasPanel) monitor).close();
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
