// Stand-in for the DashBoard OGLML library: formats and parses timer values (milliseconds) as
// timecodes over a pattern of HH, mm, ss and ff fields, with a frame duration in milliseconds.
package com.tallarix.common.oglml.timers;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimerValueFormat extends Format {

	private static final long serialVersionUID = 1L;

	/** Frame rates by their frame duration in milliseconds. */
	public enum FrameRate {
		f24(1000d / 24), f30(1000d / 30), f50(1000d / 50), f59_94(1000d / 59.94), f60(1000d / 60);

		private final double duration;

		FrameRate(double duration) {
			this.duration = duration;
		}

		public double getDuration() {
			return duration;
		}
	}

	private static final Pattern FIELD = Pattern.compile("HH|mm|ss|ff");

	private String pattern;
	private double frameDuration = FrameRate.f30.getDuration();

	public TimerValueFormat(String pattern) {
		setPattern(pattern);
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setFrameRate(double frameDuration) {
		this.frameDuration = frameDuration;
	}

	public void setFrameRate(FrameRate rate) {
		this.frameDuration = rate.getDuration();
	}

	/** The frame duration in milliseconds. */
	public double getFrameRate() {
		return frameDuration;
	}

	public long millisecondsToFrames(long milliseconds) {
		return Math.round(milliseconds / frameDuration);
	}

	public long framesToMilliseconds(long frames) {
		return Math.round(frames * frameDuration);
	}

	private int framesPerSecond() {
		return (int) Math.round(1000d / frameDuration);
	}

	private List<String> fields() {
		List<String> fields = new ArrayList<>();
		Matcher m = FIELD.matcher(pattern);
		while (m.find()) {
			fields.add(m.group());
		}
		return fields;
	}

	/** Formats milliseconds; the first field of the pattern is not wrapped. */
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		long frames = millisecondsToFrames(((Number) obj).longValue());
		List<String> fields = fields();
		int fps = framesPerSecond();
		long[] totals = { frames / (fps * 3600L), frames / (fps * 60L), frames / fps, frames };
		long[] wraps = { Long.MAX_VALUE, 60, 60, fps };
		Matcher m = FIELD.matcher(pattern);
		int last = 0;
		while (m.find()) {
			toAppendTo.append(pattern, last, m.start());
			int i = "HHmmssff".indexOf(m.group()) / 2;
			long value = m.group().equals(fields.get(0)) ? totals[i] : totals[i] % wraps[i];
			toAppendTo.append(String.format("%02d", value));
			last = m.end();
		}
		return toAppendTo.append(pattern.substring(last));
	}

	/** The milliseconds of a timecode that fits the pattern. */
	@Override
	public Long parseObject(String source) throws ParseException {
		ParsePosition pos = new ParsePosition(0);
		Long result = parseObject(source, pos);
		if (result == null || pos.getIndex() != source.length()) {
			throw new ParseException("\"" + source + "\" does not fit " + pattern, pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
		}
		return result;
	}

	@Override
	public Long parseObject(String source, ParsePosition pos) {
		StringBuilder regex = new StringBuilder();
		Matcher m = FIELD.matcher(pattern);
		int last = 0;
		while (m.find()) {
			regex.append(Pattern.quote(pattern.substring(last, m.start()))).append("(\\d+)");
			last = m.end();
		}
		regex.append(Pattern.quote(pattern.substring(last)));
		Matcher text = Pattern.compile(regex.toString()).matcher(source);
		text.region(pos.getIndex(), source.length());
		if (!text.lookingAt()) {
			pos.setErrorIndex(pos.getIndex());
			return null;
		}
		long[] units = { 3600L * framesPerSecond(), 60L * framesPerSecond(), framesPerSecond(), 1 };
		long frames = 0;
		List<String> fields = fields();
		for (int i = 0; i < fields.size(); i++) {
			frames += Long.parseLong(text.group(i + 1)) * units["HHmmssff".indexOf(fields.get(i)) / 2];
		}
		pos.setIndex(text.end());
		return framesToMilliseconds(frames);
	}
}
