/*
 * Holds one HTTP request step of a task: id, URL, body, numeric method and content-type codes, an
 * rv flag and name, activity kind, an extra param and a note. toString renders most of these
 * fields as JSON-style text. Every accessor reads or writes its one field and also advances two
 * static counters, reduced with % 128, whose parity picks between branches around that field
 * access. The counters are shared by all instances and all threads without synchronization, so
 * their values depend on the global order of calls. Fields stay zero or null until set, and no
 * call order is required.
 */
package com.pelderix.task;

import java.io.Serializable;

/**
 * Serializable, so instances can go through object streams; the two static counters are class
 * state and are not part of the serialized form.
 */
public class HttpAction implements Serializable {

    // counters mixed on every access; they never change the returned values
    private static int shadowCounter;
    /**
     * shadowCounterNext starts at 1 and shadowCounter at 0. Most methods read one counter and
     * store the mixed result in the other, so each call leaves values that the next accessor call,
     * on any instance, starts from.
     */
    private static int shadowCounterNext = 1;

    /**
     * task action id
     */
    private int entryId;

    /**
     * request url
     */
    private String url;

    /**
     * request param
     */
    private String content;

    /**
     * request method
     */
    private int methodCode;

    /**
     * rv flag
     */
    private int rvFlag;

    /**
     * rv name
     */
    private String rvName;

    /**
     * request header(Content-Type)
     */
    private int contentType;

    /**
     * activity kind
     */
    private String activityKind;

    /**
     * extra param
     */
    private String extraParam;

    /**
     * note for action
     */
    private String note;

    /**
     * The no-argument constructor leaves content null, so toString prints it as the text null
     * until setContent has been called with a non-null value.
     */
    public HttpAction() {
    }

    /**
     * Returns the stored id exactly as last set, or 0 if setEntryId was never called. The counter
     * arithmetic before it only decides which branch copies the field.
     */
    public int getEntryId() {
        int current = shadowCounter;
        int bits = current & 0x35;
        int merged = -(-(current ^ 0x35 | bits));
        int step = ((bits | merged) << 1) - (merged ^ bits);
        shadowCounterNext = step % 128;
        int entryId;
        // Odd and even values of step lead to separate branches; both copy this.entryId into the
        // local that is returned.
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            entryId = this.entryId;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            entryId = this.entryId;
        }
        return entryId;
    }

    /**
     * Stores the id without any check, so negative, zero or repeated ids are kept as given. It
     * then mixes shadowCounterNext back into shadowCounter, leaving both counters changed.
     */
    public void setEntryId(int entryId) {
        int current = shadowCounter;
        int sum = ((current | 0x32) << 1) - (current ^ 0x32);
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        shadowCounterNext = step % 128;
        int parity = step % 2;
        this.entryId = entryId;
        int latest = shadowCounterNext;
        int overlap = latest & 0x13;
        int merged = latest | 0x13;
        int total = ((overlap | merged) << 1) - (merged ^ overlap);
        shadowCounter = total % 128;
        // The parity of total, the second mixed value, picks the branch taken after the field is
        // already written.
        if ((total % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            int quotient = 70 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the URL reference as stored, which is null until setUrl is called. The local is read
     * before the second counter update, so that update cannot change what is returned.
     */
    public String getUrl() {
        int current = shadowCounter;
        int step = (current & 0x6f) + (current | 0x6f);
        shadowCounterNext = step % 128;
        int parity = step % 2;
        String url = this.url;
        int latest = shadowCounterNext;
        int total = ((latest | 0x4b) << 1) - (latest ^ 0x4b);
        shadowCounter = total % 128;
        if ((total % 2 != 0 ? 2 : 86) != 2) {
            return url;
        }
        try {
            ((HttpAction) null).superHashCode();
            return url;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the URL as given, with no parsing or null check. This setter starts from
     * shadowCounterNext, unlike setEntryId, which starts from shadowCounter.
     */
    public void setUrl(String url) {
        int current = shadowCounterNext;
        int step = (current & 0x69) + (current | 0x69);
        shadowCounter = step % 128;
        int parity = step % 2;
        this.url = url;
        int latest = shadowCounter;
        int total = (latest & 0x2d) + (latest | 0x2d);
        shadowCounterNext = total % 128;
        if ((total % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            int quotient = 28 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Reads content once into a local and returns that reference. Escaping of quotes is left to
     * toString, so the text comes back exactly as setContent stored it.
     */
    public String getContent() {
        int step = shadowCounter + 56 - 1;
        shadowCounterNext = step % 128;
        // marker is 45 for an even step and 20 for an odd one. Only 20 selects the plain else
        // branch, and both branches read the same field.
        int marker = step % 2 == 0 ? 45 : 20;
        int zero = 0;
        String content;
        if (marker != 20) {
            content = this.content;
            try {
                int quotient = 95 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            content = this.content;
        }
        int latest = shadowCounter;
        int total = ((latest | 0x17) << 1) - (latest ^ 0x17);
        shadowCounterNext = total % 128;
        if ((total % 2 == 0 ? 1 : zero) != 1) {
            return content;
        }
        try {
            ((HttpAction) null).superHashCode();
            return content;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the body text unchanged, including any double quotes. Those quotes are escaped only
     * when toString builds its output, never in the stored value.
     */
    public void setContent(String content) {
        int current = shadowCounter;
        int bits = current & 0x5b;
        int shifted = (current ^ 0x5b | bits) << 1;
        int negated = -((current | 0x5b) & ~bits);
        int step = (shifted & negated) + (negated | shifted);
        shadowCounterNext = step % 128;
        if ((step % 2 == 0 ? 95 : 30) != 30) {
            this.content = content;
            try {
                ((HttpAction) null).superHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.content = content;
        }
        int latest = shadowCounter;
        int overlap = latest & 0x2b;
        int total = ((latest ^ 0x2b | overlap) << 1) - ((latest | 0x2b) & ~overlap);
        shadowCounterNext = total % 128;
        if ((total % 2 == 0 ? 71 : 77) != 71) {
            return;
        }
        try {
            int quotient = 34 / 0;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the method as an int code. The shown code never maps it to an HTTP verb name, and
     * toString prints the bare number.
     */
    public int getMethodCode() {
        int current = shadowCounterNext;
        int flipped = current ^ 0x11;
        int doubled = (current & 0x11) << 1;
        int step = (flipped ^ doubled) + ((doubled & flipped) << 1);
        shadowCounter = step % 128;
        int parity = step % 2;
        int methodCode = this.methodCode;
        int latest = shadowCounterNext;
        // total is computed from shadowCounterNext again, not from the step just stored, so
        // shadowCounter ends up holding only this second value.
        int total = (latest & 0x38) + (latest | 0x38) + 0 - 1;
        shadowCounter = total % 128;
        int check = total % 2;
        return methodCode;
    }

    public void setMethodCode(int methodCode) {
        int step = shadowCounterNext + 125 - 1 - 0 - 1;
        shadowCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            this.methodCode = methodCode;
            try {
                int quotient = 12 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.methodCode = methodCode;
        }
        int latest = shadowCounterNext;
        int sum = ((latest | 0x16) << 1) - (latest ^ 0x16);
        int total = (sum & ~0) + (sum | 0xffffffff);
        shadowCounter = total % 128;
        if ((total % 2 != 0 ? 59 : 82) != 59) {
            return;
        }
        try {
            ((HttpAction) null).superHashCode();
            return;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the rv flag as an int; toString prints this same value under the key isRv.
     */
    public int getRvFlag() {
        int sum = shadowCounter + 42;
        int step = ~sum + ((sum & ~0) << 1);
        shadowCounterNext = step % 128;
        int rvFlag;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            rvFlag = this.rvFlag;
        } else {
            rvFlag = this.rvFlag;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int latest = shadowCounterNext;
        int total = ((latest | 0x70) << 1) - (latest ^ 0x70) - 1;
        shadowCounter = total % 128;
        int parity = total % 2;
        return rvFlag;
    }

    /**
     * Stores the flag with no range check, so any int is kept. Unlike most setters, it makes no
     * second counter update after the write.
     */
    public void setRvFlag(int rvFlag) {
        int current = shadowCounterNext;
        int step = (current & 0x2b) + (current | 0x2b);
        shadowCounter = step % 128;
        if ((step % 2 != 0 ? 23 : 16) != 23) {
            this.rvFlag = rvFlag;
        } else {
            this.rvFlag = rvFlag;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Returns the rv name, or null when unset; toString prints it inside quotes without escaping.
     */
    public String getRvName() {
        int current = shadowCounter;
        int step = (current ^ 0x77) + ((current & 0x77) << 1);
        shadowCounterNext = step % 128;
        int parity = step % 2;
        String rvName = this.rvName;
        int latest = shadowCounterNext;
        int flipped = latest ^ 0x51;
        int total = ((latest & 0x51 | flipped) << 1) - flipped;
        shadowCounter = total % 128;
        if ((total % 2 != 0 ? 0 : 1) != 0) {
            return rvName;
        }
        try {
            ((HttpAction) null).superHashCode();
            return rvName;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the name as given. The counter mixing after the write leaves its result in
     * shadowCounter, with its parity unused.
     */
    public void setRvName(String rvName) {
        int current = shadowCounterNext;
        int bits = current & 0x13;
        int step = bits + (current ^ 0x13 | bits);
        shadowCounter = step % 128;
        if ((step % 2 != 0 ? 27 : 33) != 27) {
            this.rvName = rvName;
        } else {
            this.rvName = rvName;
            try {
                int quotient = 99 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int latest = shadowCounterNext;
        int flipped = latest ^ 0x61;
        int shifted = (latest & 0x61 | flipped) << 1;
        int negated = -flipped;
        int total = ((shifted | negated) << 1) - (shifted ^ negated);
        shadowCounter = total % 128;
        int parity = total % 2;
    }

    /**
     * Returns the Content-Type code as an int. This getter updates only shadowCounterNext and
     * leaves shadowCounter as it was.
     */
    public int getContentType() {
        int current = shadowCounter;
        int shifted = (current ^ 0x7d | current & 0x7d) << 1;
        int negated = -(~current & 0x7d | current & ~0x7d);
        int step = (shifted ^ negated) + ((negated & shifted) << 1);
        shadowCounterNext = step % 128;
        int contentType;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            contentType = this.contentType;
            try {
                int quotient = 23 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            contentType = this.contentType;
        }
        return contentType;
    }

    /**
     * Stores the content type code with no validation; 0 is the default until this is called.
     */
    public void setContentType(int contentType) {
        int current = shadowCounterNext;
        int step = (current & 0x67) + (current | 0x67);
        shadowCounter = step % 128;
        if ((step % 2 != 0 ? 91 : 21) != 91) {
            this.contentType = contentType;
        } else {
            this.contentType = contentType;
            try {
                int quotient = 93 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * extraParam has no getter and is not printed by toString. Once stored, the value stays only
     * in the object and its serialized form.
     */
    public void setExtraParam(String extraParam) {
        int step = shadowCounter + 2 - 1;
        shadowCounterNext = step % 128;
        if ((step % 2 == 0 ? 30 : 94) != 30) {
            this.extraParam = extraParam;
        } else {
            this.extraParam = extraParam;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
    }

    /**
     * Like extraParam, the note is write-only here and absent from toString output. Its counter
     * parity values are computed and then ignored.
     */
    public void setNote(String note) {
        int step = shadowCounterNext + 126 - 1;
        shadowCounter = step % 128;
        int parity = step % 2;
        this.note = note;
        int latest = shadowCounter;
        int total = (latest & 0x1d) + (latest | 0x1d);
        shadowCounterNext = total % 128;
        int check = total % 2;
    }

    /**
     * Stores the kind string that toString prints under activityKind. Both branches chosen by step
     * assign the same field.
     */
    public void setActivityKind(String activityKind) {
        int current = shadowCounterNext;
        int sum = (current & 0x48) + (current | 0x48);
        int step = ~sum + ((sum & ~0) << 1);
        shadowCounter = step % 128;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            this.activityKind = activityKind;
            try {
                int quotient = 50 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.activityKind = activityKind;
        }
        int latest = shadowCounterNext;
        int shifted = (latest ^ 0x23 | latest & 0x23) << 1;
        int negated = -(~latest & 0x23 | latest & ~0x23);
        int total = (shifted ^ negated) + ((negated & shifted) << 1);
        shadowCounter = total % 128;
        int parity = total % 2;
    }

    @Override
    public String toString() {
        // Every value is wrapped in double quotes, numbers included, so entryId 7 prints as
        // "id":"7". Only content has its double quotes escaped: the text say "hi" becomes say
        // \"hi\". The url, rvName and activityKind strings go in as they are. A null content
        // yields null from the ternary, which prints as "content":"null". extraParam and note are
        // left out.
        String json = "{\"id\":\"" + this.entryId + "\", \"url\":\"" + this.url + "\", \"content\":\"" + (this.content == null ? null : this.content.replace("\"", "\\\"")) + "\", \"method\":\"" + this.methodCode + "\", \"isRv\":\"" + this.rvFlag + "\", \"rvName\":\"" + this.rvName + "\", \"contentType\":\"" + this.contentType + "\", \"activityKind\":\"" + this.activityKind + "\"}";
        int current = shadowCounter;
        int sum = (current & 0xc) + (current | 0xc);
        int step = ((sum | 0xffffffff) << 1) - ~sum;
        shadowCounterNext = step % 128;
        int parity = step % 2;
        return json;
    }

    // throws NullPointerException when called on a null reference
    private int superHashCode() {
        // Delegates to Object.hashCode, since HttpAction declares no hashCode of its own. The
        // calls made on a null reference in this class discard the result.
        return super.hashCode();
    }
}
