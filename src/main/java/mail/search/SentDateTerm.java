/*
 * Matches on a message's sent date, using the comparison and date passed to the constructor; a
 * date that cannot be read or is absent never matches.
 */
package mail.search;

import java.util.Date;

/**
 *邮件发送日期搜索
 */
public final class SentDateTerm extends DateTerm {

    public SentDateTerm(int comparison, Date date) {
        super(comparison, date);
    }

    /**
     * Any object that is not a SentDateTerm is unequal before the inherited check runs.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof SentDateTerm)) {
            return false;
        }
        return super.equals(obj);
    }

    public boolean match(javax.mail.Message msg) {
        Date d;
        try {
            d = msg.getSentDate();
        } catch (Exception e) {
            return false;
        }
        if (d == null)
            // 邮件没有发送时间
            return false;
        return super.matchDate(d);
    }
}
