/*
 * Is installed by the EventTracker constructor as the process-wide default uncaught-exception
 * handler. On a crash it logs the throwable with three texts that decodeCrashText0 rebuilds. It
 * then asks the tracker to flush, which schedules an immediate send and starts an application
 * count. Finally it passes the same thread and throwable to the handler that was the default
 * before the tracker replaced it, so the earlier crash handling still runs.
 */
package com.dralatec.traceback.webview;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static int branchCounter;
    private static short[] shortTable;
    private static int branchSeed = 1;
    private static byte[] byteTable = {};
    private static int charBase = -178094168;
    private static int lengthBase = 90;
    private static int tableOffset = -785433236;
    private EventTracker tracker;

    CrashHandler(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        int i = branchCounter + 49;
        branchSeed = i % 128;
        String tag = decodeCrashText0((short) 0, -74, 178094251, (byte) -110, 785433236).intern();
        String message = decodeCrashText0((short) 0, -72, 178094253, (byte) -86, 785433251).intern();
        String detail = decodeCrashText0((short) 0, -81, 178094252, (byte) -47, 785433268).intern();
        Logger.logErrorDetailed(tag, message, detail, throwable);
        // flush comes before delegation because the previous default handler commonly ends the
        // process.
        tracker.flush();

        // defaultHandler is read in the tracker's field initializer, which runs before the
        // constructor installs this handler. The stored handler is therefore the earlier one, not
        // this class.
        EventTracker.getDefaultHandler(tracker).uncaughtException(thread, throwable);
        int i2 = branchSeed + 103;
        branchCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        int length = ((Object[]) null).length;
    }

    // Decodes an obfuscated string from the byte or short table.
    private static String decodeCrashText0(short addend, int lengthCode, int firstChar, byte mask, int position) {
        StringBuilder sb = new StringBuilder();
        // lengthCode is shifted by lengthBase (90), so the three calls above ask for -74 + 90 =
        // 16, -72 + 90 = 18 and -81 + 90 = 9 characters.
        int length = lengthCode + lengthBase;
        int extra = 0;
        int index = 1;
        // A computed length of exactly -1 means the real length is read from the table at
        // tableOffset + position. The byte table is used unless it is null, in which case the
        // short table is used.
        boolean fromTable = length == -1;
        if (fromTable) {
            int i7 = branchSeed + 101;
            branchCounter = i7 % 128;
            if (i7 % 2 != 0) {
                byte[] bytes = byteTable;
                ((CrashHandler) null).superHashCode();
                if (bytes == null) {
                    length = (short) (shortTable[tableOffset + position] + lengthBase);
                } else {
                    length = (byte) (byteTable[tableOffset + position] + lengthBase);
                }
            } else if (byteTable == null) {
                length = (short) (shortTable[tableOffset + position] + lengthBase);
            } else {
                length = (byte) (byteTable[tableOffset + position] + lengthBase);
            }
        }
        // A zero or negative length yields an empty string.
        if (length > 0) {
            int start = position + length - 2 + tableOffset;
            if (fromTable) {
                int i8 = branchSeed + 109;
                branchCounter = i8 % 128;
                extra = 1;
            } else {
                int i8 = branchSeed + 11;
                branchCounter = i8 % 128;
            }
            int cursor = start + extra;
            // The first character comes straight from firstChar plus charBase. Each later
            // character is the previous one plus a masked table entry, so the output is a running
            // sum.
            char current = (char) (firstChar + charBase);
            sb.append(current);
            for (; index < length; index++) {
                int i9 = branchCounter + 75;
                branchSeed = i9 % 128;
                int next;
                if (byteTable != null) {
                    int i12 = branchCounter + 65;
                    branchSeed = i12 % 128;
                    byte[] bytes = byteTable;
                    // The table is walked downward from the start index, one entry for each
                    // character after the first.
                    next = cursor - 1;
                    current += (byte) (bytes[cursor] + addend) ^ mask;
                } else {
                    short[] shorts = shortTable;
                    next = cursor - 1;
                    current += (short) (shorts[cursor] + addend) ^ mask;
                }
                cursor = next;
                sb.append(current);
            }
        }
        return sb.toString();
    }

    /**
     * Calls Object.hashCode directly and bypasses any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
