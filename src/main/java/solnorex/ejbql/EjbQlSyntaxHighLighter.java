/*
 * Colours an EJB-QL query as it is edited. Each insert or removal first lets the styled document
 * change, then scans the whole text again: everything is reset to plain, keywords are painted,
 * then input parameters.
 */
package solnorex.ejbql;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Document d'une requête EJB-QL: after every change the whole text is coloured again, keywords
 * in bold blue and ?n input parameters in magenta.
 */
public class EjbQlSyntaxHighLighter extends DefaultStyledDocument {
    /**
     * Whole words only, in any case: "select" and "From" are coloured, but the FROM inside
     * "FROMAGE" is not, because no word boundary follows it.
     */
    private static final Pattern KEYWORDS = Pattern.compile(
            "\\b(SELECT|DISTINCT|OBJECT|FROM|AS|IN|WHERE|AND|OR|NOT|LIKE|ESCAPE|BETWEEN|IS|NULL|EMPTY|MEMBER|OF)\\b",
            Pattern.CASE_INSENSITIVE);
    /**
     * One or more digits after the mark, so "?12" is coloured as one run and a lone "?" is not.
     */
    private static final Pattern PARAMETERS = Pattern.compile("\\?\\d+");

    private final SimpleAttributeSet _plain = new SimpleAttributeSet();
    private final SimpleAttributeSet _keyword = new SimpleAttributeSet();
    private final SimpleAttributeSet _parameter = new SimpleAttributeSet();

    public EjbQlSyntaxHighLighter() {
        StyleConstants.setForeground(_keyword, Color.BLUE);
        StyleConstants.setBold(_keyword, true);
        StyleConstants.setForeground(_parameter, Color.MAGENTA);
    }

    public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
        // The super call runs first so the scanned text already holds the new characters.
        super.insertString(offset, text, attributes);
        highlight();
    }

    public void remove(int offset, int length) throws BadLocationException {
        super.remove(offset, length);
        highlight();
    }

    private void highlight() throws BadLocationException {
        String text = getText(0, getLength());
        // Replacing with the plain set clears earlier colouring, so a word that stops being a
        // keyword after an edit turns plain again.
        setCharacterAttributes(0, getLength(), _plain, true);
        colour(KEYWORDS.matcher(text), _keyword);
        colour(PARAMETERS.matcher(text), _parameter);
    }

    private void colour(Matcher matcher, AttributeSet attributes) {
        while (matcher.find()) {
            // The length is end minus start: "FROM" found at 9 ends at 13, giving 4 characters.
            setCharacterAttributes(matcher.start(), matcher.end() - matcher.start(), attributes, true);
        }
    }
}
