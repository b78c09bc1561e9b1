package com.tallarix.abekas.rice;

import com.tallarix.abekas.AbekasImage;
import com.tallarix.abekas.AbekasReceiver;
import com.tallarix.common.oglml.IMustBeClosed;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.AbstractElementFactory;
import com.tallarix.common.oglml.utils.BasicIDFixer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.w3c.dom.Element;

/**
 * Builds the Swing panel for an "abekas" element and falls back to a panel with no source when the
 * channel cannot be opened.
 */
public class AbekasElementFactory  extends AbstractElementFactory
{
	/** element key */
	public static final String TAG_NAME = "abekas";
	
	/**
	 * Abekas panel
	 */
	public static class AbekasPanel	extends JPanel implements Observer, IMustBeClosed
	{
		/** pending repaint */
		private volatile boolean repaintPending = false;
		
		/** abekas channel receiver */
		private AbekasReceiver abekasReceiver;
		
		/** image associated with the given abekas channel */
		private AbekasImage abekasImage;
		
		/** image fill mode */
		private String fill;
		
		/** image to draw */
		private BufferedImage image;
		
		/** the context this panel is drawn at */
		private IStyledElementContext context;
		
		/**
		 * Generated serialVersionUID
		 */
		private static final long serialVersionUID = -3005460063196422493L;
		
		/**
		 * Creates an opaque panel without a source channel
		 */
		public AbekasPanel() 
		{
			// Opaque so Swing does not paint the components behind the panel before each video
			// frame.
			setOpaque(true);
		}
		
		/**
		 * Constructor
		 * 
		 * @param channel the channel that this panel listens to for updates.
		 * @throws IOException thrown if an issue occurs. Suggestions to handle it are
		 * to log it. Create an AbekasPanel() with no args failes or retrying with a 
		 * different channel. The result may not show any image rendering or throw new
		 * IOExceptions if a new call to setSource is called.
		 */
		public AbekasPanel(int channel) throws IOException 
		{
			// The no-arg constructor runs first so the opaque setting holds before the receiver
			// can trigger repaints.
			this();
			setSource(channel);
		}
		
		/* speeds up painting */
		public boolean isOptimizedDrawingEnabled()
		{
			return true;
		}
		
		/* speeds up painting */
		protected boolean isPaintingOrigin(){
			return true;
		}
		
		/**
		 * Gets the fill of the abekas image--how it fills depending on the dimensions
		 * of this panel
		 * 
		 * @return the fill mode (by default no specified fill is none)
		 */
		public String getFill() 
		{
			return fill;
		}

				
		/**
		 * Sets the fill of the abekas image--how it fills depending on the dimensions
		 * of this panel
		 * 
		 * @param fill the fill mode to set this image to.
		 */
		public void setFill(String fill) 
		{
			// Fill is lower-cased so the later "both" and "crop" comparisons ignore case; null is
			// kept as null and is treated as the min-scale mode.
			this.fill = fill == null ? fill : fill.toLowerCase();
			
			repaint();
		}

		/**
		 * Sets the channel that this panel listens to for updates.
		 * 
		 * @param channel the channel that this panel listens to for updates.
		 * @throws IOException thrown if an issue retrieve an image occurs. The suggestion
		 * is to log it before having created original AbekasPanel by retrying a call to 
		 * this method with a different channel. The previous result may not show any 
		 * image rendering.
		 */
		public void setSource(int channel)
			throws IOException
		{
			// Each call opens a new receiver and does not remove this panel as an observer of the
			// previous one, so close() detaches only the latest receiver.
			abekasReceiver = new AbekasReceiver(channel);
			abekasImage = abekasReceiver.getImage();
			
			// The observer is registered last, so no update arrives before the image is assigned.
			abekasReceiver.addObserver(this);
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		protected void paintComponent(Graphics g) 
		{
			super.paintComponent(g);
			
			//careful not to waste too much processing time.
			if(!isShowing()) {
				return;
			}
			
			// Cleared before drawing, so a frame that arrives during this paint schedules one more
			// repaint.
			repaintPending = false;
			
			// The graphics are copied so the rendering hints and dispose() do not affect the
			// caller's Graphics.
			Graphics2D g2d = (Graphics2D)(g == null ? g : g.create());			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);			
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			
			try
			{
				int innerX = 0;
				int innerY = 0;
				
				int innerWidth = getWidth();
				int innerHeight = getHeight();
				
				Border border = getBorder();
				
				if(border != null) {
					Insets borderInsets = border.getBorderInsets(this);
					innerX += borderInsets.left;
					innerY += borderInsets.top;
					// innerX equals borderInsets.left here, so the width loses left plus right;
					// for example, 100 wide with 5-pixel insets each side leaves 90.
					innerWidth -= innerX + borderInsets.right;
					innerHeight -= innerY + borderInsets.bottom;
				}
				
				if(abekasImage != null) {
					// The last image is kept when the source gives null, so a missing frame still
					// repaints the previous one.
					image = abekasImage.getBufferedImage();
				}
				
				if(image == null) {
					return;
				}

				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				
				if(imageWidth <= 0 || imageHeight <= 0) {
					return;
				}
				
				// Each scale maps the image onto the inner area; a 200x100 image in a 100x100 area
				// gives 0.5 and 1.0.
				double widthScale = ((double)innerWidth) / ((double)imageWidth);
				double heightScale = ((double)innerHeight) / ((double)imageHeight);
				double scale = 1.0;
				
				String fill = getFill();
				if("both".equals(fill)) {
					//supposed to be the default value
				} else if("crop".equals(fill)) {
					// "crop" picks the larger factor so the image covers the whole area; with the
					// 0.5 and 1.0 above it is 1.0.
					scale = Math.max(widthScale, heightScale);
				} else {
					//fill mode: none
					scale = Math.min(widthScale, heightScale);
				}
				
				// "both" stretches the image to the whole inner rectangle; the other modes draw it
				// at the scale worked out above, centred and clipped to the inner rectangle.
				int drawWidth = "both".equals(fill) ? innerWidth : (int) Math.round(imageWidth * scale);
				int drawHeight = "both".equals(fill) ? innerHeight : (int) Math.round(imageHeight * scale);
				g2d.clipRect(innerX, innerY, innerWidth, innerHeight);
				g2d.drawImage(image, 
							  innerX + (innerWidth - drawWidth) / 2, innerY + (innerHeight - drawHeight) / 2, 
						      drawWidth, drawHeight,
						      null);
			}
			finally{
				g2d.dispose();
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.tallarix.common.oglml.IMustBeClosed#close()
		 */
		public void close()	{
			// Calling close() twice is harmless because the receiver is nulled after the observer
			// is removed.
			if(abekasReceiver != null){
				abekasReceiver.deleteObserver(this);				
			}
			abekasReceiver = null;
		}
				
		/*
		 * (non-Javadoc)
		 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
		 */
		public void update(Observable o, Object arg) 
		{
			// Frames coalesce into a single pending repaint, so a fast source does not flood the
			// event queue.
			if(repaintPending) {
				return;
			}
			repaintPending = true;
			repaint();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tallarix.common.oglml.elementfactories.AbstractElementFactory#
	 * getStyledElement(org.w3c.dom.Element, com.tallarix.common.oglml.
	 * context.IStyledElementContext)
	 */
	@Override
	public Component[] getStyledElement(Element element, IStyledElementContext context)
		throws OGLMLException 
	{
		int channel = 0;
		if(element.hasAttribute("src")){
			// The attribute is resolved through BasicIDFixer before parsing, and a non-numeric
			// result throws NumberFormatException; with no "src", channel 0 is used.
			channel = Integer.parseInt(BasicIDFixer.fix(element.getAttribute("src"), context));
		}
			
		JPanel panel = null;
		try{
			panel = new AbekasPanel(channel);
		}catch(IOException e){
			// If the channel fails to open, the element still renders as an empty panel and does
			// not fail.
			panel = new AbekasPanel();
		}
			
		fixComponentStyle(element, context, panel);
			
		return new Component[] { applyContainerAttributes(element, context, panel) };
	}
}
