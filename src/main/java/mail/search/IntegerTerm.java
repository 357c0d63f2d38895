/*
 * Base for search terms that compare an int with one stored number under a ComparisonTerm code.
 * matchInteger gives the answer, and equality and hash use both the number and the code.
 */
package mail.search;

import javax.mail.search.ComparisonTerm;

/**
 * 整数比较搜索; the comparison is one of ComparisonTerm's LT, LE, EQ, NE, GE and GT.
 */
public abstract class IntegerTerm extends MailSearchTerm {

    protected int comparison;
    protected int number;

    protected IntegerTerm(int comparison, int number) {
        this.comparison = comparison;
        this.number = number;
    }

    /**
     * Tests the given value against the stored number: with LE and number 5, the values 4 and 5
     * match and 6 does not.
     */
    protected boolean matchInteger(int i) {
        switch (comparison) {
            case ComparisonTerm.LT:
                return i < number;
            case ComparisonTerm.LE:
                return i <= number;
            case ComparisonTerm.EQ:
                return i == number;
            case ComparisonTerm.NE:
                return i != number;
            case ComparisonTerm.GE:
                return i >= number;
            case ComparisonTerm.GT:
                return i > number;
            default:
                // Any other code never matches.
                return false;
        }
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IntegerTerm)) {
            return false;
        }
        IntegerTerm other = (IntegerTerm) obj;
        return other.number == number && other.comparison == comparison;
    }

    public int hashCode() {
        return number + comparison;
    }
}
