/*
 * Checks the search terms against real MimeMessage objects: subject matching, size and sent-date
 * comparisons, recipient-type filtering, and that equality and hash follow the terms' values.
 */
package mail.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message.RecipientType;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.search.ComparisonTerm;

import org.junit.Test;

public class MailSearchTermTest {

    static final Session SESSION = Session.getInstance(new Properties());
    static final int[] COMPARISONS = {ComparisonTerm.LT, ComparisonTerm.LE, ComparisonTerm.EQ,
            ComparisonTerm.NE, ComparisonTerm.GE, ComparisonTerm.GT};
    // The answers for a value below, equal to and above the message's, in the order of COMPARISONS.
    static final boolean[][] ANSWERS = {
            {false, false, false, true, true, true},
            {false, true, true, false, true, false},
            {true, true, false, true, false, false}};

    /**
     * Parses the headers as a whole message whose body is the five bytes of hello, so its size is
     * 5.
     */
    static MimeMessage parsed(String headers) throws Exception {
        return new MimeMessage(SESSION, new ByteArrayInputStream((headers + "\r\n\r\nhello").getBytes()));
    }

    @Test
    public void subjectMatchesAnywhereIgnoringCase() throws Exception {
        // The term text is found inside the subject whatever its case; a shorter subject, or no
        // subject at all, does not match.
        SubjectTerm term = new SubjectTerm("weekly REPORT");
        assertTrue(term.match(parsed("Subject: Re: the Weekly report, late")));
        assertFalse(term.match(parsed("Subject: weekly")));
        assertFalse(term.match(parsed("From: a@example.com")));
    }

    @Test
    public void sizeAndSentDateAnswerEachComparison() throws Exception {
        MimeMessage message = parsed("Date: Thu, 1 Jan 2026 12:00:00 +0000");
        Date sent = message.getSentDate();
        assertEquals(5, message.getSize());
        // Values 4, 5 and 6 give the rows below, equal and above. For row 0, SizeTerm(GT, 4)
        // matches because the message size 5 is greater than 4.
        for (int value = 0; value < 3; value++) {
            for (int c = 0; c < COMPARISONS.length; c++) {
                assertEquals(ANSWERS[value][c], new SizeTerm(COMPARISONS[c], 4 + value).match(message));
                // The dates step the same way: one millisecond before, at, and one after the sent
                // date.
                assertEquals(ANSWERS[value][c], new SentDateTerm(COMPARISONS[c], new Date(sent.getTime() - 1 + value)).match(message));
            }
        }
        // Built without parsing, this message has no known size and no Date header, and the test
        // expects every comparison to reject it, NE included.
        MimeMessage unknown = new MimeMessage(SESSION);
        unknown.setText("hello");
        assertEquals(-1, unknown.getSize());
        for (int comparison : COMPARISONS) {
            assertFalse(new SizeTerm(comparison, 5).match(unknown));
            assertFalse(new SentDateTerm(comparison, sent).match(unknown));
        }
    }

    @Test
    public void addressTermsMatchOnlyTheirRecipientType() throws Exception {
        InternetAddress ann = new InternetAddress("ann@example.com");
        MimeMessage message = new MimeMessage(SESSION);
        message.addRecipient(RecipientType.CC, ann);
        message.addRecipient(RecipientType.TO, new InternetAddress("bob@example.com"));
        // Ann is only a CC recipient, so both term kinds match under CC and fail under TO or BCC,
        // even though the message has a TO recipient.
        assertTrue(new RecipientTerm(RecipientType.CC, ann).match(message));
        assertFalse(new RecipientTerm(RecipientType.TO, ann).match(message));
        assertTrue(new AddressTypeTerm(RecipientType.CC, ann).match(message));
        assertFalse(new AddressTypeTerm(RecipientType.BCC, ann).match(message));
    }

    @Test
    public void equalTermsAreEqualAndHashAlike() throws Exception {
        InternetAddress ann = new InternetAddress("ann@example.com");
        Date date = new Date(1000);
        // Each row holds two terms expected to be equal, then one that differs. Subjects compare
        // ignoring case, and equal addresses and dates that were built separately count as the
        // same.
        MailSearchTerm[][] pairs = {
                {new SubjectTerm("Report"), new SubjectTerm("REPORT"), new SubjectTerm("other")},
                {new SizeTerm(ComparisonTerm.GT, 5), new SizeTerm(ComparisonTerm.GT, 5), new SizeTerm(ComparisonTerm.LT, 5)},
                {new SentDateTerm(ComparisonTerm.EQ, date), new SentDateTerm(ComparisonTerm.EQ, new Date(1000)), new SentDateTerm(ComparisonTerm.EQ, new Date(2000))},
                {new RecipientTerm(RecipientType.TO, ann), new RecipientTerm(RecipientType.TO, new InternetAddress("ann@example.com")), new RecipientTerm(RecipientType.CC, ann)},
                {new AddressTypeTerm(RecipientType.TO, ann), new AddressTypeTerm(RecipientType.TO, ann), new AddressTypeTerm(RecipientType.TO, new InternetAddress("bob@example.com"))}};
        for (MailSearchTerm[] pair : pairs) {
            assertEquals(pair[0], pair[1]);
            assertEquals(pair[0].hashCode(), pair[1].hashCode());
            assertNotEquals(pair[0], pair[2]);
        }
        // Terms of the two address kinds with the same type and address stay unequal in both
        // directions.
        assertNotEquals(new RecipientTerm(RecipientType.TO, ann), new AddressTypeTerm(RecipientType.TO, ann));
        assertNotEquals(new AddressTypeTerm(RecipientType.TO, ann), new RecipientTerm(RecipientType.TO, ann));
    }
}
