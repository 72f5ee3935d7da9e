/*
 * Shared drawing base for the PDF reports built on OpenPDF. It holds the page geometry, the two
 * Helvetica faces, the downward y cursor and the header data (profile, logo box, filters). It
 * offers helpers that draw text, filled or framed cells, a logo and wrapped paragraphs onto a
 * PdfContentByte. loadFonts has to run before any text helper, because each of them hands
 * fontRegular or fontBold to setFontAndSize. nextLine, advanceYByInt and advanceYByFloat all go
 * through advanceYByInt, the one place that calls newPage. pageNumber and the document's page
 * therefore stay in step only while layout moves through those methods.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sales.db.Customer;
import app.sales.db.ReportConfigStore;
import app.util.AppUtils;

/**
 * Base of the PDF reports (OpenPDF). A subclass creates {@link #document}, calls
 * {@link #loadFonts()}, binds a PdfWriter to the document, opens it and draws on the writer's
 * direct content with the helpers here.
 *
 * <p>Coordinates are PDF points with the origin at the bottom-left corner, so the y cursor
 * {@link #yPosition} starts at {@link #getPageTop()} and runs downward: {@link #nextLine()} and
 * {@link #advanceYByInt(int)} subtract from it and return the new value. When the cursor passes
 * {@link #getBottomLimit()} a new page is started, the cursor goes back to the page top and
 * {@link #pageNumber} grows by one.
 *
 * <p>Alignment codes are the PDF ones: 0 left, 1 centre, 2 right.
 */
public class BaseReport {
    /** Distance of the first line from the top edge of the page. */
    public static final int TOP_MARGIN = 20;
    /** Lowest y a line may be drawn at; below it the cursor moves to a new page. */
    public static final int BOTTOM_MARGIN = 20;
    /** Side margin used by {@link #getRightLimit()}. */
    public static final int SIDE_MARGIN = 7;

    /**
     * Read by getProfile to load the logged-in user's profile; when it is null the app-wide
     * current config is used instead.
     */
    public Context context;
    /**
     * Null until a subclass creates it. setPageSize and newPage then change only the local size,
     * cursor and counter, and drawImage returns without drawing.
     */
    public Document document;
    /** Page size of {@link #document}; A4, as {@code new Document()} uses, unless setPageSize changes it. */
    public Rectangle pageSize = PageSize.A4;

    /** Built-in Helvetica faces, set by {@link #loadFonts()}. boldFont/regularFont are the same objects. */
    public BaseFont fontBold;
    /**
     * Used by drawTextDefault and measureTextOffset; null until loadFonts has run.
     */
    public BaseFont fontRegular;
    public BaseFont boldFont;
    public BaseFont regularFont;
    /**
     * Point size of the wrapped text in measureTextOffset, and the leading fitsInPage uses when a
     * paragraph has no positive leading of its own.
     */
    public int fontSize = 8;
    /**
     * Step of nextLine and the leading of each wrapped line in measureTextOffset; with the
     * defaults 10 and 8 every line leaves 2 points of gap.
     */
    public int lineHeight = 10;

    /** Downward y cursor, see the class comment. */
    public int yPosition = (int) PageSize.A4.getHeight() - TOP_MARGIN;
    /** Number of the page being drawn, starting at 1. */
    public int pageNumber = 1;

    /**
     * The own company/user profile whose name, address and logo head the report
     * (AppUtils.getConfig). Left null, it is loaded when first needed (see {@link #getProfile()}).
     */
    public Customer logoSource;
    /** The profile under the name some reports use; drawImage falls back to it when logoSource is null. */
    public Customer customer;
    /**
     * Room the logo takes in the header. The header code reads logoWidth as the vertical room
     * ("logoWidth - lineHeight" lines are skipped) and logoHeight as the horizontal room (text
     * starts at logoHeight + 20), so the logo is fitted into a square box and both stay equal.
     */
    public int logoWidth = 60;
    public int logoHeight = 60;
    /** Whether the last drawImage() placed a logo, see {@link #isOutlined()}. */
    public boolean logoDrawn = false;

    /** Column layout of reports that let the user hide columns. */
    public ReportConfigStore empresaInfo;
    /** Filter values shown in the header (e.g. "filtro_desde", "filtro_ate", "nome"), see getField. */
    public Map<String, String> filterLabels = new HashMap<>();
    /** Filter descriptions printed one per line under the header ("Filtro:"); empty ones are skipped. */
    public List<String> filterValues = new ArrayList<>();

    /** Height of a table row drawn with drawAlignedCell, and its alternating backgrounds. */
    public int rowHeight = 10;
    /**
     * Callers pass these alternately as the fill argument of drawAlignedCell; nothing in this
     * class reads them.
     */
    public Color evenRowColor = Color.WHITE;
    public Color oddRowColor = new Color(235, 235, 235);

    /**
     * Loads the two faces every draw call uses. The built-in Helvetica fonts need no font file,
     * so this works offline. A failure is printed and leaves the fonts null.
     */
    public void loadFonts() {
        // CP1252 covers the Latin accented letters used in the report text. Embedding is off
        // (false) because the standard Helvetica faces are built into PDF readers.
        try {
            fontRegular = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
            fontBold = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.CP1252, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied after the try so the aliases always match the primary fields, and are null as
        // well when font creation failed.
        regularFont = fontRegular;
        boldFont = fontBold;
    }

    /** First line of a page: the page height less the top margin. */
    public int getPageTop() {
        // Example: A4 is 842 points high, so the first line sits at y = 822.
        return (int) pageSize.getHeight() - TOP_MARGIN;
    }

    /** Lowest y of a line; the cursor starts a new page when it goes below it. */
    public int getBottomLimit() {
        return BOTTOM_MARGIN;
    }

    /** Right edge of the drawing area: the page width less the side margin. */
    public int getRightLimit() {
        // For A4, which is 595 points wide, this is 588. There is no matching left limit; callers
        // choose the left x themselves.
        return (int) pageSize.getWidth() - SIDE_MARGIN;
    }

    /**
     * Sets the page size by name ("A4", "LETTER", "A5", ... as in PageSize); an empty or unknown
     * name keeps A4. Call it before the document is opened; the cursor goes to the new page top.
     */
    public void setPageSize(String name) {
        // A name that PageSize.getRectangle rejects with a RuntimeException falls back to A4, so
        // the report is still built.
        Rectangle size = PageSize.A4;
        if (!TextUtils.isEmpty(name)) {
            try {
                size = PageSize.getRectangle(name);
            } catch (RuntimeException e) {
                size = PageSize.A4;
            }
        }
        pageSize = size;
        // Without a document only the local size and the cursor change.
        if (document != null) {
            document.setPageSize(size);
        }
        // The cursor is reset because getPageTop depends on the new height; switching to A5 (595
        // high) moves it to 575.
        yPosition = getPageTop();
    }

    /** Starts a new page: cursor at the page top, page number plus one. */
    public void newPage() {
        // The cursor and the counter change even when there is no document, so page counting also
        // works when layout runs without one.
        yPosition = getPageTop();
        pageNumber++;
        if (document != null) {
            document.newPage();
        }
    }

    /** Moves the cursor one line down (page break below the bottom limit) and returns it. */
    public int nextLine() {
        return advanceYByInt(lineHeight);
    }

    /**
     * Moves the cursor down by step (0 keeps the current line, so the result can be used as the
     * y of the current line) and returns it; below the bottom limit a new page starts.
     */
    public int advanceYByInt(int step) {
        // Example with lineHeight 10 on A4: from 25, nextLine gives 15, which is under 20. newPage
        // runs and 822 is returned, so the line meant for 15 lands at the top of the next page.
        yPosition -= step;
        if (yPosition < getBottomLimit()) {
            newPage();
        }
        return yPosition;
    }

    /** Same as {@link #advanceYByInt(int)} for a measured height (decimals are dropped). */
    public int advanceYByFloat(float step) {
        // The cast truncates toward zero, so a measured 19.9 moves the cursor by 19.
        return advanceYByInt((int) step);
    }

    /** The logo box is drawn, so header text starts to its right (at logoHeight + 20). */
    public boolean isOutlined() {
        return logoDrawn;
    }

    /**
     * The own profile: logoSource, else customer, else the one of the logged-in user (which is
     * then kept in logoSource).
     */
    public Customer getProfile() {
        // Order of preference: an explicitly set logoSource, then customer, then the database
        // lookup. The customer branch is not cached, so it is checked again on every call.
        if (logoSource != null) {
            return logoSource;
        }
        if (customer != null) {
            return customer;
        }
        // The result is cached in logoSource so later calls skip the lookup; if the lookup returns
        // null, the next call tries again.
        logoSource = context != null ? AppUtils.getConfig(context) : AppUtils.getCurrentConfig();
        return logoSource;
    }

    /**
     * Draws the profile's logo (its photo file, else its thumbnail) at the top left, fitted into a
     * logoHeight x logoWidth box whose top is the current cursor. The cursor does not move; the
     * header code skips the logo's height itself when isOutlined(). Without a logo file nothing is
     * drawn and isOutlined() is false.
     */
    public void drawImage() {
        // Reset first, so a skipped or failed draw leaves isOutlined false for the header code.
        logoDrawn = false;
        try {
            Customer profile = getProfile();
            if (profile == null || document == null) {
                return;
            }
            // The full photo is preferred; the thumbnail is used only when no photo file exists.
            File file = Customer.getPhotoFile(profile.customerId);
            if (!file.exists()) {
                file = Customer.getThumbFile(profile.customerId);
            }
            if (!file.exists()) {
                return;
            }
            Image logo = Image.getInstance(file.getAbsolutePath());
            // scaleToFit keeps the aspect ratio within logoHeight wide by logoWidth tall; for
            // example, a 300 x 150 image becomes 60 x 30.
            logo.scaleToFit(logoHeight, logoWidth);
            // Centres the logo horizontally in a box that starts at x = 10: a 60 x 30 logo gets x
            // = 10, and a 30 x 60 logo gets x = 25.
            float x = 10 + (logoHeight - logo.getScaledWidth()) / 2;
            // The top of the logo is at the cursor, so its bottom is the cursor less the scaled
            // height; cursor 822 and height 30 give y = 792.
            float y = yPosition - logo.getScaledHeight();
            logo.setAbsolutePosition(x, y);
            // An image with an absolute position is drawn on the current page without moving any
            // layout. Any failure is printed and leaves logoDrawn false.
            document.add(logo);
            logoDrawn = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Value of a header filter ("" when it is not set). */
    public String getField(String key) {
        // A null map and a missing key both give the empty string, so callers can append the
        // result without checks.
        String value = filterLabels == null ? null : filterLabels.get(key);
        return value == null ? "" : value;
    }

    /** Draws text at (x, y) with the given alignment, size and font. A null text draws nothing. */
    public void drawText(PdfContentByte cb, float x, float y, String text, int align, float size, BaseFont font) {
        // A null content byte is treated the same way as null text.
        if (text == null || cb == null) {
            return;
        }
        // Text operators must sit between beginText and endText. The last argument of
        // showTextAligned is the rotation, kept at 0.
        cb.beginText();
        cb.setFontAndSize(font, size);
        // x is the left edge, the centre or the right edge depending on align; y is the baseline.
        cb.showTextAligned(align, text, x, y, 0);
        cb.endText();
    }

    /** {@link #drawText} with the regular font. */
    public void drawTextDefault(PdfContentByte cb, float x, float y, String text, int align, float size) {
        drawText(cb, x, y, text, align, size, fontRegular);
    }

    /** {@link #drawText} left aligned. */
    public void drawTextLine(PdfContentByte cb, float x, float y, String text, float size, BaseFont font) {
        drawText(cb, x, y, text, Element.ALIGN_LEFT, size, font);
    }

    /** {@link #drawText} in the given fill colour; the colour is reset afterwards. */
    public void drawTextWithFill(PdfContentByte cb, float x, float y, String text, int align, float size, BaseFont font, Color color) {
        // saveState and restoreState scope the fill colour, so text drawn later goes back to the
        // previous colour.
        cb.saveState();
        cb.setColorFill(color);
        drawText(cb, x, y, text, align, size, font);
        cb.restoreState();
    }

    /** Fills the rectangle between the corners (x1, y1) and (x2, y2) with the colour. */
    public void drawRect(PdfContentByte cb, float x1, float y1, float x2, float y2, Color color) {
        cb.saveState();
        cb.setColorFill(color);
        // Normalising the corners lets callers pass them in any order: (100, 50) to (40, 80)
        // becomes a 60 x 30 rectangle at (40, 50).
        cb.rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        cb.fill();
        cb.restoreState();
    }

    /**
     * Draws a framed box between the corners (x1, y1) and (x2, y2) with the text centred in it.
     * The cursor does not move.
     */
    public void drawBoxedCell(PdfContentByte cb, double x1, double y1, double x2, double y2, String text, BaseFont font, float size) {
        float left = (float) Math.min(x1, x2);
        float bottom = (float) Math.min(y1, y2);
        float width = (float) Math.abs(x2 - x1);
        float height = (float) Math.abs(y2 - y1);
        cb.saveState();
        // The 0.8 point border width is set inside the saved state, so later strokes keep their
        // own width.
        cb.setLineWidth(0.8f);
        cb.rectangle(left, bottom, width, height);
        cb.stroke();
        cb.restoreState();
        // Example: a box from (10, 100) to (110, 120) with size 8 centres the text at x = 60 on
        // baseline 100 + (20 - 5.6) / 2 = 107.2.
        drawText(cb, left + width / 2, textBaseline(bottom, height, size), text, Element.ALIGN_CENTER, size, font);
    }

    /**
     * Draws one table cell between the corners (x1, y1) and (x2, y2): the background is filled
     * with fill (none when null) and the text is placed with the alignment, 2 points from the
     * side it is aligned to, and centred vertically. The cursor does not move.
     */
    public void drawAlignedCell(PdfContentByte cb, double x1, double y1, double x2, double y2, String text, BaseFont font, float size, int align, Color fill) {
        float left = (float) Math.min(x1, x2);
        float right = (float) Math.max(x1, x2);
        float bottom = (float) Math.min(y1, y2);
        float height = (float) Math.abs(y2 - y1);
        if (fill != null) {
            // The background is painted before the text, so the text stays on top of it.
            drawRect(cb, left, bottom, right, bottom + height, fill);
        }
        float x;
        if (align == Element.ALIGN_RIGHT) {
            // The 2 point inset keeps the text off the border. For a cell from 100 to 200, x is
            // 198 for right, 150 for centre and 102 for left or any other code.
            x = right - 2;
        } else if (align == Element.ALIGN_CENTER) {
            x = (left + right) / 2;
        } else {
            x = left + 2;
        }
        drawText(cb, x, textBaseline(bottom, height, size), text, align, size, font);
    }

    /** Baseline that centres a line of the given size (cap height about 0.7 size) in a box. */
    private static float textBaseline(float bottom, float height, float size) {
        // Example: bottom 100, height 10, size 8 gives 100 + (10 - 5.6) / 2 = 102.2. When 0.7
        // times the size exceeds the height, the baseline falls below the box bottom.
        return bottom + (height - size * 0.7f) / 2;
    }

    /** A paragraph of text in the font and size (leading = size) with the alignment (0, 1, 2). */
    public Paragraph createParagraph(String text, int align, float size, BaseFont font) {
        // Null text becomes an empty paragraph. The first constructor argument is the leading, set
        // equal to the size.
        Paragraph paragraph = new Paragraph(size, text == null ? "" : text, new Font(font, size));
        paragraph.setAlignment(align);
        return paragraph;
    }

    /**
     * Lays the paragraph out in the column from (x1, y1) to (x2, y2) (either corner order), with
     * its first line at the top. With simulate the layout is only measured; otherwise it is
     * drawn. Returns true when text is left over, i.e. the paragraph does NOT fit in the box;
     * callers grow the box by a line while this returns true.
     */
    public boolean fitsInPage(Paragraph paragraph, PdfContentByte cb, float x1, float y1, float x2, float y2, boolean simulate) {
        ColumnText column = new ColumnText(cb);
        // Falls back to fontSize when the paragraph carries no positive leading, so wrapped lines
        // keep a spacing.
        float leading = paragraph.getLeading() > 0 ? paragraph.getLeading() : fontSize;
        column.setSimpleColumn(paragraph, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), leading, paragraph.getAlignment());
        try {
            // go returns a status; hasMoreText is true when the column ran out of room. With
            // simulate nothing reaches the page, so a caller can grow the box until this returns
            // false and then call again with simulate false to draw.
            return ColumnText.hasMoreText(column.go(simulate));
        } catch (DocumentException e) {
            e.printStackTrace();
            // On a layout error false is returned, which callers read as "fits".
            return false;
        }
    }

    /**
     * Draws text wrapped between x1 and x2 with its first line's top at y (regular font,
     * fontSize, one lineHeight per line) and returns the height it took, which callers pass to
     * advanceYByFloat to move below it. Empty text takes no height.
     */
    public float measureTextOffset(PdfContentByte cb, float x1, float y, float x2, String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        ColumnText column = new ColumnText(cb);
        Paragraph paragraph = createParagraph(text, Element.ALIGN_LEFT, fontSize, fontRegular);
        // The column runs from y down to the page bottom (0), so all text is laid out in one pass;
        // text that does not fit above y = 0 is not drawn and does not move to a new page.
        column.setSimpleColumn(paragraph, Math.min(x1, x2), 0, Math.max(x1, x2), y, lineHeight, Element.ALIGN_LEFT);
        try {
            column.go();
        } catch (DocumentException e) {
            e.printStackTrace();
            return 0;
        }
        // getYLine is the y below the last line written: starting at 500 with three lines of
        // leading 10 it is 470, so 30 is returned.
        return y - column.getYLine();
    }
}
