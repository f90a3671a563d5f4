package ninja.wpapp.wordpress;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Writes ul/ol lists as lines: "• " before each ul item, "1. ", "2. "... before each ol item, two
 * spaces of indent for each enclosing list. Html handles ul and li itself from API 24 and hands
 * only unknown tags here, so at the first one (TagSoup's "html") this takes over the reader's
 * events: list tags come to handleList, all others go on to Html's own handler.
 */
class ListTagHandler implements Html.TagHandler, ContentHandler {
    /**
     * Innermost list last: its tag, "ul" or "ol", and the number of items it has had.
     */
    private final Stack<String> lists = new Stack<>();
    private final Stack<Integer> counters = new Stack<>();
    private ContentHandler wrapped;
    private Editable output;

    @Override
    public void handleTag(boolean opening, String tag, Editable output_, XMLReader xmlReader) {
        output = output_;
        if (wrapped == null) {
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
        }
        handleList(opening, tag);
    }

    private boolean handleList(boolean opening, String tag) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.toLowerCase());
                counters.push(0);
            } else if (!lists.isEmpty()) {
                lists.pop();
                counters.pop();
            }
            newLine();
            return true;
        }
        if (tag.equalsIgnoreCase("li")) {
            newLine();
            if (opening) {
                for (int i = 1; i < lists.size(); i++) {
                    output.append("  ");
                }
                if (!lists.isEmpty() && lists.peek().equals("ol")) {
                    counters.push(counters.pop() + 1);
                    output.append(counters.peek() + ". ");
                } else {
                    output.append("• ");
                }
            }
            return true;
        }
        return false;
    }

    private void newLine() {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        if (!handleList(true, localName)) {
            wrapped.startElement(uri, localName, qName, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (!handleList(false, localName)) {
            wrapped.endElement(uri, localName, qName);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
