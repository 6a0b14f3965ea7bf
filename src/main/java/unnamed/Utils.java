/*
 * Static helpers used across the program: duration and clock-style time formatting, a 5-minute cap
 * on milliseconds, random five-character strings, filling localized placeholders, integer square
 * root, and comparing dotted version strings.
 */
package unnamed;

import java.util.Random;

/** Miscellaneous helper functions */
public final class Utils
{
    private static final Random random = new Random();

    /**
     * The digits appear twice, so a digit makes up 20 of the 72 entries.
     */
    private static char[] CHARS = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * The shift halves the absolute difference rounding down, so (3, 8) gives 2.
     */
    public static int halfDifference (int a, int b) { return (Math.abs (a - b) >> 1); }

    /**
     * Zero parts are left out, so 3725000 ms gives 1h2m5s, 60000 gives 1m and 0 gives an empty
     * string.
     */
    public static String formatDuration (long ms) {
        long seconds = ms / 1000;
        long min = seconds / 60;
        int hours = (int)(min / 60);

        seconds = seconds - min * 60;
        min = min - hours * 60;
        String hourStr = (hours == 0) ? "" : hours + "h";
        String minStr = (min == 0) ? "" : min + "m";
        String secStr = (seconds == 0) ? "" : seconds + "s";
        return hourStr + minStr + secStr;
    }

    /**
     * Appends to out and returns the whole buffer, including anything it held before. Hours appear
     * only when above zero, so 65000 gives 01:05 and 3725000 gives 01:02:05.
     */
    public static String formatTime (long ms, StringBuffer out) {
        long seconds = ms / 1000;
        long min = seconds / 60;
        long hours = min / 60;

        seconds = seconds - min * 60;
        min = min - hours * 60;
        if (hours > 0) {
            if (hours < 10) {
                out.append(0);
            }
            out.append(hours);
            out.append(":");
        }
        if (min < 10) {
            out.append(0);
        }
        out.append(min);
        out.append(":");
        if (seconds < 10) {
            out.append(0);
        }
        out.append(seconds);
        return out.toString();
    }

    public static long clampMillis(long ms) {
        // Values above 300000 ms (five minutes) are capped. Smaller values, including negative
        // ones, pass unchanged.
        long max = 300000; // максимум 5 минут
        return (ms > max) ? max : ms;
    }

    /**
     * Each of the five characters is drawn independently from CHARS.
     */
    public static String randomString()
    {
        char[] t = new char[5];
        for (int i = 0; i < t.length; i++)
            t[i] = CHARS[random.nextInt (CHARS.length)];
        return new String(t);
    }

    /**
     * Each argument i fills the first %i+1% in the localized text, and a null argument just
     * removes that placeholder. For example, "Game %1% closed" with {"X"} gives "Game X closed".
     * The search runs over the whole buffer, so a placeholder inside an earlier argument can be
     * filled by a later one.
     */
    public static String formatArgs (String key, String[] args)
    {
        StringBuffer res = new StringBuffer();
        res.append(Localizer.get (key));
        int i = 0;
        while (i < args.length)
        {
            String placeHolder = "%" + (i + 1) + "%";
            int pos = res.toString().indexOf (placeHolder);
            if (pos != -1)
            {
                res.delete (pos, pos + placeHolder.length());
                if (args[i] != null)
                    res.insert (pos, args[i]);
            }
            i++;
        }
        return res.toString();
    }

    /**
     * Newton iteration down to the floor of the root. For 10: x goes 10, 5, 3, then stays 3, so
     * the loop ends and 3 is returned. Negative input throws NumberFormatException.
     */
    public static int sqrt (int value)
    {
        if (value < 0) throw new NumberFormatException();
        else if (value == 0)
        {
            return value;
        }
        else
        {
            int x = value;
            int y;
            do {
                y = x;
                x = (x + value / x) / 2;
            } while (y > x);
            return y;
        }
    }

    /**
     * Returns the numeric field at position part of a dotted string, and 0 when that field is
     * missing or not a number. For "1.2.3" with part 2 it skips two dots and parses "3". For "1.2"
     * it reaches the end and parses "", which gives 0.
     */
    private static int getVersionPart (int part, String versionString)
    {
        int skipped = 0;
        int currentPart = 0;

        // skip past one dot per preceding part, stopping at the end of the string
        while (currentPart < part)
        {
            while (skipped < versionString.length())
            {
                if (versionString.charAt (skipped) == '.')
                {
                    skipped++;
                    break;
                }
                skipped++;
            }
            currentPart++;
        }

        int startPos = skipped;
        int endPos = skipped;

        while (endPos < versionString.length())
        {
            if (versionString.charAt (endPos) == '.')
            {
                break;
            }
            endPos++;
        }

        int result = 0;
        try
        {
            result = Integer.parseInt (versionString.substring (startPos, endPos));
        }
        catch (NumberFormatException e)
        {
        }
        return result;
    }

    /**
     * Compares the first three fields numerically, and the first that differs decides: 1 if the
     * advertised version is newer, -1 if older, and 0 if all three match. For example, mine
     * "1.9.0" against advertised "1.10" gives 1.
     */
    public static int compareVersions (String myVersion, String advertisedVersion)
    {
        int[] magnitudes = new int[3];
        magnitudes[0] = Utils.getVersionPart (0, advertisedVersion) - Utils.getVersionPart (0, myVersion);
        magnitudes[1] = Utils.getVersionPart (1, advertisedVersion) - Utils.getVersionPart (1, myVersion);
        magnitudes[2] = Utils.getVersionPart (2, advertisedVersion) - Utils.getVersionPart (2, myVersion);

        for (int i = 0; i < magnitudes.length; i++)
        {
            if (magnitudes[i] < 0)
            {
                return -1;
            }

            if (magnitudes[i] > 0)
            {
                return 1;
            }
        }

        return 0;
    }
}
