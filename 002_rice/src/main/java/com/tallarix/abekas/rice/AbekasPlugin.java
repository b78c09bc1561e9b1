package com.tallarix.abekas.rice;

import com.tallarix.abekas.AbekasVideo;
import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.oglml.elementfactories.DefaultElementFactory;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator that registers the abekas factory, tag editor and insert handler once the
 * workbench runs.
 */
public class AbekasPlugin  implements BundleActivator
{		
	private static AbekasPlugin plugin;
	private SWTAbekasElementFactory factory;	
	
	public AbekasPlugin(){
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start
	 * (org.osgi.framework.BundleContext)
	 */
	public void start(final BundleContext context)
		throws Exception
	{
		plugin = this;
		
		Job job = new Job("Register Tags/Editors") 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				// A null plugin means stop() has already run, so no registration is made after
				// shutdown.
				if (AbekasPlugin.plugin == null){
					//OK... the stop method was called, so no need to continue
					return Status.OK_STATUS;
				}
				
				// The job reschedules itself until the workbench is running.
				if (!PlatformUI.isWorkbenchRunning()) {
					//try again later!
					schedule();
				} else {
					// Registration happens on the Swing event thread.
					SwingUtilities.invokeLater(new Runnable()  {
						public void run() {
							runRegistrations(context);		
						}
					});
				}
				
				return Status.OK_STATUS;
			}
		};
		
		job.schedule();
	}
	
	/**
	 * Invoked by the runnable created in start
	 * 
	 * @param context the bundle context
	 */
	public synchronized void runRegistrations(BundleContext context)
	{
		// Checked again because stop() can run between the invokeLater call and this runnable;
		// both are synchronized, so stop() runs wholly before or after the registrations.
		if (AbekasPlugin.plugin == null){
			//OK... the stop method was called, so no need to continue
			return;
		}
		
		AbekasInsertHandler abekasInsert = new AbekasInsertHandler();
		
		/*
		 * Create embedded viewer types and register them with Rice
		 */
		factory = new SWTAbekasElementFactory();
		DefaultElementFactory.getDefault().setElementFactory(AbekasElementFactory.TAG_NAME, factory);

		DefaultTagEditorRegistry.getDefault().registerEditorProvider(abekasInsert.getAbekasGeneralTagEditor());
		
		StandardInsertHandlerRegistry.getDefault().addInsertHandler(abekasInsert);
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop
	 * (org.osgi.framework.BundleContext)
	 */
	public synchronized void stop(BundleContext context) throws Exception {
		
		if(factory != null){
			// The factory is removed only with the same instance that was registered.
			DefaultElementFactory.getDefault().unsetElementFactory(AbekasElementFactory.TAG_NAME, factory);
			factory = null;
		}
		
		// Native video resources are destroyed before the plugin reference is cleared.
		AbekasVideo.destroyAbekas();
		plugin = null;
	}	
}
