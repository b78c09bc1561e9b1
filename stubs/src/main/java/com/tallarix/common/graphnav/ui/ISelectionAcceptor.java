// Stand-in for the DashBoard graph navigator library: where an element is inserted: a document.
package com.tallarix.common.graphnav.ui;

import org.w3c.dom.Document;

public interface ISelectionAcceptor {

	Document getDocument();
}
