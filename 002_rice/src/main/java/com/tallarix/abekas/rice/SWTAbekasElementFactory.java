package com.tallarix.abekas.rice;

import com.tallarix.abekas.AbekasVideo;
import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.utils.BasicIDFixer;
import com.tallarix.rice.graphnav.extendedtags.SWTStyleElementFactory;

import java.awt.Image;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

/**
 * Special swt component to paint an abekas channel.
 */
public class SWTAbekasElementFactory extends SWTStyleElementFactory
{	
	/*
	 * Class members to paint the abekas with the swt Composite
	 */
	public static Image abekasBGImage = null;
	/**
	 * Must equal AbekasElementFactory.TAG_NAME, since both are registered under the same key.
	 */
	public static final String TAG_NAME = "abekas";
	
	/**
	 * The panel that knows that it needs to close itself to release the abekas video
	 * resources.
	 */
	public static class AbekasPanel extends SWTStyleElementFactory.DisposePanel
	{
		/**
		 * Generated serialVersionUID
		 */
		private static final long serialVersionUID = -3877619942950538109L;
		
		/**
		 * the handle associated with the graphics of this swt drawing instance.
		 */
		private long handle = 0;
		
		/**
		 * Abekas panel has access (with initialization) to an abekas channel
		 * 
		 * @param context the context
		 * @param backgroundImage the background abekas image.
		 */
		public AbekasPanel(IStyledElementContext context, Image backgroundImage)
		{
			super(context, backgroundImage);
		}
		
		public void setWindowHandle(long handle) {
			this.handle = handle;
		}
		
		/* (non-Javadoc)
		 * @see com.tallarix.rice.graphnav.extendedtags.SWTStyleElementFactory.DisposePanel#close()
		 */
		public void close()
		{
			// Paint ends only if a handle was set; it is cast to int, the same width that
			// AbekasVideoPaint receives.
			if(this.handle != 0)
				AbekasVideo.getAbekas().AbekasVideoPaintEnd((int)handle);
			// Parent cleanup runs after native painting stops.
			super.close();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tallarix.rice.graphnav.extendedtags.SWTStyleElementFactory#createDisposePanel
	 * (com.tallarix.common.oglml.context.IStyledElementContext)
	 */
	protected SWTStyleElementFactory.DisposePanel createDisposePanel(
		IStyledElementContext context)
	{
		return new AbekasPanel(context, getBackgroundImage());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tallarix.rice.graphnav.extendedtags.SWTStyleElementFactory#getBackgroundImage()
	 */
	protected Image getBackgroundImage()
	{
		// The logo is loaded once and shared by every instance; on a read failure it stays null
		// and loading is retried on the next call.
		if(abekasBGImage == null){
			try{
				abekasBGImage = ImageIO.read(
					SWTAbekasElementFactory.class.getResource("abekas-logo.png")
				);
			}catch(IOException ioe){
				;
			}
		}
		return abekasBGImage;
	}

	/*
	 * (non-Javadoc)
	 * @see com.tallarix.rice.graphnav.extendedtags.SWTStyleElementFactory
	 * #createSWTComponents(com.tallarix.rice.graphnav.extendedtags.
	 * SWTStyleElementFactory.DisposePanel, org.eclipse.swt.widgets.Composite,
	 * org.w3c.dom.Element, com.tallarix.common.oglml.context.IStyledElementContext)
	 */
	@Override
	public void createSWTComponents(
			SWTStyleElementFactory.DisposePanel swingParent, Composite top,
			Element element, IStyledElementContext context) 
			throws OGLMLException 
	{
		// native window handle of the composite, read reflectively
		long handle = 0;
		try{
			// SWT's public "handle" field is an int on Win32 and a long on other platforms, so the
			// field is read with the matching accessor.
			Field h = top.getClass().getField("handle");
			
	        if (Platform.isWin32()){ 
	           handle = h.getInt(top);
	        } else { 
	           handle = h.getLong(top); 
	        }
	        
	        // A non-numeric "src" throws NumberFormatException, which is not wrapped by the
	        // catches below.
	        int channel = 0;
	        if(element.hasAttribute("src")){
	        	channel = Integer.parseInt(
	    			BasicIDFixer.fix(element.getAttribute("src"), context)
	    		);
	        }
	        
	        // The handle is stored before painting starts so that close() can end it.
	        if(swingParent instanceof AbekasPanel){
	        	((AbekasPanel)swingParent).setWindowHandle(handle);
	        }
	        
	        // Initialize
	        AbekasVideo.getAbekas().AbekasVideoPaint((int)handle, channel);
		
		}catch(SecurityException se){
			// Reflection failures are rethrown wrapped in OGLMLException.
			throw new OGLMLException(se);
		}catch(NoSuchFieldException nsfe){
			throw new OGLMLException(nsfe);
		}catch(IllegalArgumentException iae){
			throw new OGLMLException(iae);
		}catch(IllegalAccessException iae){
			throw new OGLMLException(iae);
		}
	}
}
