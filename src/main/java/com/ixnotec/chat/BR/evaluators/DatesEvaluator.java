/*
 * Produces the Date operands that date comparisons use. The AbstractCondition overload receives
 * the tagged node and reads its first child. The Object overload receives one group, a list whose
 * first element is the operand, with the tag passed as baseType. A date can come from four
 * sources: epoch milliseconds produced by another evaluator, a named constant in
 * yyyy-MM-dd'T'HH:mm:ss form, the current time shifted by a duration string, or the first-visit or
 * last-visit timestamp in ProfileManager. Any value that is missing or fails to parse gives null,
 * which makes the comparison false.
 */
package com.ixnotec.chat.BR.evaluators;

import com.ixnotec.chat.BR.BREngine;
import com.ixnotec.chat.BR.BRPojo.AbstractCondition;
import com.ixnotec.profile.ProfileManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatesEvaluator implements Evaluator<Date> {

    private static Set<String> supportedTags = new HashSet<String>();
    /**
     * Matches an ISO 8601 style duration such as "P1DT2H", ignoring case. getMSFromDuration reads
     * group 2 (years), 3 (months), 4 (days), 6 (hours), 7 (minutes) and 8 (whole seconds).
     */
    private static final Pattern PATTERN = Pattern.compile("([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)D)?(T(?:([-+]?[0-9]+)H)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)(?:[.,]([0-9]{0,9}))?S)?)?", Pattern.CASE_INSENSITIVE);
    
    static {
    	supportedTags.add("as-date");
    	supportedTags.add("date-constant-ref");
    	supportedTags.add("now");
    	supportedTags.add("first-visit");
    	supportedTags.add("last-visit");
    }
	
	
	public Date evaluate (Object obj, String baseType, HashMap<String, Object> eventData) {
		Date date = null;
		AbstractCondition ac = (AbstractCondition) ((ArrayList<AbstractCondition>) obj).get(0);
		if (baseType.equals("as-date")) {
			date = getDate(ac, eventData);
		} else if (baseType.equals("date-constant-ref")) {
			String val = getDateConstant(ac.getValue());
			if (val != null) {
				try {
					// The constant must match this pattern exactly, and it is read in the default
					// time zone. A ParseException leaves the date null.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
					date = formatter.parse(val);
				} catch (ParseException e) {
				}
			}
		} else if (baseType.equals("now")) {
			String constant = "";
			// An "offset" item holds the duration string itself, and a "duration-constant-ref"
			// item names a constant that holds it. For any other type the string stays "", which
			// does not match PATTERN, so the offset is 0 and the result is the current time.
			if (ac.getType().equals("offset")) {
				constant = ac.getValue();
			} else if (ac.getType().equals("duration-constant-ref")) {
				constant = getDateConstant(((AbstractCondition) ac.getConditions().get(0)).getValue());
				if (constant == null) {
					return null;
				}
			}
			return getDateFromDuration(getMSFromDuration(constant));
		} else if (baseType.equals("first-visit")) {
			Object dMs = ProfileManager.getInstance().getProfileField("genInfo.firstVisitDate");
			if (dMs != null) {
				// The profile field must hold a Long of epoch milliseconds. Any other boxed type
				// fails the cast with ClassCastException.
				date = getDateFromMS((long) dMs);
			}
		} else if (baseType.equals("last-visit")) {
			Object dMs = ProfileManager.getInstance().getProfileField("genInfo.lastVisitDate");
			if (dMs != null) {
				date = getDateFromMS((long) dMs);
			}
		}
	    return date;
	}

	
	public Date evaluate (AbstractCondition ac, String baseType, HashMap<String, Object> eventData) {
		String type = ac.getType();
		Date date = null;
		if (type.equals("as-date")) {
			AbstractCondition item = (AbstractCondition) ac.getConditions().get(0);
			date = getDate(item, eventData);
		} else if (type.equals("date-constant-ref")) {
			String val = getDateConstant(((AbstractCondition) ac.getConditions().get(0)).getValue());
			if (val != null) {
				try {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
					date = formatter.parse(val);
				} catch (ParseException e) {
				}
			}
		} else if (type.equals("now")) {
			AbstractCondition item = (AbstractCondition) ac.getConditions().get(0);
			String constant = "";
			if (item.getType().equals("offset")) {
				constant = item.getValue();
			} else if (item.getType().equals("duration-constant-ref")) {
				constant = getDateConstant(((AbstractCondition) item.getConditions().get(0)).getValue());
				if (constant == null) {
					return null;
				}
			}
			return getDateFromDuration(getMSFromDuration(constant));
		} else if (type.equals("first-visit")) {
			Object dMs = ProfileManager.getInstance().getProfileField("genInfo.firstVisitDate");
			if (dMs == null) {
				return null;
			}
			return getDateFromMS((long) dMs);
		} else if (type.equals("last-visit")) {
			Object dMs = ProfileManager.getInstance().getProfileField("genInfo.lastVisitDate");
			if (dMs == null) {
				return null;
			}
			return getDateFromMS((long) dMs);
		}
		return date;
	}
	

	/**
	 * Accepts either a Number or a numeric String as epoch milliseconds. Example: "5000" gives
	 * five seconds after the epoch. Non-numeric text is caught as NumberFormatException and yields
	 * null.
	 */
	private Date getDate(AbstractCondition item, HashMap<String, Object> eventData) {
		Evaluator<String> evaluator;
		Date date = null;
		evaluator = (Evaluator<String>) EvaluatorFactory.getEvaluator(item.getType());
		Object date1 = evaluator.evaluate(item, "", eventData);
		if (date1 != null) {
			Calendar cal = Calendar.getInstance();
			try {
				cal.setTimeInMillis(date1 instanceof Number ? ((Number) date1).longValue() : Long.valueOf((String) date1));
				date = cal.getTime();
			} catch (NumberFormatException nfe) {
			}
		}
		return date;
	}
	
	private String getDateConstant(String name) {
		return BREngine.getInstance().getConstant(name);
	}
	
	private Date getDateFromDuration(long ms) {
		Calendar calendar = Calendar.getInstance();
		// Adds the offset to the current time, so a negative duration such as "P-1D" gives a past
		// date.
		calendar.setTimeInMillis(System.currentTimeMillis() + ms);
		return calendar.getTime();
	}
	
	private Date getDateFromMS(long ms) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		return calendar.getTime();
	}
	
	public Set<String> getSupportedTags() {
		return supportedTags;
	}
	
	/**
	 * Example: "P1M2D" gives months 1, days 2 + 30.4167 = 32.4167, hours 778.0008 and minutes
	 * 46680.048. The minutes are truncated to 46680 before the multiplication, giving 2800800
	 * seconds and 2800800000 ms. A string that does not match gives 0.
	 */
	private long getMSFromDuration(String durationValue) {
		long ms = 0;
		final Matcher matcher = PATTERN.matcher(durationValue);
		if (matcher.matches()) {
			String yearMatch = matcher.group(2);
			String monthMatch = matcher.group(3);
			String dayMatch = matcher.group(4);
			String hourMatch = matcher.group(6);
			String minuteMatch = matcher.group(7);
			String secondMatch = matcher.group(8);

			long seconds = 0;
			long months = parseNumber(yearMatch, 12) + parseNumber(monthMatch, 1);

			// A month is approximated as 30.4167 days.
			double days = parseNumber(dayMatch, 1) + months * 30.4167;

			double hours = days * 24.0 + parseNumber(hourMatch, 1);

			double minutes = hours * 60.0 + parseNumber(minuteMatch, 1);
			seconds = seconds
					+ (long) minutes * 60L
					+ parseNumber(secondMatch, 1);

			ms = (long) (seconds * 1000L);
		}
		return ms;
	}

	/**
	 * A null or unparseable string gives 0. The multiplier 12 turns years into months.
	 */
	private static long parseNumber(String parsed, int multiplier)  {
		long val = 0;
		if (parsed != null) {
			try {
				val = Long.parseLong(parsed);
				return val * multiplier;
			} catch (NumberFormatException | ArithmeticException e) {
			}
		}
		return val;
	}

}
