/*
 * Counts uses per message in the COUNTERS shared preferences and shows a message when a count
 * reaches its target. Each counter key is a fixed resource string followed by a hash of the
 * message text, so the key follows the text rather than only the id. doCount increments and
 * commits the count, then shows a title from MESSAGE_IDS[msg_type] with the message, as a toast or
 * a dialog. With msg_type 0, counting happens only while the tpEn preference is true.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class UsageCounter
{
	private static final int MESSAGE_IDS[] = 
	{
		1689,
		1798,
	};
			
	public static boolean showHelpOnce(Context context, int forMessageID)
	{
        return doCount(context, false, 0, forMessageID, 1);
	}

    public static boolean showHelpAlways(Context context, int counts, int forMessageID, int showAfter)
    {
        return doCount(context, true, 0, forMessageID, 1);
    }

    /**
     * Shows only when the incremented count equals reached_count exactly, so each counter fires
     * once and later counts pass it. msg_type indexes MESSAGE_IDS, so only 0 and 1 are valid.
     */
    private static boolean doCount(Context context, boolean as_toast,
                                   int msg_type, int forMessageID,
                                   int reached_count)
	{
        boolean shown = false;

        if ((msg_type != 0) || StringUtils.getPrefs(context).getBoolean("tpEn", true))
        {
            String cname = counterKey(context, forMessageID);
            SharedPreferences sp = context.getSharedPreferences(PrefFiles.COUNTERS, Context.MODE_PRIVATE);
            int uses = sp.getInt(cname, 0) + 1;
            // commit writes synchronously, so the new count is stored before any message is shown.
            sp.edit().putInt(cname, uses).commit();
            if (uses == reached_count)
            {
                int resID = MESSAGE_IDS[msg_type];
                String msg = ResourceArrays.getString(context.getResources(), forMessageID);
                String title = ResourceArrays.getString(context, resID);

                // The dialog path casts context to Activity, so showHelpOnce and countAndNotify
                // need an Activity context.
                if (as_toast)
                    StringUtils.showToast(context, title + "\n\n" + msg, new Object[] {});
                else
                    ServiceLocator.showMessage((Activity) context, resID, msg, null);

                shown = true;
            }
        }
		return shown;
	}
	
	/**
	 * Stores Integer.MAX_VALUE as the count. The next doCount adds 1, which wraps to
	 * Integer.MIN_VALUE, so a positive reached_count is not hit until the count climbs back.
	 */
	public static void resetCounter(Context context, int forMessageID)
	{
		String cname = counterKey(context, forMessageID);
		SharedPreferences sp = context.getSharedPreferences(PrefFiles.COUNTERS, Context.MODE_PRIVATE);
		sp.edit().putInt(cname, Integer.MAX_VALUE).commit();
	}
	
	public static boolean countAndNotify(Context context, int msg_type, int forMessageID, int reached_count)
	{
        return doCount(context, false, msg_type, forMessageID, reached_count);
	}
	
	/**
	 * True once any count or reset has been stored for the message.
	 */
	public static boolean hasCounter(Context context, int forMessageID)
	{
		String cname = counterKey(context, forMessageID);
		SharedPreferences sp = context.getSharedPreferences(PrefFiles.COUNTERS, Context.MODE_PRIVATE);
		return sp.contains(cname);
	}
	
	private static String counterKey(Context ctx, int forMessageID)
	{
		return ResourceArrays.getString(ctx, 1689) + String.valueOf(StringUtils.hash(ResourceArrays.getString(ctx, forMessageID)));
	}
}
