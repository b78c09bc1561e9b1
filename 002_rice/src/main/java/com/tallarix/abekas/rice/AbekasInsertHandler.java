/*
 * Supplies the editor with what it needs to insert an abekas element: a type name and icon, a
 * general tag editor exposing the one "src" attribute, and a method that builds the bare element
 * in the target's document. Attribute editing is passed to that tag editor, and every target
 * accepts an insert.
 */
package com.tallarix.abekas.rice;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.IInsertHandler;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.ToolbarCategories;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.tags.GeneralTagEditor;
import com.tallarix.common.oglml.IAttributeDescriptor;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public class AbekasInsertHandler implements IInsertHandler
{
	/** the abekas tag's editor */
	private GeneralTagEditor abekasGeneralTagEditor;
	
	/** the abekas tag's icon */
	private Icon typeIcon;
	
	/** the name of the type of element */
	private String typeName;
	
	/**
	 * Constructor
	 */
	public AbekasInsertHandler()
	{		
		typeName = "Insert Abekas Video Monitor";
		
		// The descriptor joins the int class, minimum and maximum with colons, so "src" is offered
		// as an integer from 0 to 1000. The factory name is the Class.toString form of the SWT
		// factory, with its "class " prefix.
		abekasGeneralTagEditor = new GeneralTagEditor(
				"Abekas Tag Attributes",
				 AbekasElementFactory.TAG_NAME,
				 SWTAbekasElementFactory.class.toString(),
				 new String[]{"Source Channel"},
				 new String[]{"src"},
				 new String[] {
					IAttributeDescriptor.CLASS_INT + ":" + 0 + ":" + 1000,
				 },
				 new String[]{"Channel Number (0 = A, 1 = B, etc.)"},
				 GeneralTagEditor.TextContentType.None
			);
		
		typeIcon = new ImageIcon(AbekasInsertHandler.class.getResource("abekas32.png"));
	}
	
	/**
	 * Gets the abekas tag's editor
	 * 
	 * @return the abekas tag's editor
	 */
	public GeneralTagEditor getAbekasGeneralTagEditor()	{
		return abekasGeneralTagEditor;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#
	 * addAttributesToEditor(com.tallarix.common.graphnav.ui.editor.
	 * IOGLMLEditor, com.tallarix.common.graphnav.ui.ISelectionAcceptor, 
	 * com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent)
	 */
	public boolean addAttributesToEditor(
			IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent source)
	{
		// Delegating keeps attribute handling the same as in the editor provider that AbekasPlugin
		// registers from this same instance.
		return abekasGeneralTagEditor.addAttributesToEditor(editor, target, source);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#getIcon()
	 */
	public Icon getIcon()
	{
		return typeIcon;
	}

	/*
	 * (non-Javadoc)
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#getCategory()
	 */
	public ToolbarCategories.Category getCategory()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#getTypeDescription()
	 */
	public String getTypeDescription()
	{
		return typeName;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#canInsert
	 * (com.tallarix.common.graphnav.ui.ISelectionAcceptor)
	 */
	public boolean canInsert(ISelectionAcceptor target) {
		return true;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#createBaseTag
	 * (com.tallarix.common.graphnav.ui.ISelectionAcceptor)
	 */
	public Element createBaseTag(ISelectionAcceptor target)
	{
	    // The element carries no "src" attribute yet, so both element factories read it as channel
	    // 0 until one is set.
	    return target.getDocument().createElement(AbekasElementFactory.TAG_NAME);
	}

	/**
	 * This name differs from the type description, which carries the "Insert" wording.
	 */
	public String getName() {
		return "Abekas Video Monitor";
	}
}
