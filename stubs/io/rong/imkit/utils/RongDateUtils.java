// Stand-in for the IM cloud UI kit helper io.rong.imkit.utils.RongDateUtils (vendor SDK served by no registry).
package io.rong.imkit.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RongDateUtils {
    /** Today: HH:mm; yesterday: 昨天; this year: MM-dd; else yyyy-MM-dd. */
    public static String getConversationListFormatDate(long time) {
        Calendar now = Calendar.getInstance();
        Calendar t = Calendar.getInstance();
        t.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) == t.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - t.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
            }
            if (days == 1) {
                return "昨天";
            }
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(time));
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    public static String getConversationListFormatDate(Date date) {
        return getConversationListFormatDate(date.getTime());
    }

    public static String getConversationFormatDate(long time, Context context) {
        return getConversationListFormatDate(time);
    }
}
