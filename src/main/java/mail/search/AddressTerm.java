/*
 * Base for search terms that test an address with equals against one stored address. In this
 * class, equality and hash come from that address alone, so equal terms hash alike.
 */
package mail.search;

import javax.mail.Address;

/**
 * 地址搜索
 */
public abstract class AddressTerm extends MailSearchTerm {

    protected Address address;

    protected AddressTerm(Address address) {
        this.address = address;
    }

    protected boolean matchAddress(Address a) {
        return a.equals(address);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof AddressTerm)) {
            return false;
        }
        return ((AddressTerm) obj).address.equals(address);
    }

    public int hashCode() {
        return address.hashCode();
    }
}
