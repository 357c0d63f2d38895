/*
 * Matches when the message subject contains the pattern anywhere, ignoring case; a missing
 * subject, or one that throws on reading, gives no match.
 */
package mail.search;

/**
 * 主题搜索
 */

public final class SubjectTerm extends StringTerm {

    /**
     * The pattern is matched ignoring case.
     */
    public SubjectTerm(String pattern) {
        super(pattern, true);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SubjectTerm)) {
            return false;
        }
        return super.equals(obj);
    }

    public boolean match(javax.mail.Message msg) {
        String subj;
        try {
            subj = msg.getSubject();
        } catch (Exception e) {
            return false;
        }
        if (subj == null)
            return false;
        // For example, the pattern "invoice" matches the subject "Re: INVOICE 7".
        return super.containsPattern(subj);
    }
}
