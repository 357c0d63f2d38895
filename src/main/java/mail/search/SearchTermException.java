/*
 * A MessagingException subtype that carries only a text message.
 */
package mail.search;

/**
 * 搜索失败
 */
public class SearchTermException extends javax.mail.MessagingException {

    public SearchTermException(String s) {
        super(s);
    }
}
