// Stand-in for DashBoard's SWT element support: an element shown as a Swing panel (its background
// image) that owns a real SWT composite, in a shell of one SWT display run on its own thread.
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.IMustBeClosed;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.AbstractElementFactory;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.util.concurrent.CountDownLatch;

import javax.swing.JPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;

public abstract class SWTStyleElementFactory extends AbstractElementFactory {

	private static Display display;

	/** The Swing side of an SWT element: shows its background image, closes its composite. */
	public static class DisposePanel extends JPanel implements IMustBeClosed {

		private static final long serialVersionUID = 1L;
		private final transient Image backgroundImage;
		private transient Composite composite;

		public DisposePanel(IStyledElementContext context, Image backgroundImage) {
			this.backgroundImage = backgroundImage;
		}

		public Composite getComposite() {
			return composite;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (backgroundImage != null) {
				g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			}
		}

		/** Disposes the composite's shell. */
		public void close() {
			Composite c = composite;
			composite = null;
			if (c != null && !c.isDisposed()) {
				c.getDisplay().syncExec(() -> {
					if (!c.isDisposed()) {
						c.getShell().dispose();
					}
				});
			}
		}
	}

	protected abstract DisposePanel createDisposePanel(IStyledElementContext context);

	protected Image getBackgroundImage() {
		return null;
	}

	public abstract void createSWTComponents(DisposePanel swingParent, Composite top, Element element, IStyledElementContext context) throws OGLMLException;

	@Override
	public Component[] getStyledElement(Element element, IStyledElementContext context) throws OGLMLException {
		DisposePanel panel = createDisposePanel(context);
		OGLMLException[] failure = new OGLMLException[1];
		getDisplay().syncExec(() -> {
			Shell shell = new Shell(display);
			shell.setLayout(new FillLayout());
			Composite top = new Composite(shell, SWT.NONE);
			shell.setSize(320, 180);
			shell.open();
			panel.composite = top;
			try {
				createSWTComponents(panel, top, element, context);
			} catch (OGLMLException e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			panel.close();
			throw failure[0];
		}
		fixComponentStyle(element, context, panel);
		return new Component[] { applyContainerAttributes(element, context, panel) };
	}

	/** The one SWT display, created on first use on a thread that runs its event loop. */
	private static synchronized Display getDisplay() {
		if (display == null) {
			CountDownLatch created = new CountDownLatch(1);
			Thread ui = new Thread(() -> {
				display = new Display();
				created.countDown();
				while (!display.isDisposed()) {
					if (!display.readAndDispatch()) {
						display.sleep();
					}
				}
			}, "SWT display");
			ui.setDaemon(true);
			ui.start();
			try {
				created.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return display;
	}
}
