package mail.search;

import java.util.Locale;

public abstract class StringTerm extends MailSearchTerm {

    protected String pattern;
    protected boolean ignoreCase;

    protected StringTerm(String pattern, boolean ignoreCase) {
        this.pattern = pattern;
        this.ignoreCase = ignoreCase;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Tries the pattern at every start index. If the pattern is longer than the text, lastStart
     * is negative and the loop never runs, so the result is false.
     */
    protected boolean containsPattern(String text) {
        int lastStart = text.length() - pattern.length();
        for (int i = 0; i <= lastStart; i++) {
            if (text.regionMatches(ignoreCase, i, pattern, 0, pattern.length()))
                return true;
        }
        return false;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof StringTerm)) {
            return false;
        }
        StringTerm other = (StringTerm) obj;
        if (ignoreCase)
            return other.pattern.equalsIgnoreCase(pattern) && other.ignoreCase == ignoreCase;
        else
            return other.pattern.equals(pattern) && other.ignoreCase == ignoreCase;
    }

    public int hashCode() {
        // The complement keeps a case-sensitive term from hashing like a case-insensitive term
        // with the same pattern; a case-insensitive term hashes its lower case, as it is equal to
        // any casing of its pattern.
        return ignoreCase ? pattern.toLowerCase(Locale.ROOT).hashCode() : ~pattern.hashCode();
    }
}
