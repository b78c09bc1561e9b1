/*
 * Runs the plug-in's life by hand. It starts the plug-in, runs its registrations on the Swing
 * thread, then looks up the "abekas" element factory and tag editor in the default registries. It
 * builds two <abekas> elements: channel 1 through the registered factory, and channel 2 with a
 * border directly through AbekasElementFactory. Both are shown side by side in one frame. It then
 * prints what the first registered insert handler creates and which editors it adds. After a delay
 * it closes both monitors, disposes the frame, stops the plug-in and exits.
 */
import com.tallarix.abekas.rice.AbekasElementFactory;
import com.tallarix.abekas.rice.AbekasPlugin;
import com.tallarix.common.graphnav.ui.IInsertHandler;
import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.oglml.IMustBeClosed;
import com.tallarix.common.oglml.elementfactories.DefaultElementFactory;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Example: does DashBoard's part for the plug-in. It starts the plug-in, registers it as DashBoard
 * does once its workbench runs, shows both video monitors in a window, inserts an element, then
 * closes the monitors and stops the plug-in.
 */
public class RiceExample {

	public static void main(String[] args) throws Exception {
		AbekasPlugin plugin = new AbekasPlugin();
		plugin.start(null);
		// invokeAndWait finishes the registrations on the event thread before the lookups below
		// read the registries.
		SwingUtilities.invokeAndWait(() -> plugin.runRegistrations(null));
		System.out.println("registered factory: " + DefaultElementFactory.getDefault().getElementFactory("abekas"));
		System.out.println("registered tag editor: " + DefaultTagEditorRegistry.getDefault().getEditorProvider("abekas").getTitle());

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element swt = document.createElement("abekas");
		swt.setAttribute("src", "1");
		// The resolver answers null for every name, so no variables are substituted. The monitor
		// is the first component returned.
		Component swtMonitor = DefaultElementFactory.getDefault().getElementFactory("abekas").getStyledElement(swt, name -> null)[0];
		System.out.println("<abekas src=\"1\"/> gives " + swtMonitor.getClass().getName());

		Element swing = document.createElement("abekas");
		swing.setAttribute("src", "2");
		swing.setAttribute("border", "8");
		// Bypasses the registry to get the Swing factory. The "border" attribute is set only on
		// this element.
		Component swingMonitor = new AbekasElementFactory().getStyledElement(swing, name -> null)[0];
		System.out.println("AbekasElementFactory for channel 2 gives " + swingMonitor.getClass().getName());

		JFrame frame = new JFrame("Abekas video monitors");
		SwingUtilities.invokeAndWait(() -> {
			frame.setLayout(new GridLayout(1, 2));
			frame.add(swtMonitor);
			frame.add(swingMonitor);
			frame.setSize(660, 200);
			frame.setVisible(true);
		});

		// Takes the first handler in the registry, which here is expected to be the plug-in's.
		IInsertHandler insert = StandardInsertHandlerRegistry.getDefault().getInsertHandlers().get(0);
		Element inserted = insert.createBaseTag(() -> document);
		System.out.println("\"" + insert.getTypeDescription() + "\" creates <" + inserted.getTagName() + ">, icon "
				+ insert.getIcon().getIconWidth() + "x" + insert.getIcon().getIconHeight());
		insert.addAttributesToEditor((label, attribute, descriptor, description) ->
				System.out.println("  editor for " + attribute + " (" + label + ", " + descriptor + "): " + description), () -> document, null);

		// args[0] gives the delay in milliseconds, and 2000 is used without it.
		Thread.sleep(args.length > 0 ? Long.parseLong(args[0]) : 2000);
		((IMustBeClosed) swtMonitor).close();
		((IMustBeClosed) swingMonitor).close();
		// The monitors are closed before the frame goes, and the plug-in is stopped last.
		SwingUtilities.invokeAndWait(frame::dispose);
		plugin.stop(null);
		System.out.println("closed the monitors and stopped the plug-in");
		System.exit(0);
	}
}
