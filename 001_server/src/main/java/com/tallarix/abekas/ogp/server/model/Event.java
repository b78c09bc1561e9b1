/*
 * Keeps one event's name, description, type, four timecode points and per-operator lists of marks
 * in memory, and mirrors each change into the key-value store under keys rooted at "event.<id>".
 * An event is built in one of three ways: loaded from existing keys, created fresh (which writes
 * every key), or copied under a new id. Setters write the store first, then the field, and then
 * notify property-change listeners. Start, end and close points are bounded through the
 * controller's clampTime using the other points as limits, so the order in which they are set
 * matters. Mark slots are kept contiguous, because removeMark shifts later marks down, and erase
 * deletes every key of the event.
 */
package com.tallarix.abekas.ogp.server.model;

import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.keystore.KVStore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for Events in the Abekas Cube server.
 */
public class Event {

	/**
	 * Outer index is the operator number and the inner list holds that operator's marks in slot
	 * order; slot j of operator i is stored under prefix.operator.i.mark.j, with
	 * prefix.operator.i.num_marks holding that list's size.
	 */
	private List<List<Mark>> operators;
	/**
	 * Timecode strings where the literal "none" means the point is unset; an unset point is
	 * skipped when clamp bounds are chosen.
	 */
	private String creationPoint, startPoint, finishPoint, closePoint;
	private String name;
	private String description;
	private int id;
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private KVStore kvs;
	private Abekas controller;
	/**
	 * Key root "event.<id>" for every stored value; the no-argument constructor leaves it null.
	 */
	private String prefix;

	private int type;

	/**
	 * Placeholder event with no store or controller. Because kvs stays null, the setters,
	 * addOperator and the mark methods would dereference null, so only the getters apply to this
	 * instance.
	 */
	public Event() {
		controller = null;
		kvs = null;
		id = 0;
		name = "NoEvents";
		creationPoint = "00:00:00:00";
		startPoint = "none";
		finishPoint = "none";
		closePoint = "none";
		description = "";

		type = 0;

		operators = new ArrayList<List<Mark>>();
	}
	/**
	 * Minimum operator count: new events get exactly this many, and loaded events with fewer are
	 * padded up to it.
	 */
	public static final int NUM_OPERATORS = 2;

	/**
	 * Rebuilds an event from keys already in the store. A missing num_operators key raises
	 * IllegalArgumentException, while a missing type, num_marks, angle or labelValue key reaches
	 * Integer parsing as null and raises NumberFormatException.
	 */
	public Event(int id, Abekas controller, KVStore kvs) throws IllegalArgumentException {
		this.controller = controller;
		this.kvs = kvs;
		this.id = id;

		prefix = "event." + this.id;

		name = kvs.get(prefix + ".name");
		creationPoint = kvs.get(prefix + ".creation_time");
		startPoint = kvs.get(prefix + ".start_time");
		finishPoint = kvs.get(prefix + ".end_time");
		closePoint = kvs.get(prefix + ".close_time");
		description = kvs.get(prefix + ".description");
		type = Integer.valueOf(kvs.get(prefix + ".type"));

		operators = new ArrayList<List<Mark>>();

		//load operator count
		String s_numOperators = kvs.get(prefix + ".num_operators");
		if (s_numOperators == null) 
			throw new IllegalArgumentException();

			int numOperators = Integer.parseInt(kvs.get(prefix + ".num_operators"));
			//load marks for each operator
			for (int i = 0; i < numOperators; i++) {

				operators.add(new ArrayList<Mark>());

				int numMarks = Integer.parseInt(kvs.get(prefix + ".operator." + i + ".num_marks"));

				//load marks for an operator
				for (int j = 0; j < numMarks; j++) {
					String pString = prefix + ".operator." + i + ".mark." + j;
					int[] angles = new int[2];
					angles[0] = Integer.parseInt(kvs.get(pString + ".pgm_angle"));
					angles[1] = Integer.parseInt(kvs.get(pString + ".pvw_angle"));
					String tc = kvs.get(pString + ".timecode");
					String label = kvs.get(pString + ".label");
					int labelVal = Integer.parseInt(kvs.get(pString + ".labelValue"));

					// The Mark constructor derives a letter label from labelVal, and a stored
					// label, when present, replaces it.
					Mark mark = new Mark(angles,tc,labelVal);
					if (label != null) mark.setLabel(label);
					operators.get(i).add(mark);
				}

			}

			// if number of operators is less than the default, add extras
			if(numOperators < Event.NUM_OPERATORS) {
				// Example: with 1 stored operator there is one iteration, so operator 1 is added
				// and num_operators becomes 2 in the store; a stored count of 2 or more adds
				// nothing.
				for(int i = 0; i < Math.abs(numOperators - Event.NUM_OPERATORS); i++) {
					addOperator();
				}
			}

	}
	/**
	 * Default constructor for when the event is added to KVStore for the first time.
	 * @param id
	 * @param name
	 * @param description
	 * @param creation
	 * @param type
	 */
	public Event(int id, String name, String description, String creation, int type, Abekas controller, KVStore kvs) {
		this.id = id;
		prefix = "event." + this.id;
		this.name = name;
		creationPoint = creation;
		startPoint = "none";
		finishPoint = "none";
		closePoint = "none";
		this.description = description;
		this.type = type;
		this.controller = controller;
		this.kvs = kvs;
		operators = new ArrayList<List<Mark>>();

		// Writes every scalar key so that a later load through the store constructor finds them.
		// num_operators starts at "0", and each addOperator call raises it, ending at
		// NUM_OPERATORS.
		kvs.set(prefix + ".name", this.name);
		kvs.set(prefix + ".creation_time", creationPoint);
		kvs.set(prefix + ".start_time", startPoint);
		kvs.set(prefix + ".end_time", finishPoint);
		kvs.set(prefix + ".close_time", closePoint);
		kvs.set(prefix + ".description", this.description);
		kvs.set(prefix + ".type", Integer.toString(this.type));
		kvs.set(prefix+".num_operators", "0");
		for (int i = 0; i < NUM_OPERATORS; i++) {
			addOperator();
		}
	}

	/**
	 * Copies e into slot id, writing fresh keys under the new prefix. Points are set in start,
	 * end, close order so that each clamp sees the bounds set before it; close is still "none"
	 * when start is set, so start gets no upper bound. Only the first NUM_OPERATORS operators'
	 * marks are copied, and the same Mark objects are then shared with e. Listeners are attached
	 * last, so none of them receive the change events fired during copying.
	 */
	public Event(int id, Event e, Abekas controller, KVStore kvs) {
		this(id,e.getName(),e.getDescription(),e.getCreatePoint(),e.getType(),controller,kvs);
		setStartPoint(e.getStartPoint());
		setEndPoint(e.getEndPoint());
		setClosePoint(e.getClosePoint());
		List<List<Mark>> ops = e.getAllMarks();
		for (int i = 0; i < NUM_OPERATORS; i++) {
			if (i < ops.size()) {
				for (int j = 0; j < ops.get(i).size(); j++) {
					addMark(ops.get(i).get(j), i);
				}
			}

		}
		/* 
		 * add the listeners from e to this new event too 
		 */
		PropertyChangeListener[] listeners = e.getPropertyChangeListeners();
		for (int i = 0; i < listeners.length; i++) {
			addPropertyChangeListener(listeners[i]);
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}
	
	public PropertyChangeListener[] getPropertyChangeListeners() {
		return pcs.getPropertyChangeListeners();
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		String oldV = this.description;

		kvs.set(prefix + ".description", description);

		this.description = description;

		// PropertyChangeSupport skips the event when old and new values are equal and non-null, so
		// setting the same value again notifies nobody, although the store is still written.
		pcs.firePropertyChange("description", oldV, this.description);
	}

	/**
	 * Returns the live list rather than a copy; Marks changed through it differ from the store
	 * until updateMarks writes them back.
	 */
	public List<List<Mark>> getAllMarks(){
		return operators;
	}

	public List<Mark> getOperatorMarks(int opID){
		return operators.get(opID);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldV = this.name;

		kvs.set(prefix + ".name", name);

		this.name = name;

		pcs.firePropertyChange("name", oldV, this.name);
	}

	public String getCreatePoint() {
		return creationPoint;
	}

	public void setCreatePoint(String creationPoint) {
		String oldV = this.creationPoint;

		kvs.set(prefix + ".creation_time", creationPoint);

		this.creationPoint = creationPoint;

		pcs.firePropertyChange("creation", oldV, this.creationPoint);
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		// A value of "none" is stored unchanged. Any other value is clamped between the creation
		// point and the close point, with an unset bound passed as null.
		if(!"none".equals(startPoint)) {
			/*
			 * Clamp time between creation point and close point.
			 */
			String min = getCreatePoint();
			min = (min.equals("none")) ? null : min;
			String max = getClosePoint();
			max = (max.equals("none")) ? null : max;
			try {
				startPoint = controller.clampTime(startPoint, min, max, 0);
			} catch (ParseException e) {
				// On a ParseException the stack trace is printed and the unclamped value is
				// stored.
				e.printStackTrace();
			}
		}
		String oldV = this.startPoint;

		kvs.set(prefix + ".start_time", startPoint);

		this.startPoint = startPoint;

		pcs.firePropertyChange("start", oldV, this.startPoint);
	}

	public String getEndPoint() {
		return finishPoint;
	}

	public void setEndPoint(final String endPoint) {
		String value = endPoint;
		if(!"none".equals(endPoint)) {
			/*
			 * Clamp time between Start Point and close point.
			 */
			String min = getStartPoint();
			min = (min.equals("none")) ? null : min;
			
			// With no start point set, the creation point becomes the lower bound.
			if(min == null) min = getCreatePoint();

			String max = getClosePoint();
			max = (max.equals("none")) ? null : max;
			try {
				value = controller.clampTime(endPoint, min, max, 0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		String oldV = this.finishPoint;

		kvs.set(prefix + ".end_time", value);

		this.finishPoint = value;

		pcs.firePropertyChange("end", oldV, this.finishPoint);
	}

	public String getClosePoint() {
		return closePoint;
	}

	public void setClosePoint(final String closePoint) {
		String value = closePoint;
		if(!"none".equals(closePoint)) {
			/*
			 * Clamp time between end point, start point, or creation point, respectively.
			 */
			String min = getEndPoint();
			min = (min.equals("none")) ? null : min;
			// The lower bound falls back from end to start to creation point. Close has no upper
			// bound, so null is always passed as the maximum.
			if(min == null) {
				min = getStartPoint();
				min = (min.equals("none")) ? null : min;
			}
			if(min == null) min = getCreatePoint();

			try {
				value = controller.clampTime(closePoint, min, null, 0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		String oldV = this.closePoint;

		kvs.set(prefix + ".close_time", value);

		this.closePoint = value;

		pcs.firePropertyChange("close", oldV, this.closePoint);
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		int oldV = this.type;
		kvs.set(prefix + ".type", Integer.toString(type));

		this.type = type;

		// The int overload fires only when the type actually changes.
		pcs.firePropertyChange("type", oldV, this.type);
	}

	/**
	 * Appends an empty operator and records both the new count and a zero mark count for its
	 * index, so a reload sees it.
	 */
	public void addOperator() {
		operators.add(new ArrayList<Mark>());
		kvs.set(prefix+".num_operators", Integer.toString(operators.size()));
		kvs.set(prefix+".operator."+(operators.size()-1)+".num_marks","0");
	}

	/**
	 * Appends m to the operator's list, storing its fields at the slot equal to the current list
	 * size. num_marks is written as size+1 before the in-memory add, so both agree afterwards. An
	 * operatorID at or past the operator count is ignored. Because the old value is null,
	 * listeners are always notified, with the whole operator list as the new value.
	 */
	public void addMark(Mark m, int operatorID) {

		if (operatorID >= operators.size())
			return;
		String markPrefix = prefix + ".operator." + operatorID + ".mark." + getOperatorMarks(operatorID).size();
		kvs.set(markPrefix + ".pgm_angle", Integer.toString(m.getAngles()[0]));
		kvs.set(markPrefix + ".pvw_angle", Integer.toString(m.getAngles()[1]));
		kvs.set(markPrefix + ".timecode", m.getTimecode());
		kvs.set(markPrefix + ".label", m.getLabel());
		kvs.set(markPrefix + ".labelValue", Integer.toString(m.getLabelValue()));
		kvs.set(prefix+".operator."+operatorID+".num_marks", Integer.toString(getOperatorMarks(operatorID).size() + 1));

		operators.get(operatorID).add(m);

		pcs.firePropertyChange("mark", null, operators.get(operatorID));
	}

	/**
	 * An out-of-range operator or index returns without change. Otherwise the removed slot's keys
	 * are erased, and each later mark is rewritten one slot lower, erasing the slot above it.
	 * Example: with marks in slots 0, 1 and 2, removing 0 erases slot 0, writes the former 1 to 0
	 * and erases 1, then writes the former 2 to 1 and erases 2, leaving slots 0 and 1 with
	 * num_marks 2.
	 */
	public void removeMark(int index, int operatorID) {
		if (operatorID >= operators.size() || operatorID < 0) return;
		if (index >= getOperatorMarks(operatorID).size() || index < 0) return;

		operators.get(operatorID).remove(index);

		kvs.set(prefix+".operator."+operatorID+".num_marks", Integer.toString(getOperatorMarks(operatorID).size()));
		String markPrefix = prefix + ".operator." + operatorID + ".mark."+ index;

		kvs.erase(markPrefix + ".pgm_angle");
		kvs.erase(markPrefix + ".pvw_angle");
		kvs.erase(markPrefix + ".timecode");
		kvs.erase(markPrefix + ".label");
		kvs.erase(markPrefix + ".labelValue");

		int numMarks = getOperatorMarks(operatorID).size();
		for (int i = index; i < numMarks; i++) {
			markPrefix = prefix + ".operator." + operatorID + ".mark." + i;
			Mark m = operators.get(operatorID).get(i);

			kvs.set(markPrefix + ".pgm_angle", Integer.toString(m.getAngles()[0]));
			kvs.set(markPrefix + ".pvw_angle", Integer.toString(m.getAngles()[1]));
			kvs.set(markPrefix + ".timecode", m.getTimecode());
			kvs.set(markPrefix + ".label", m.getLabel());
			kvs.set(markPrefix + ".labelValue", Integer.toString(m.getLabelValue()));

			markPrefix = prefix + ".operator." + operatorID + ".mark." + (i + 1);
			kvs.erase(markPrefix+ ".pgm_angle");
			kvs.erase(markPrefix + ".pvw_angle");
			kvs.erase(markPrefix + ".timecode");
			kvs.erase(markPrefix + ".label");
			kvs.erase(markPrefix + ".labelValue");
		}

		pcs.firePropertyChange("mark", null, operators.get(operatorID));
	}

	/**
	 * Rewrites every stored field of each mark for one operator from the in-memory Marks, for use
	 * after they were changed through their setters. num_marks is left untouched and no listener
	 * is notified.
	 */
	public void updateOperatorMarks(int operatorID) {
		String mPrefix;
		Mark m;
		int numMarks = operators.get(operatorID).size();
		for(int i = 0; i < numMarks; i++) {
			mPrefix = prefix + ".operator." + operatorID + ".mark." + i;
			m = operators.get(operatorID).get(i);
			kvs.set(mPrefix+".label",m.getLabel());
			kvs.set(mPrefix+".timecode",m.getTimecode());
			kvs.set(mPrefix+".pgm_angle",Integer.toString(m.getAngles()[0]));
			kvs.set(mPrefix+".pvw_angle",Integer.toString(m.getAngles()[1]));
			kvs.set(mPrefix+".labelValue",Integer.toString(m.getLabelValue()));
		}
	}

	public void updateMarks() {
		for(int i = 0; i < operators.size(); i++) {
			updateOperatorMarks(i);
		}
	}

	/**
	 * Deletes every key of this event, including each operator's num_marks and mark fields,
	 * working from the in-memory lists. The object itself and its listeners keep their state.
	 */
	public void erase() {
		String p;
		kvs.erase(prefix + ".name");
		kvs.erase(prefix + ".event_num");
		kvs.erase(prefix + ".creation_time");
		kvs.erase(prefix + ".start_time");
		kvs.erase(prefix + ".end_time");
		kvs.erase(prefix + ".close_time");
		kvs.erase(prefix + ".description");
		kvs.erase(prefix + ".type");
		kvs.erase(prefix + ".num_operators");
		for (int i = 0; i < operators.size(); i++) {
			for (int j = 0; j < operators.get(i).size(); j++) {
				p = prefix + ".operator." + i + ".mark." + j;
				kvs.erase(p + ".label");
				kvs.erase(p + ".timecode");
				kvs.erase(p + ".pgm_angle");
				kvs.erase(p + ".pvw_angle");
				kvs.erase(p + ".labelValue");
			}
			kvs.erase(prefix + ".operator." + i + ".num_marks");
		}        
	}

}
