/*
 * Wraps a SavedRecord and exposes its JSON data: it reads and writes fields, truncates strings
 * through JsonHelper, and orders entries by a long field and then an int field. Each field key
 * comes from decode, which permutes characters with the static seed and XORs them against a
 * four-character key prefix. Every method also rewrites the static tick and tock counters, so all
 * instances share that state.
 */
package com.dralatec.traceback.webview;

import org.json.JSONException;
import org.json.JSONObject;

public final class PriorityEntry implements Comparable {
    /**
     * Used twice in decode, as the permutation key and as the per-index XOR multiplier; it is set
     * in the static block.
     */
    private static long seed = 0;
    /**
     * tick and tock are rewritten modulo 128 on nearly every call, so they stay in 0..127; getJson
     * and applyValue lock only their own instance, so these counters are shared without a common
     * lock.
     */
    private static int tock = 0;
    private static int tick = 0;
    /**
     * Every accessor reads through this record, so it must be non-null before getJson, hashCode or
     * equals runs.
     */
    private SavedRecord holder;

    static {
        PriorityEntry.seed = -102376755781627687L;
        PriorityEntry.tick = 1;
    }

    // Orders by a long field first, then by an int field
    @Override
    public final int compareTo(Object other) {
        PriorityEntry.tock = (PriorityEntry.tick + 11) % 128;
        PriorityEntry entry = (PriorityEntry) other;
        // optLong yields 0 when the field is absent or not numeric, so such entries sort as 0; for
        // example, 5 against 7 returns -1.
        long primary = this.getJson().optLong(PriorityEntry.decode("").intern());
        long otherPrimary = entry.getJson().optLong(PriorityEntry.decode("").intern());
        if (primary < otherPrimary) {
            PriorityEntry.tick = (PriorityEntry.tock + 43) % 128;
            return -1;
        }
        // Only a tie on the long field falls through to the int field.
        if (primary == otherPrimary) {
            // optInt is widened to long so both fields compare the same way.
            long secondary = this.getJson().optInt(PriorityEntry.decode("").intern());
            long otherSecondary = entry.getJson().optInt(PriorityEntry.decode("").intern());
            if (secondary < otherSecondary) {
                PriorityEntry.tick = (PriorityEntry.tock + 67) % 128;
                return -1;
            }
            if (secondary == otherSecondary) {
                return 0;
            }
        }
        // Reached when the long field is greater, or when it ties and the int field is greater.
        return 1;
    }

    public PriorityEntry(SavedRecord record) {
        this.holder = record;
    }

    /**
     * Returns the record's live JSONObject rather than a copy, so setLabel and applyValue change
     * the record itself.
     */
    public final synchronized JSONObject getJson() {
        PriorityEntry.tock = (PriorityEntry.tick + 5) % 128;
        JSONObject data = this.holder.getData();
        PriorityEntry.tick = (PriorityEntry.tock + 119) % 128;
        return data;
    }

    public final synchronized void applyValue(int value) {
        PriorityEntry.tick = (PriorityEntry.tock + 23) % 128;
        // Records without data are left untouched.
        if (this.holder.getData() != null) {
            PriorityEntry.tock = (PriorityEntry.tick + 97) % 128;
            JsonHelper.truncateStrings(this.holder.getData(), value);
            PriorityEntry.tock = (PriorityEntry.tick + 13) % 128;
        }
    }

    public final SavedRecord getHolder() {
        PriorityEntry.tick = (PriorityEntry.tock + 107) % 128;
        SavedRecord record = this.holder;
        PriorityEntry.tick = (PriorityEntry.tock + 33) % 128;
        return record;
    }

    public final String getLabel() {
        PriorityEntry.tick = (PriorityEntry.tock + 9) % 128;
        // optString with no fallback returns the library's default for a missing key, while
        // getSummary passes null as the fallback.
        String label = this.getJson().optString(PriorityEntry.decode("").intern());
        PriorityEntry.tick = (PriorityEntry.tock + 95) % 128;
        if ((PriorityEntry.tick % 2) == 0) {
            ((PriorityEntry) null).super$hashCode();
        }
        return label;
    }

    public final String getSummary() {
        String summary;
        PriorityEntry.tick = (PriorityEntry.tock + 61) % 128;
        if ((PriorityEntry.tick % 2) != 0) {
            // With a null fallback, callers get null rather than a default when the field is
            // missing.
            summary = this.getJson().optString(PriorityEntry.decode("").intern(), null);
        } else {
            summary = this.getJson().optString(PriorityEntry.decode("").intern(), null);
            int quotient = 15 / 0;
        }
        return summary;
    }

    public final void setLabel(String label) {
        PriorityEntry.tock = (PriorityEntry.tick + 85) % 128;
        try {
            if ((PriorityEntry.tock % 2) == 0) {
                // put replaces any existing value under the key, and a JSONException is dropped
                // silently.
                this.getJson().put(PriorityEntry.decode("").intern(), label);
                return;
            }
            this.getJson().put(PriorityEntry.decode("").intern(), label);
        } catch (JSONException error) {
            return;
        }
        int quotient = 13 / 0;
    }

    @Override
    public final String toString() {
        PriorityEntry.tick = (PriorityEntry.tock + 63) % 128;
        String text = this.getJson().toString();
        PriorityEntry.tock = (PriorityEntry.tick + 27) % 128;
        return text;
    }

    @Override
    public final boolean equals(Object other) {
        PriorityEntry.tick = (PriorityEntry.tock + 57) % 128;
        if ((PriorityEntry.tick % 2) == 0) {
            int quotient = 62 / 0;
        }
        if (this == other) {
            PriorityEntry.tock = (PriorityEntry.tick + 111) % 128;
            return (PriorityEntry.tock % 2) == 0;
        }
        // Requires the exact same class, so subclasses never compare equal.
        if ((other == null) || (this.getClass() != other.getClass())) {
            return false;
        }
        // Equality is decided by the holders' toJson results, not by getJson.
        return this.holder.toJson().equals(((PriorityEntry) other).holder.toJson());
    }

    @Override
    public final int hashCode() {
        PriorityEntry.tock = (PriorityEntry.tick + 35) % 128;
        JSONObject json = this.getJson();
        // A record with no data hashes to 0.
        if (json == null) {
            PriorityEntry.tock = (PriorityEntry.tick + 95) % 128;
            if ((PriorityEntry.tock % 2) != 0) {
                int length = ((Object[]) null).length;
            }
            return 0;
        }
        PriorityEntry.tock = (PriorityEntry.tick + 3) % 128;
        int hash = this.getJson().hashCode();
        if ((PriorityEntry.tock % 2) != 0) {
            int length = ((Object[]) null).length;
        }
        return hash;
    }

    // Decodes an encoded string; the first four chars are the key
    private static String decode(String encoded) {
        // source is replaced by the char array whenever the input is non-null.
        Object source = encoded;
        PriorityEntry.tock = (PriorityEntry.tick + 51) % 128;
        if ((PriorityEntry.tock % 2) != 0) {
            ((PriorityEntry) null).super$hashCode();
            if (encoded != null) {
                source = encoded.toCharArray();
            }
        } else if (encoded != null) {
            source = encoded.toCharArray();
        }
        char[] input = (char[]) source;
        char[] chars = CharPermuter.permuteChars(PriorityEntry.seed, input);
        // For example, index 5 is XORed with key character 1 and with 1 times seed, then narrowed
        // to a char.
        for (int index = 4; index < chars.length; index++) {
            PriorityEntry.tock = (PriorityEntry.tick + 31) % 128;
            chars[index] = (char) (int) (chars[index] ^ chars[index % 4] ^ (index - 4) * PriorityEntry.seed);
        }
        // The four key characters are dropped from the result.
        return new String(chars, 4, (chars.length - 4));
    }

    /**
     * Reaches Object.hashCode directly, bypassing the override above.
     */
    private int super$hashCode() {
        return super.hashCode();
    }
}
