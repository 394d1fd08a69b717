package org.bratezo.core.reports;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.IOException;
import java.util.ArrayList;

public class AddressedEnvelopeGenerator {

    /**
     * Generate address text and print on the page
     *
     * @param cb PdfContentByte to draw on the page
     * @param data AddressData object consisting of address information
     * @throws DocumentException
     * @throws IOException
     */
    public static void generateStdEnvelope(PdfContentByte cb,AddressData data) throws DocumentException, IOException {

        float pageHeight = cb.getPdfDocument().getPageSize().getHeight();
        float pageWidth = cb.getPdfDocument().getPageSize().getWidth();
        
        // The first line's baseline is 150 points below the page top, and each later line sits 14
        // points lower; for example, line three is at height minus 178.
        float topLinePosition   = pageHeight - 150f;
        float marginIndent      = 150f; 
        float lineSpace         = 14; 
        float increment         = 0F;
        
        // The font is not embedded, so text is limited to the CP1252 characters that Helvetica can
        // show.
        BaseFont bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, false);
        
        cb.beginText();
        cb.setFontAndSize(bf, 12);

        ArrayList<String> addressLines = data.getAddressData();

        for (int i = 0; i < addressLines.size(); i++) {
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT,addressLines.get(i), marginIndent, topLinePosition - increment, 0);
            increment+=lineSpace;
        }
        cb.endText();
    }
}
