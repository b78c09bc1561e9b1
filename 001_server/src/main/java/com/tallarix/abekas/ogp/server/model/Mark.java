/*
 * Holds a mark: a program and preview angle pair, a timecode string, and a label together with its
 * numeric value.
 */
package com.tallarix.abekas.ogp.server.model;

/**
 * Class for marks on the Abekas Cube server.
 */
public class Mark {
	private int[] angles;
	private String timecode;
	private int labelValue;
	private String label;

	/**
	 * Copies the first two entries, so angleValues needs at least two, and later changes to it
	 * don't reach the mark.
	 */
	public Mark(int[] angleValues, String tc, String label) {
		angles = new int[2];
		angles[0] = angleValues[0];
		angles[1] = angleValues[1];
		this.timecode = tc;
		this.label = label;
	}

	/**
	 * Turns labelVal into base-26 letters with A as 0, most significant letter first. Example: 27
	 * gives remainders 1 and 1, so "BB"; 26 gives "BA"; 0 gives "A"; a negative value skips the
	 * loop and leaves the label empty.
	 */
	public Mark(int[] angleValues, String tc, int labelVal) {
		this(angleValues,tc,"");
		labelValue = labelVal;

		String id = "";

		int val = labelVal;

		if (val == 0) id = "A";

		while (val > 0) {
			int remainder = val % 26;

			id += (char)(remainder + 65);

			val = (val-remainder)/26;
		}

		label += new StringBuilder(id).reverse().toString();
	}

	/**
	 * Returns the internal array, so writes to it change the mark.
	 */
	public int[] getAngles() {
        return angles;
    }

    public void setAngles(int[] a) {
        // Arrays shorter than two are ignored, and longer ones contribute only their first two
        // entries.
        if (a.length < 2) return;
        angles = new int[2];
        angles[0] = a[0];
        angles[1] = a[1];
    }
    
    public void setProgramAngle(int a) {
    	angles[0] = a;
    }
    
    public void setPreviewAngle(int a) {
    	angles[1] = a;
    }

    public String getTimecode() {
        return timecode;
    }

    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public int getLabelValue() {
    	return labelValue;
    }

}
