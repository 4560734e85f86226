/*
 * Holds one scheduled task: an id, an HttpAction detail, an action code, sleep text, an exec rate,
 * a stream type, a param string and a map of string extras. compareTo casts its argument and hands
 * off to compareByTaskId, so tasks sort by ascending id. Each accessor also advances this class's
 * own pair of private static counters, reduced with % 128, and their parity picks between branches
 * around the field access. These counters are separate from HttpAction's. The action and param
 * fields have setters but no getters and reach callers only through toString, which leaves out
 * detail and extras.
 */
package com.pelderix.task;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Comparable is raw, so compareTo takes Object. Comparing with a non-TaskConfig throws
 * ClassCastException, and comparing with null throws NullPointerException when compareByTaskId
 * reads config.taskId.
 */
public class TaskConfig implements Serializable, Comparable {

    // counters mixed on every access; they never change the returned values
    private static int shadowCounter;
    private static int shadowCounterNext = 1;

    /**
     * task ID
     */
    private int taskId;

    /**
     * task detail
     */
    private HttpAction detail;

    /**
     * task action
     */
    private int action;

    /**
     * sleep time
     */
    private String sleep;

    /**
     * task occur rate
     */
    private int execRate;

    /**
     * task running mode
     */
    private int streamType;

    /**
     * task param
     */
    private String param;

    /**
     * task extra param
     */
    private Map<String, String> extras;

    /**
     * Starts extras as an empty HashMap and param as an empty string, so getExtras can be filled
     * right away and toString prints "param":"" rather than null. Other fields stay zero or null.
     */
    public TaskConfig() {
        extras = new HashMap<>();
        param = "";
    }

    /**
     * Both parity branches call compareByTaskId with the cast argument and return its -1, 0 or 1
     * unchanged.
     */
    @Override
    public int compareTo(Object o) {
        int current = shadowCounterNext;
        int bits = current & 0x7d;
        int step = bits + (current ^ 0x7d | bits);
        shadowCounter = step % 128;
        int result;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            result = compareByTaskId((TaskConfig) o);
            try {
                ((TaskConfig) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            result = compareByTaskId((TaskConfig) o);
        }
        return result;
    }

    /**
     * Returns the id that sorting uses; it is 0 until setTaskId is called.
     */
    public int getTaskId() {
        int current = shadowCounterNext;
        int bits = current & 0x11;
        int step = ((current ^ 0x11 | bits) << 1) - ((current | 0x11) & ~bits);
        shadowCounter = step % 128;
        int taskId;
        if ((step % 2 != 0 ? 53 : 11) != 53) {
            taskId = this.taskId;
        } else {
            taskId = this.taskId;
            try {
                ((TaskConfig) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int latest = shadowCounter;
        int overlap = latest & 0x71;
        int rest = (latest | 0x71) & ~overlap;
        int shifted = overlap << 1;
        int total = (rest & shifted) + (rest | shifted);
        shadowCounterNext = total % 128;
        int parity = total % 2;
        return taskId;
    }

    /**
     * Stores the id with no uniqueness check. Two tasks with the same id compare as 0, so sort
     * order between them is not fixed by compareTo.
     */
    public void setTaskId(int taskId) {
        int current = shadowCounter;
        int bits = current & 0x3d;
        int rest = (current | 0x3d) & ~bits;
        int shifted = bits << 1;
        int step = (rest ^ shifted) + ((rest & shifted) << 1);
        shadowCounterNext = step % 128;
        int parity = step % 2;
        this.taskId = taskId;
        // Adds 67 to shadowCounterNext; for example, 70 gives 137, and 137 % 128 stores 9.
        int total = shadowCounterNext + 67;
        shadowCounter = total % 128;
        int check = total % 2;
    }

    /**
     * Returns the stored HttpAction reference itself, not a copy, or null if setDetail was never
     * called.
     */
    public HttpAction getDetail() {
        int current = shadowCounterNext;
        int step = (current & 0x65) + (current | 0x65);
        shadowCounter = step % 128;
        int parity = step % 2;
        HttpAction detail = this.detail;
        int total = shadowCounterNext + 66 - 1;
        shadowCounter = total % 128;
        if ((total % 2 != 0 ? 0 : 1) != 1) {
            try {
                int length = ((Object[]) null).length;
                return detail;
            } catch (Throwable e) {
                throw e;
            }
        }
        return detail;
    }

    /**
     * action is write-only through the shown methods and appears only in toString, quoted, as
     * "action".
     */
    public void setAction(int action) {
        int current = shadowCounter;
        int bits = current & 0x29;
        int step = ((current ^ 0x29 | bits) << 1) - ((current | 0x29) & ~bits);
        shadowCounterNext = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            this.action = action;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.action = action;
        }
    }

    /**
     * Keeps the caller's HttpAction reference, so later changes made through that reference show
     * up in this task.
     */
    public void setDetail(HttpAction detail) {
        int step = shadowCounter + 12 - 1;
        shadowCounterNext = step % 128;
        int parity = step % 2;
        this.detail = detail;
        int total = shadowCounter + 10 + 0 - 1;
        shadowCounterNext = total % 128;
        if ((total % 2 == 0 ? 53 : 72) != 53) {
            return;
        }
        try {
            int quotient = 33 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns sleep as the raw String that was set. The shown code never parses it as a number,
     * and it is null by default.
     */
    public String getSleep() {
        int current = shadowCounter;
        int flipped = current & ~0x25 | ~current & 0x25;
        int doubled = -(-((current & 0x25) << 1));
        int step = (flipped & doubled) + (doubled | flipped);
        shadowCounterNext = step % 128;
        int parity = step % 2;
        String sleep = this.sleep;
        int total = shadowCounterNext + 109;
        shadowCounter = total % 128;
        int check = total % 2;
        return sleep;
    }

    /**
     * Stores the text as given, including null, which toString then prints as "sleep":"null".
     */
    public void setSleep(String sleep) {
        int current = shadowCounterNext;
        int sum = (current & 6) + (current | 6);
        int step = (sum & ~0) + (sum | 0xffffffff);
        shadowCounter = step % 128;
        if ((step % 2 != 0 ? 13 : 56) != 13) {
            this.sleep = sleep;
        } else {
            this.sleep = sleep;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the live map, so entries a caller puts into it change this task directly. It returns
     * null only after setExtras(null).
     */
    public Map<String, String> getExtras() {
        int current = shadowCounterNext;
        int step = (current & 0x1f) + (current | 0x1f);
        shadowCounter = step % 128;
        int parity = step % 2;
        Map<String, String> extras = this.extras;
        int latest = shadowCounter;
        int total = ((latest | 0x37) << 1) - (latest ^ 0x37);
        shadowCounterNext = total % 128;
        int check = total % 2;
        return extras;
    }

    /**
     * Replaces the empty-string default. A null argument makes toString print "param":"null".
     */
    public void setParam(String param) {
        int current = shadowCounterNext;
        int bits = current & 0xd;
        int shifted = (current ^ 0xd | bits) << 1;
        int negated = -((current | 0xd) & ~bits);
        int step = (shifted & negated) + (negated | shifted);
        shadowCounter = step % 128;
        int parity = step % 2;
        this.param = param;
        int total = shadowCounterNext + 18 + 0 - 1;
        shadowCounter = total % 128;
        int check = total % 2;
    }

    /**
     * Keeps the caller's map without copying, and accepts null, which getExtras then returns
     * as-is.
     */
    public void setExtras(Map<String, String> extras) {
        int current = shadowCounter;
        int sum = (current ^ 0x6e) + ((current & 0x6e) << 1);
        int step = (sum & ~0) + (sum | 0xffffffff);
        shadowCounterNext = step % 128;
        if ((step % 2 == 0 ? 3 : 4) != 3) {
            this.extras = extras;
        } else {
            this.extras = extras;
            try {
                int quotient = 4 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the running-mode code; toString prints it as a bare number, not a quoted string.
     */
    public int getStreamType() {
        int current = shadowCounterNext;
        int flipped = current ^ 0x65;
        int shifted = (current & 0x65 | flipped) << 1;
        int negated = -flipped;
        int step = (shifted ^ negated) + ((shifted & negated) << 1);
        shadowCounter = step % 128;
        int parity = step % 2;
        int streamType = this.streamType;
        int latest = shadowCounter;
        int overlap = latest & 0x61;
        int merged = latest ^ 0x61 | overlap;
        int total = (overlap ^ merged) + ((merged & overlap) << 1);
        shadowCounterNext = total % 128;
        if ((total % 2 == 0 ? 80 : 17) != 17) {
            try {
                int length = ((Object[]) null).length;
                return streamType;
            } catch (Throwable e) {
                throw e;
            }
        }
        return streamType;
    }

    /**
     * Stores the mode with no range check. Both counter updates write shadowCounterNext, so the
     * second one overwrites the first.
     */
    public void setStreamType(int streamType) {
        int current = shadowCounter;
        int flipped = current ^ 9;
        int shifted = (current & 9 | flipped) << 1;
        int negated = -flipped;
        int step = ((shifted | negated) << 1) - (shifted ^ negated);
        shadowCounterNext = step % 128;
        int parity = step % 2;
        this.streamType = streamType;
        int latest = shadowCounter;
        int overlap = latest & 0x6b;
        int merged = latest | 0x6b;
        int total = (overlap & merged) + (merged | overlap);
        shadowCounterNext = total % 128;
        if ((total % 2 == 0 ? 11 : 46) != 46) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the rate as an int, 0 by default; toString prints it unquoted under execRate.
     */
    public int getExecRate() {
        int current = shadowCounterNext;
        int shifted = (current ^ 0x2f | current & 0x2f) << 1;
        int negated = -(~current & 0x2f | current & ~0x2f);
        int step = (shifted ^ negated) + ((negated & shifted) << 1);
        shadowCounter = step % 128;
        int execRate;
        if ((step % 2 != 0 ? 33 : 10) != 10) {
            execRate = this.execRate;
            try {
                ((TaskConfig) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            execRate = this.execRate;
        }
        int latest = shadowCounter;
        int overlap = latest & 0x6f;
        int doubled = (latest ^ 0x6f | overlap) << 1;
        int rest = -((latest | 0x6f) & ~overlap);
        int total = ((doubled | rest) << 1) - (rest ^ doubled);
        shadowCounterNext = total % 128;
        int parity = total % 2;
        return execRate;
    }

    /**
     * Accepts any int, including zero or negative values, without checks.
     */
    public void setExecRate(int execRate) {
        int current = shadowCounterNext;
        int bits = current & 0x51;
        int step = ((current | 0x51) & ~bits) + (bits << 1);
        shadowCounter = step % 128;
        int parity = step % 2;
        this.execRate = execRate;
        int latest = shadowCounterNext;
        int overlap = latest & 0x3d;
        int total = ((latest | 0x3d) & ~overlap) - ~(overlap << 1) - 1;
        shadowCounter = total % 128;
        if ((total % 2 != 0 ? 0 : 1) != 1) {
            try {
                int length = ((Object[]) null).length;
                return;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    @Override // java.lang.Object
    public String toString() {
        // Quotes id, action, sleep and param, but prints execRate and streamType as bare numbers.
        // With id 4, action 2, execRate 50, streamType 1, sleep 10 and the default param, the
        // result is {"id":"4", "action":"2", "execRate":50, "streamType":1, "sleep":"10",
        // "param":""}. Strings are not escaped.
        String json = "{\"id\":\"" + this.taskId + "\", \"action\":\"" + this.action + "\", \"execRate\":" + this.execRate + ", \"streamType\":" + this.streamType + ", \"sleep\":\"" + this.sleep + "\", \"param\":\"" + this.param + "\"}";
        int current = shadowCounterNext;
        int sum = (current & 0x1a) + (current | 0x1a);
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        shadowCounter = step % 128;
        int parity = step % 2;
        return json;
    }

    /**
     * Returns -1, 0 or 1 using < and > instead of subtraction, so extreme ids cannot overflow.
     * Integer.MIN_VALUE against Integer.MAX_VALUE still gives -1. Examples: 3 vs 5 gives -1, 5 vs
     * 5 gives 0, and 9 vs 5 gives 1.
     */
    public int compareByTaskId(TaskConfig config) {
        int current = shadowCounter;
        int bits = current & 0x7d;
        int shifted = (current ^ 0x7d | bits) << 1;
        int negated = -((current | 0x7d) & ~bits);
        int step = ((shifted | negated) << 1) - (negated ^ shifted);
        shadowCounterNext = step % 128;
        // Leaving the labeled block with break means this id is not below the other, which skips
        // the -1 return below.
        lower: {
            // Both parity branches test whether this id is below the other's; only the first keeps
            // the result in isLower before checking it.
            if ((step % 2 == 0 ? 1 : 0) != 0) {
                int own = this.taskId;
                int other = config.taskId;
                int isLower;
                try {
                    int quotient = 90 / 0;
                    isLower = own < other ? 1 : 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (isLower == 0) {
                    break lower;
                }
            } else if ((this.taskId < config.taskId ? 1 : 0) == 0) {
                break lower;
            }
            int latest = shadowCounterNext;
            int sum = (latest & 0x31) + (latest | 0x31);
            shadowCounter = sum % 128;
            int parity = sum % 2;
            return -1;
        }
        // Reached only when this id is not lower; 73 means it is not greater either, so the ids
        // are equal and the method returns 0.
        if ((this.taskId > config.taskId ? 16 : 73) != 16) {
            int total = shadowCounterNext + 8 - 1;
            shadowCounter = total % 128;
            int parity = total % 2;
            return 0;
        }
        // Reached only when this id is greater, for example 9 against 5. Two counter updates run
        // before the method returns 1.
        int total = shadowCounterNext + 70 - 1;
        shadowCounter = total % 128;
        if (total % 2 != 0) {}
        int last = shadowCounterNext + 124 - 1;
        shadowCounter = last % 128;
        int parity = last % 2;
        return 1;
    }

    // throws NullPointerException when called on a null reference
    private int superHashCode() {
        // Delegates to Object.hashCode, since TaskConfig declares no hashCode of its own. Callers
        // in this class discard the result.
        return super.hashCode();
    }
}
