/*
 * Compares a message's size in bytes with the given number through the inherited integer match.
 */
package mail.search;

/**
 * 邮件大小搜索
 */

public final class SizeTerm extends IntegerTerm {

    public SizeTerm(int comparison, int size) {
        super(comparison, size);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof SizeTerm)) {
            return false;
        }
        return super.equals(obj);
    }

    public boolean match(javax.mail.Message msg) {
        int size;
        try {
            size = msg.getSize();
        } catch (Exception e) {
            return false;
        }
        // JavaMail reports -1 when the size cannot be determined, so such messages never match.
        if (size == -1)
            return false;
        return super.matchInteger(size);
    }
}
