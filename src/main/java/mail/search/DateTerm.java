/*
 * Base for search terms that compare a date with one stored date under a ComparisonTerm code.
 * matchDate gives the answer for a given date, and equality and hash combine the date and the
 * code.
 */
package mail.search;

import java.util.Date;

import javax.mail.search.ComparisonTerm;

/**
 * 日期比较搜索; the comparison is one of ComparisonTerm's LT, LE, EQ, NE, GE and GT.
 */
public abstract class DateTerm extends MailSearchTerm {

    protected int comparison;
    protected Date date;

    protected DateTerm(int comparison, Date date) {
        this.comparison = comparison;
        this.date = date;
    }

    protected boolean matchDate(Date d) {
        switch (comparison) {
            case ComparisonTerm.LT:
                return d.before(date);
            case ComparisonTerm.LE:
                // Not after means earlier or the same instant, so LE passes a date equal to the
                // stored one; GE below mirrors this.
                return !d.after(date);
            case ComparisonTerm.EQ:
                return d.equals(date);
            case ComparisonTerm.NE:
                return !d.equals(date);
            case ComparisonTerm.GE:
                return !d.before(date);
            case ComparisonTerm.GT:
                return d.after(date);
            default:
                // A code outside the six never matches.
                return false;
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DateTerm)) {
            return false;
        }
        DateTerm other = (DateTerm) obj;
        return other.date.equals(date) && other.comparison == comparison;
    }

    public int hashCode() {
        return date.hashCode() + comparison;
    }
}
