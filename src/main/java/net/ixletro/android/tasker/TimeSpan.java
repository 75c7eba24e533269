/*
 * Models a daily time window whose start and end are each either a fixed hour and minute or the
 * name of a global variable holding a time. The window can repeat every N hours or minutes inside
 * it. An hour of -1 marks a missing edge, and a start later than the end makes the window run
 * overnight, which is handled by shifting one edge by 24 hours. matchesNow sets the inherited
 * matched flag for the current minute and reports whether it changed, and nextAlarmTime computes
 * when to check again. The static setAlarm and cancelAllAlarms schedule and clear AlarmManager
 * alarms under a shared lock, and buildParams and the ElementData constructor convert the span to
 * and from stored keys.
 */
package net.ixletro.android.tasker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class TimeSpan extends ProfileContext implements ElementContract
{
	/**
	 * An hour of -1 means that edge is unset. setFromVar and setToVar put -1 into both fields of
	 * their edge, so a variable edge and a fixed edge exclude each other.
	 */
	private int fromHour, fromMinute, toHour, toMinute;
	private int repeatMode = 0; // 0 for none, 1 for hours, 2 for minutes
	/**
	 * Period length in the unit chosen by repeatMode. It must be positive whenever repeatMode is
	 * nonzero: zero would divide by zero in matchesNow and would never advance the stepping loop
	 * in nextAlarmTime.
	 */
	private int repeatValue = 0;
    /**
     * Name of a global variable whose value supplies the start time. When it is non-null it takes
     * precedence over fromHour and fromMinute; toVar works the same way for the end.
     */
    private String fromVar = null;
    private String toVar = null;

    /**
     * Indices passed to ResourceArrays.getStrings by getHelpStrings.
     */
    private static int[] helpStringIds = { 821, 1993, 150 };

    public static String getTypeName() { return "Time"; }
    public static int getLevel() { return 1; }

    @Override
    protected final Visibility getVisibility()
    {
        return Visibility.Private;
    }
    
	/**
	 * Sets both edges to the current hour and minute. A fresh span therefore starts with equal
	 * from and to, which isAllDay treats as all day while the span does not repeat.
	 */
	private void init()
	{
		Calendar cal = TimeUtils.now();
		fromHour = cal.get(Calendar.HOUR_OF_DAY);
        fromMinute = cal.get(Calendar.MINUTE);
		toHour = fromHour;
		toMinute = fromMinute;
	}
	
	TimeSpan()
	{
		super(getLevel());
		init();
	}

    /**
     * Restores a span from the keys buildParams writes. A fromvar or tovar string replaces the
     * fh/fm or th/tm pair for that edge. rep defaults to 0 when absent, which matters because
     * buildParams omits rep and repval for spans that do not repeat.
     */
    public TimeSpan(ElementData ec)
    {
        super(getLevel());

        ec.checkType(getTypeName());

        if (ec.hasKey("fromvar"))
            fromVar = ec.getString("fromvar");
        else
        {
            fromHour = ec.getInt("fh");
            fromMinute = ec.getInt("fm");
        }

        if (ec.hasKey("tovar"))
            toVar = ec.getString("tovar");
        else
        {
            toHour = ec.getInt("th");
            toMinute = ec.getInt("tm");
        }

        repeatMode = ec.getInt("rep", 0);
        repeatValue = ec.getInt("repval");

        super.loadBase(ec);
    }

    private static final String TAG = "TaskerContext";

    /**
     * Returns the next time at which the span's match state may change, with seconds zeroed. A
     * null span or an unresolvable variable edge gives next midnight. Before the window it targets
     * the window start today, and after the window it targets the start tomorrow. Inside a plain
     * window it targets one minute past the end, and inside a repeating window the next repeat
     * point. Example: 09:00 to 17:00 every 2 hours, now 10:30 (630): cur steps 540, 660, so the
     * target is 11:00.
     */
    public static Calendar nextAlarmTime(Context ctx, Calendar currentTime, TimeSpan timeSpan, int offsetSeconds, int offsetMinutes)
    {
        // find next match time

        int target_hour = 0;
        int target_min = 0;
        // nextDay moves the result to the next day; addMinute adds one minute so a minute that is
        // matching now is rechecked once it ends.
        boolean nextDay = false;
        boolean addMinute = false;

        int cur_h = currentTime.get(Calendar.HOUR_OF_DAY);
        int cur_m = currentTime.get(Calendar.MINUTE);

        if (timeSpan == null)
        {
            target_hour = 0;
            target_min = 0;
            nextDay = true;
        }
        else
        {
            int fh[] = timeSpan.getFromHourMinute(ctx);
            int th[] = timeSpan.getToHourMinute(ctx);

            int now_tot = TimeUtils.toMinutes(cur_h, cur_m) ;

            if ((fh == null) || (th == null))
            {
                Logger.log(TAG, "getNextCalTime: invalid value(s)");
                target_hour = 0; 
                target_min = 0;
                nextDay = true;
            }
            else
            {
                // lh:lm and uh:um are the lower and upper edges. Their hours may go below 0 or
                // above 23 so that an overnight window becomes one continuous range around the
                // current day.
                int uh, um, lh, lm;

                // Example for 22:00 to 06:00. At 03:00 (180 ≤ 360) the start becomes -2:00, which
                // is -120 minutes, so 03:00 lies inside -120..360. At 23:00 the end becomes 30:00
                // (1800), so 23:00 (1380) lies inside 1320..1800.
                if (timeSpan.isOvernight(ctx))
                {
                    // use the current time to decide which range edge to use

                    if (now_tot <= timeSpan.getToMinutes(ctx))
                    {
                        // before end of range, can use current day's start time

                        lh = fh[0] - 24;
                        lm = fh[1];
                        uh = th[0];
                        um = th[1];
                    }
                    else
                    {
                        lh = fh[0];
                        lm = fh[1];
                        uh = th[0] + 24;
                        um = th[1];
                    }
                }
                else
                {
                    // A missing edge opens the window to 00:00 or to 23:59 of the day.
                    lh = timeSpan.hasFromTime() ? fh[0] : 0;
                    lm = timeSpan.hasFromTime() ? fh[1] : 0;
                    uh = timeSpan.hasToTime() ? th[0] : 23;
                    um = timeSpan.hasToTime() ? th[1] : 59;
                }

                if (TimeUtils.toMinutes(cur_h, cur_m) < TimeUtils.toMinutes(lh, lm))
                {
                    nextDay = false;
                    addMinute = false;
                    target_hour = lh;
                    target_min = lm;
                }
                else if (TimeUtils.toMinutes(cur_h, cur_m) > TimeUtils.toMinutes(uh, um))
                {
                    // past the range: range start on the next day
                    nextDay = true;
                    target_hour = lh;
                    target_min = lm;
                }
                else if (timeSpan.isRepeating())
                {
                    // Steps from the window start in period-sized jumps until reaching or passing
                    // now. Landing exactly on now sets addMinute, so the alarm falls after the
                    // matching minute rather than on it.
                    int cur = TimeUtils.toMinutes(lh, lm);
                    int periodMinutes;
                    if (timeSpan.repeatMode == 1)
                        periodMinutes = 60 * timeSpan.repeatValue;
                    else
                        periodMinutes = timeSpan.repeatValue;

                    while (cur < now_tot)
                        cur += periodMinutes;

                    int upper_mins = TimeUtils.toMinutes(uh, um);
                    // The next step lies beyond the window end, so the next repeat is the window
                    // start tomorrow.
                    if (cur > upper_mins)
                    {
                        nextDay = true;
                        target_hour = lh;
                        target_min = lm;
                    }
                    else
                    {
                        target_hour = cur / 60;
                        target_min = cur % 60;
                        addMinute = (cur == now_tot);
                    }
                }
                else
                {
                    // Inside a plain window the state changes once the end minute is over, so the
                    // alarm is the end plus one minute.
                    nextDay = false;
                    addMinute = true;
                    target_hour = uh;
                    target_min = um;
                }
            }
        }

        // The date comes from the current clock, not from currentTime. Only hour, minute, second
        // and millisecond are replaced before the day and minute offsets are added.
        Calendar target = TimeUtils.now();
        target.set(Calendar.HOUR_OF_DAY, target_hour);
        target.set(Calendar.MINUTE, target_min);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        if (nextDay) target.add(Calendar.DAY_OF_MONTH, 1);
        if (addMinute) target.add(Calendar.MINUTE, 1);

        return target;
    }

    /**
     * Repeatedly asks the platform for the next alarm-clock alarm and cancels its show intent
     * until none remain. An intent that comes back after being cancelled is counted, and after 5
     * such repeats the loop stops so it cannot spin forever. It runs under LOCK, like the
     * alarm-clock path in setAlarm. It does nothing where alarm clocks are not available.
     */
    public static void cancelAllAlarms(AlarmManager alarmMan)
    {
        if (AlarmManagerReflector.canSetAlarmClock())
        {
            // cancel any alarm clock alarms
            synchronized (LOCK)
            {
                final Set<PendingIntent> piSeen = new HashSet<>();
                int repeatCount = 0;
                while (true)
                {
                    Object info = AlarmManagerReflector.getNextAlarmClock(alarmMan);
                    if (info == null)
                        break;
                    else
                    {
                        final PendingIntent pi = AlarmClockInfoReflector.getShowIntent(info);
                        final long triggerTime = AlarmClockInfoReflector.getTriggerTime(info);

                        if (!piSeen.contains(pi))
                        {
                            Logger.log(TAG, "AC cancel all: cancel: " + TimeUtils.formatDateTime(triggerTime, true));
                            alarmMan.cancel(pi);
                            piSeen.add(pi);
                        }
                        else
                        {
                            repeatCount++;
                            Logger.log(TAG, "AC cancelAll: " + TimeUtils.formatDateTime(triggerTime, true) + ": already seen");
                            if (repeatCount == 5)
                            {
                                // bail if problem with endless loop
                                Logger.log(TAG, "AC seen 5 repeats, bail");
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by cancelAllAlarms and the alarm-clock branch of setAlarm, so setting and cancelling
     * alarm clocks never interleave.
     */
    private static final Object LOCK = new Object();

    /**
     * Uses the strongest scheduling the platform offers: alarm clock if wanted and available, then
     * exact while idle, then exact, then plain set, always as an RTC_WAKEUP alarm; the type
     * argument is not read.
     */
    public static void setAlarm(final AlarmManager alarmMan,
                                final int type,
                                final long time,
                                final PendingIntent alertTell,
                                boolean wantClockAlarm,
                                final String scheduler)
    {
        if (wantClockAlarm && AlarmManagerReflector.canSetAlarmClock())
        {
            synchronized (LOCK)
            {
                Logger.log(TAG, "AC setAlarmWrapper/AC: " + scheduler + ": " + TimeUtils.formatDateTime(time, true) + " want: " + wantClockAlarm);
                AlarmManagerReflector.setAlarmClock(alarmMan, time, alertTell);
            }
        }
        else if (AlarmManagerReflector.canSetExactAndAllowWhileIdle())
        {
            Logger.log(TAG, "AC setAlarmWrapper/SEI: " + scheduler + ": " + TimeUtils.formatDateTime(time, true) + " want: " + wantClockAlarm);
            AlarmManagerReflector.setExactAndAllowWhileIdle(alarmMan, AlarmManager.RTC_WAKEUP, time, alertTell);
        }
        else if (AlarmManagerReflector.canSetExact())
        {
            Logger.log(TAG, "AC setAlarmWrapper/SE: " + scheduler + ": " + TimeUtils.formatDateTime(time, true) + " want: " + wantClockAlarm);
            AlarmManagerReflector.setExact(alarmMan, AlarmManager.RTC_WAKEUP, time, alertTell);
        }
        else
        {
            Logger.log(TAG, "AC setAlarmWrapper/N: " + scheduler + ": " + TimeUtils.formatDateTime(time, true) + " want: " + wantClockAlarm);
            alarmMan.set(AlarmManager.RTC_WAKEUP, time, alertTell);
        }
    }

    /**
     * True only where alarm clocks are available, and then either when isClockAlarmAlways holds,
     * or when isClockAlarmWhenOff holds and closeToTriggerTime is false.
     */
    public static boolean canUseExactAlarms(Context context, boolean closeToTriggerTime)
    {
        return AlarmManagerReflector.canSetAlarmClock() &&
                (Settings.isClockAlarmAlways(context) ||
                (Settings.isClockAlarmWhenOff(context) && !closeToTriggerTime));
    }

    /**
     * Reads a global variable and parses it into {hour, minute}, or returns null when the value is
     * empty or malformed. It accepts H.M or H:M with the hour in 0–23 and the minute in 0–59. A
     * 10- or 11-digit all-digit value is taken as epoch seconds and first formatted with
     * TimeUtils.formatTime. Example: "7.05" gives {7, 5}, while "25:00" and "7:05:00" give null.
     */
    private static int[] varToHourMinute(Context ctx, String varName)
    {
        int hm[] = null;

        String val = VariableResolver.getGlobalValue(ctx, varName);
        if (TextUtils.isEmpty(val))
            Logger.log(TAG, "vhm: " + varName + ": no value");
        else
        {
            if (TextUtils.isDigitsOnly(val) && (val.length() >= 10) && (val.length() <= 11))
            {
                // value probably time in seconds
                Long l = StringUtils.parseLong(val);
                if (l == null)
                    Logger.warn(TAG, "varToHourMinute: bad epoch seconds value: " + val);
                else
                    val = TimeUtils.formatTime(l * 1000);
            }

            String vhm[] = null;
            if (val.indexOf('.') >= 0)
                vhm = val.split("\\.");
            else if (val.indexOf(':') >= 0)
                vhm = val.split("\\:");

            if ((vhm == null) || (vhm.length != 2))
                ;
            else
            {
                Integer vh = StringUtils.toInteger(vhm[0]);
                Integer vm = StringUtils.toInteger(vhm[1]);
                if ((vh == null) ||
                    (vm == null) ||
                    (vh < 0) || (vh > 23) ||
                    (vm < 0) || (vm > 59))
                    ;
                else
                {
                    hm = new int[2];
                    hm[0] = vh;
                    hm[1] = vm;
                }
            }

            if (hm == null)
                Logger.log(TAG, "varValid: " + varName + ": bad format");
        }

        return hm;        
    }

    public final String getFromVar() { return fromVar; }
    public final String getToVar() { return toVar; }
    /**
     * Unsets the end edge: the -1 hour together with a null toVar makes hasToTime false. clearFrom
     * does the same for the start.
     */
    public final void clearTo()
    {
        setToTime(-1, -1);
        setToVar(null);
    }
    public final void clearFrom()
    {
        setFromTime(-1, -1);
        setFromVar(null);
    }
    /**
     * Copies through a round trip of buildParams and the ElementData constructor. Only the state
     * those two carry, plus what saveBase and loadBase carry, reaches the copy.
     */
    public final TimeSpan copy() { return new TimeSpan(buildParams(0)); }
    public static String[] getHelpStrings(Resources r)
    {
        return ResourceArrays.getStrings(r, helpStringIds); 
    }
    /**
     * Resolves an edge to {hour, minute}, using the variable's current value when one is named and
     * the stored fields otherwise. The result is null only when a variable cannot be parsed.
     */
    private int[] getFromHourMinute(Context ctx) { return hasFromVar() ? varToHourMinute(ctx, fromVar) : new int[] { fromHour, fromMinute }; }
    private int[] getToHourMinute(Context ctx) { return hasToVar() ? varToHourMinute(ctx, toVar) : new int[] { toHour, toMinute }; }
    /**
     * Overnight means both edges exist and the start is later than the end, for example 22:00 to
     * 06:00 (1320 > 360).
     */
    private boolean isOvernight(Context ctx) { return (hasFromTime() && hasToTime() && (getFromMinutes(ctx) > getToMinutes(ctx))); }
	
	/**
	 * Joins up to three phrases with spaces: a start phrase (a label plus the variable name or
	 * formatted time), a repeat phrase (a label, repeatValue and an hour or minute abbreviation)
	 * and an end phrase (a label plus the variable or time). The end label stays capitalized only
	 * when it opens the text. When both edges are the same fixed time, only the bare start time is
	 * returned.
	 */
	@Override
	public final String getDescription(Context ctx)
	{
		Resources r = ctx.getResources();
		String when_time = null;
		String to_time = null;
		String repeat = null;

		if (hasFromTime())
		{
			if (hasFromVar())
				when_time = fromVar;
			else 
				when_time = TimeUtils.formatTime(ctx, fromHour, fromMinute);
		}

		if (repeatMode != 0)
		{
			repeat = 
					( 
				        (fromHour == -1)
						? ResourceArrays.getString(r, 1775)
						: ResourceArrays.getString(r, 1775).toLowerCase()
				    )
					+ " " + repeatValue;
			if (repeatMode == 1)
				repeat += r.getString(R.string.abbr_hour);
			else
				repeat += r.getString(R.string.abbr_minute);
		}

		if (hasToTime())
		{
			String beforeto = 
				((repeat == null) && (when_time == null))
				? ResourceArrays.getString(r, 1358) + " " 
				: ResourceArrays.getString(r, 1358).toLowerCase() + " ";
			
			if (hasToVar())
				to_time = beforeto + toVar;
			else 
				to_time = beforeto + TimeUtils.formatTime(ctx, toHour, toMinute);
		}
		
		String desc = "";
		if (when_time != null)
			desc += ResourceArrays.getString(r, 345) + " " + when_time;
		if (repeat != null)
		{
			if (desc != null)
				desc += " ";
			desc += repeat;
		}
		if (to_time != null)
		{
			// same fixed from and to time: only the from time is shown
			if ((when_time == null) || (fromVar != null) || (toVar != null) || (fromHour != toHour) || (fromMinute != toMinute))
				desc = (desc + " " + to_time).trim();
			else
				desc = when_time.trim();
		}

		return desc ;
	}

	/**
	 * Setting a fixed time drops any variable for that edge, and hour -1 unsets the edge.
	 */
	public final void setFromTime(int hour, int minute) 
	{
		fromHour = hour; fromMinute = minute; fromVar = null;
	}
	
    /**
     * A null var leaves the edge unset, because the hour is also set to -1.
     */
    public final void setFromVar(String var) 
    {
        this.fromVar = var;
        fromHour = fromMinute = -1;
    }
    
    /**
     * Adds to varSet the names referenced by each edge that holds a variable.
     */
    public final void collectVariables(Set varSet, boolean recursive, boolean includeLocals)
    {
        if (hasFromVar())
            VariableResolver.collectNames(fromVar, recursive, varSet, false, includeLocals);
        if (hasToVar())
            VariableResolver.collectNames(toVar, recursive, varSet, false, includeLocals);
    }

    // return the number of minutes since midnight of the from value to this timespan.
	// make sure to check the timespan hasFromTime first and vet the results
	public final int getFromMinutes(Context ctx)
	{
		// Returns 0 both when the edge is unset and when its variable cannot be parsed, which
		// cannot be told apart from midnight. This is why callers check hasFromTime first.
		int from_minutes = 0;
		if (hasFromTime())
		{
			int fh[] = getFromHourMinute(ctx);
			if (fh == null)
				Logger.log(TAG, "getFromAllMinutes: invalid value");
			else
				from_minutes = TimeUtils.toMinutes(fh[0], fh[1]);
		}
		else
			Logger.log(TAG, "getFromAllMinutes: no from time, name " + getName() + " hr: " + fromHour + " mn:" + fromMinute + " var: " + fromVar);
	
		return from_minutes;
	}
	
	public final void setToTime(int hour, int minute) 
	{ 
		toHour = hour; toMinute = minute; toVar = null; 
	}
	
    public final void setToVar(String var) 
    { 
        this.toVar = var; 
        toHour = toMinute = -1; 
    }
	
	public final int getFromHour() { return fromHour; }
	public final int getFromMinute() { return fromMinute; }

    // return the number of minutes since midnight of the to value according to this timespan.
    // make sure to check the timespan hasToTime first and vet the results
    public final int getToMinutes(Context ctx)
	{
		// Defaults to 23:59 (1439), the end of the day, when the edge is unset or its variable
		// cannot be parsed.
		int endMinutes = 23 * 60 + 59;
		
		if (hasToTime())
		{
			int th[] = getToHourMinute(ctx);
			if (th == null)
				Logger.log(TAG, "getToAllMinutes: invalid value");
			else
				endMinutes = TimeUtils.toMinutes(th[0], th[1]);
		}
		else
			Logger.log(TAG, "getToAllMinutes: no to time specified");

		return endMinutes;
	}
	
	public final int getToHour() { return toHour; }
	public final int getToMinute() { return toMinute; }
	
	public final void setRepeat(int mode, int value) 
	{
		repeatMode = mode;
		repeatValue = value;
	}
	
	// does this timespan have a variable reference which matches forVarName
    public final boolean referencesVariable(String forVarName)
    {
        return 
                (hasFromVar() && VariableResolver.references(fromVar, forVarName, true)) ||
                (hasToVar() && VariableResolver.references(toVar, forVarName, true));
    }

	/**
	 * All day means a span that does not repeat and whose two edges resolve to the same hour and
	 * minute. It is false when either edge is missing or cannot be resolved.
	 */
	public final boolean isAllDay(Context ctx) 
	{
        if (isRepeating())
            return false;
        else
        {
            if (hasFromTime() && hasToTime())
            {
                boolean ad = false;

                int fh[] = getFromHourMinute(ctx);
                int th[] = getToHourMinute(ctx);

                if ((fh != null) && (th != null))
                    ad = ((fh[0] == th[0]) && (fh[1] == th[1]));

                return ad;
            }

            return false;
        }
	}
	
	// does this timespan include the current time? (sets matched to aid checking for changes)
	public final boolean matchesNow(Context ctx)
	{
		final String fname = "checkMatch: ";
		
		boolean changed = false;
		final Calendar now = TimeUtils.now();

        // The previous flag is kept so that the return value reports a transition. matched is
        // reset first, so every path that does not set it true ends unmatched, and changed is set
        // exactly when matched differs from prevMatch.
        final boolean prevMatch = this.matched;
		matched = false;

        final int fh[] = getFromHourMinute(ctx);
        final int th[] = getToHourMinute(ctx);

		// An unresolvable variable edge leaves the span unmatched, and changed still reports a
		// drop from an earlier match.
		if (fh == null)
		{
			Logger.log(TAG, "skip match check, invalid From value in: " + fromVar);
			if (matched != prevMatch)
				changed = true;
		}
		else if (th == null)
		{
			Logger.log(TAG, fname + "invalid To value in: " + toVar);
			if (matched != prevMatch)
				changed = true;
		}
		else
		{
			int curh = now.get(Calendar.HOUR_OF_DAY);
			int curm = now.get(Calendar.MINUTE);
			int now_tot = TimeUtils.toMinutes(curh, curm);

			int uh, um, lh, lm;

			// Uses the same overnight shift as nextAlarmTime, so now falls inside one continuous
			// range of minutes.
			if (isOvernight(ctx))
			{
				// use the current time to decide which range edge to use
				
				if (now_tot <= getToMinutes(ctx))
				{
					// before end of range, can use current day's start time
				
					lh = fh[0] - 24;
					lm = fh[1];
					uh = th[0];
					um = th[1];
				}
				else
				{
					lh = fh[0];
					lm = fh[1];
					uh = th[0] + 24;
					um = th[1];
				}
			}
			else
			{
				lh = fh[0];
				lm = fh[1];
				uh = th[0];
				um = th[1];
			}
			
			// An unset edge leaves that side of the range unchecked. The from edge is tested by
			// hasFromTime, since the overnight shift makes a 23:xx start hour -1 too.
			if (hasFromTime()
					&& (now_tot < TimeUtils.toMinutes(lh, lm)))
			{
				// early for range start
				if (matched != prevMatch)
					changed = true;
			}
			else if ((uh != -1)
					&& (now_tot > TimeUtils.toMinutes(uh, um)))
			{ 
				// late for range
				if (matched != prevMatch)
					changed = true;
			}
			else if (repeatMode == 1)
			{
				// An hourly repeat matches in the start minute of every repeatValue-th hour,
				// counted from the start hour, or from 00:00 without a start. Example: start 08:15
				// every 3 hours matches 08:15, 11:15 and 14:15, since at 11:15 (11 - 8) % 3 == 0.
				int startHour = hasFromTime() ? lh : 0;
				int matchMin = hasFromTime() ? lm : 0;

                Logger.log(TAG, "hourly repeat now " + curh + "." + curm + " start " + startHour + "." + lm + " end " + uh + "." + um + " repeatVal " + repeatValue + " matchMin " + matchMin);

				if ((curm == matchMin)
						&& ((curh - startHour) % repeatValue == 0))
				{
					matched = true;
					if (matched != prevMatch)
						changed = true;
				}
				else
				{
					if (matched != prevMatch)
						changed = true;
				}
			}
			else if (repeatMode == 2)
			{
				// A minute repeat matches when the minutes since the start, or since midnight, are
				// a multiple of repeatValue. Example: start 09:00 every 20 minutes matches at
				// 09:40 (40 % 20 == 0) but not at 09:50 (remainder 10).
				int startMins = hasFromTime() ? TimeUtils.toMinutes(lh, lm) : 0;
				int minsThrough = now_tot - startMins;

				if ((minsThrough % repeatValue) == 0)
				{
					matched = true;
					if (matched != prevMatch)
						changed = true;
				}
				else
				{
					if (matched != prevMatch)
						changed = true;
				}
			}
			else
			{
				// Inside a window that does not repeat, every minute matches.
				matched = true;
				if (matched != prevMatch)
					changed = true;
			}
		}
	
        return changed;
	}
	
	public final boolean isRepeating() { return repeatMode != 0; }

	public final int getRepeatMode() { return repeatMode; }
	public final int getRepeatValue() { return repeatValue; }
	
	public final boolean hasFromVar() { return fromVar != null; }
	public final boolean hasFromTime() { return hasFromVar() || (fromHour != -1); }
	public final boolean hasToVar() { return toVar != null; }
	public final boolean hasToTime() { return hasToVar() || (toHour != -1); }
	
	/**
	 * Compares only with another TimeSpan; other classes give 0. A named span returns 1 against an
	 * unnamed one and -1 the other way round, and two names compare case-insensitively as the
	 * other's name against this one's. Between unnamed spans the from edges decide, or the to
	 * edges when this span has no from edge. This returns 1 when it has the edge and the other
	 * lacks it, a fixed edge returns -1 against a variable one, and fixed times compare as other
	 * against this. Example: this 08:00 against 09:00 gives 1.
	 */
	@Override 
	public int compareTo(Object o)
	{
		int c = 0;
		
		ProfileContext other = (ProfileContext) o;
	
		if (other.getClass() == TimeSpan.class)
		{
			if (other.hasName())
				c = hasName() ? other.getName().compareToIgnoreCase(getName()) : -1;
			else if (hasName())
				c = 1;
			else
			{
				TimeSpan otherTime = (TimeSpan) other;

				if (isRepeating() && !hasFromTime() && !hasToTime())
					c = otherTime.isRepeating() && !otherTime.hasFromTime() && !otherTime.hasToTime() ? 1 : -1;
				else if (hasFromTime()) 
				{
					if (otherTime.hasFromTime())
					{
						if (otherTime.hasFromVar())
                            c = hasFromVar() ? fromVar.compareToIgnoreCase(otherTime.fromVar) : -1;
						else if (hasFromVar())
							c = 1;
						else
							c = Integer.compare(TimeUtils.toMinutes(otherTime.fromHour, otherTime.fromMinute), TimeUtils.toMinutes(fromHour, fromMinute)); 
					}
					else
						c = 1;
				} 
				else if (hasToTime())
				{
					if (otherTime.hasToTime())
					{
						if (otherTime.hasToVar())
                            c = hasToVar() ? toVar.compareToIgnoreCase(otherTime.toVar) : -1;
						else if (hasToVar())
							c = 1;
						else
							c = Integer.compare(TimeUtils.toMinutes(otherTime.toHour, otherTime.toMinute), TimeUtils.toMinutes(toHour, toMinute)); 
					}
					else
						c = 1;
				}
			}
		}
	
		return c;
	}
	
	/**
	 * Writes the keys the ElementData constructor reads back. A variable name replaces the
	 * hour/minute pair of its edge, and rep and repval are written only for repeating spans, so a
	 * reload gets rep 0.
	 */
	@Override
	public final ElementData buildParams(int refID)
	{
		ElementData ed = new ElementData(getTypeName(), getLevel());
		if (hasFromVar())
			ed.putString("fromvar", fromVar);
		else
		{
			ed.putInt("fh", fromHour);
			ed.putInt("fm", fromMinute);
		}

		if (hasToVar())
			ed.putString("tovar", toVar);
		else
		{
			ed.putInt("th", toHour);
			ed.putInt("tm", toMinute);
		}
	
		if (repeatMode != 0)
		{
			ed.putInt("rep", repeatMode);
			ed.putInt("repval", repeatValue);
		}

        super.saveBase(ed);
		
		return ed;
	}

    @Override
    public final ProfileContext duplicate()
    {
        return copy();
    }

}
