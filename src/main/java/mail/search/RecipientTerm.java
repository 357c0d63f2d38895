/*
 * Tests the addresses a message lists under one recipient type against the inherited address
 * match, succeeding at the first hit; an exception while reading them, or a null array, means no
 * match.
 */
package mail.search;

/**
 * 收件人搜索
 */

public final class RecipientTerm extends AddressTerm {

    private javax.mail.Message.RecipientType recipientType;

    public RecipientTerm(javax.mail.Message.RecipientType recipientType, javax.mail.Address address) {
        super(address);
        this.recipientType = recipientType;
    }

    public javax.mail.Message.RecipientType getRecipientType() {
        return recipientType;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof RecipientTerm)) {
            return false;
        }
        RecipientTerm other = (RecipientTerm) obj;
        return other.recipientType.equals(recipientType) && super.equals(obj);
    }

    public int hashCode() {
        return recipientType.hashCode() + super.hashCode();
    }

    /**
     * An empty array skips the loop and returns false, just like a missing one, and the first
     * address that passes ends the scan early.
     */
    public boolean match(javax.mail.Message msg) {
        javax.mail.Address[] recipients;
        try {
            recipients = msg.getRecipients(recipientType);
            if (recipients == null)
                return false;
        } catch (Exception e) {
            return false;
        }
        for (int i = 0; i < recipients.length; i++) {
            if (super.matchAddress(recipients[i]))
                return true;
        }
        return false;
    }
}
