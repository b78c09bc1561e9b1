/*
 * Groups channels so that one command reaches them all: each playback method loops over the member
 * list and forwards the call to every channel. Membership is two-way, because adding a channel
 * calls its joinGang with this gang, and removing or disbanding calls leaveGang.
 */
package com.tallarix.abekas.ogp.server.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for Channel Gangs in the Abekas Cube server.
 */
public class GangedChannels {

	private List<Channel> channels;

	public GangedChannels() {
		channels = new ArrayList<Channel>();
	}

	/**
	 * Keeps the given list itself rather than a copy, so later add and remove calls change the
	 * caller's list too.
	 */
	public GangedChannels(List<Channel> c) {
		this.channels = c;
		for (Channel ch : c) {
			ch.joinGang(this);
		}
	}

	/**
	 * Removes management of each channel in the gang, and clears list.
	 */
	public void disband() {
		for (Channel ch : channels) {
			ch.leaveGang();
		}
		channels = new ArrayList<Channel>();
	}

	/**
	 * A channel whose getID matches an existing member is ignored, so each channel joins at most
	 * once.
	 */
	public void add(Channel c) {
		for (Channel ch : channels)
			if (ch.getID() == c.getID())
				return;

		channels.add(c);
		c.joinGang(this);
	}

	public void remove(Channel c) {
		channels.remove(c);
		c.leaveGang();
	}

	public Channel get(int i) {
		return channels.get(i);
	}

	public int size() {
		return channels.size();
	}


	public void play(int speed) {
		for (Channel c : channels)
			c.play(speed);

	}

	public void goLive() {
		for (Channel c : channels)
			c.goLive();
	}

	public void jumpBy(String s_timecode, boolean jumpback) {
		for (Channel c : channels)
			c.jumpBy(s_timecode, jumpback);

	}

	public void goToTimecode(String s_timecode) {
		for (Channel c : channels)
			c.goToTimecode(s_timecode);
	}

	public void goToTimecode(int timecode) {
		for (Channel c : channels)
			c.goToTimecode(timecode);
	}


	/**
	 * The first channel's shown event decides which members move; members showing another event
	 * are skipped, and an empty gang fails on get(0).
	 */
	public void goToMark(Mark m) {
		int evID = channels.get(0).getShownEvent();

		for (Channel c : channels)
			if (c.getShownEvent() == evID)
				c.goToMark(m);
	}

}
