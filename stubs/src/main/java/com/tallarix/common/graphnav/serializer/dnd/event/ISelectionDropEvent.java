// Stand-in for the DashBoard graph navigator library: what was dropped on an insert target.
package com.tallarix.common.graphnav.serializer.dnd.event;

public interface ISelectionDropEvent {
}
