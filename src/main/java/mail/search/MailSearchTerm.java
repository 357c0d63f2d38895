/*
 * Base for serializable search conditions; each subclass decides through match whether one message
 * qualifies.
 */
package mail.search;

import java.io.Serializable;

/**
 * 邮件搜索抽象类
 */

public abstract class MailSearchTerm implements Serializable {
    private static final long serialVersionUID = -6652358452205992789L;

    public abstract boolean match(javax.mail.Message msg);

}
