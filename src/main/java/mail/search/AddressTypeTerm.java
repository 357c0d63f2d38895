/*
 * Matches a message when any of its recipients of one chosen type, such as To or Cc, passes the
 * address check inherited from AddressTerm; a read failure or no recipients of that type gives no
 * match.
 */
package mail.search;

/**
 * 按收件人类型的地址搜索
 */
public final class AddressTypeTerm extends AddressTerm {

    private javax.mail.Message.RecipientType recipientType;

    public AddressTypeTerm(javax.mail.Message.RecipientType recipientType, javax.mail.Address address) {
        super(address);
        this.recipientType = recipientType;
    }

    public javax.mail.Message.RecipientType getRecipientType() {
        return recipientType;
    }

    /**
     * Equal only to another AddressTypeTerm with the same recipient type whose inherited state is
     * also equal; hashCode adds both parts so equal terms hash alike.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AddressTypeTerm)) {
            return false;
        }
        AddressTypeTerm other = (AddressTypeTerm) obj;
        return other.recipientType.equals(this.recipientType) && super.equals(obj);
    }

    public int hashCode() {
        return recipientType.hashCode() + super.hashCode();
    }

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
