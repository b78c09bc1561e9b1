package com.tallarix.abekas.ogp.server.model;

import com.tallarix.abekas.ogp.server.internal.wrapper.Abekas;
import com.tallarix.abekas.ogp.server.keystore.KVStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for Event Lists in the Abekas Cube server.
 */
public class EventList {

	//list of events
	private List<Event> events;
	private KVStore kvs;
	private Abekas controller;

	/**
	 * The list does not load events from the store; callers add them.
	 */
	public EventList(Abekas controller, KVStore kvs) {
		events = new ArrayList<Event>();
		this.controller = controller;
		this.kvs = kvs;
	}

	public int size() {
		return events.size();
	}
	public Event get(int index) {
		return events.get(index);
	}

	public void add(Event e) {
		events.add(e);
	}

	/**
	 * Removes an event from the list, at the given index.
	 * @param index - the slot of the event to remove
	 */
	public void remove(int index) {
		for (int i = index; i < events.size(); i++) {
			Event e1 = this.get(i);
			e1.erase();
			if (i < events.size() - 1) {
				Event e2 = this.get(i+1);
				e1 = new Event(i,e2,controller,kvs);
				events.set(i, e1);
			}
		}

		events.remove(events.size()-1);
	}
}
