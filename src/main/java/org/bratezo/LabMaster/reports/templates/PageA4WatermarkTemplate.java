/*
 * Extends the A4 page events so each page also gets a faint watermark: a logo at the top-left
 * corner and large diagonal text, drawn beneath the page content. onOpenDocument runs the parent
 * setup first, then loads the font, the logo and a 30 percent opacity state that onEndPage reuses
 * after the parent headers and footers are written.
 */
package org.bratezo.LabMaster.reports.templates;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.log4j.Logger;

/**
 * A PdfPageEvent is specifically designed to catch events that occur during the creation of a PDF
 * document.
 */
public class PageA4WatermarkTemplate extends PageA4Template {
  private static Logger logger = Logger.getLogger(PageA4WatermarkTemplate.class.getName());

  protected Image logo;

  protected PdfTemplate total;

  protected BaseFont helv;

  protected PdfGState gstate;

  protected Color color;

  /*
   * (non-Javadoc)
   *
   * @see com.lowagie.text.pdf.PdfPageEventHelper#onOpenDocument(com.lowagie.text.pdf.PdfWriter,
   * com.lowagie.text.Document)
   */
  @Override
  public void onOpenDocument(PdfWriter writer, Document document) {
    super.onOpenDocument(writer, document);

    total = writer.getDirectContent().createTemplate(100, 100);
    total.setBoundingBox(new Rectangle(-20, -20, 100, 100));
    try {
      // Regular Helvetica for the watermark text, separate from the parent's bold fonts.
      helv = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
    } catch (Exception e) {
      PageA4WatermarkTemplate.logger.error(e);
    }
    try {
      logo =
          Image.getInstance(this.getClass().getResource("/org/bratezo/LabMaster/watermark.jpg"));
      // Puts the image's bottom edge its own height below the page top, so its top-left corner
      // meets the page's top-left corner.
      logo.setAbsolutePosition(0, document.getPageSize().getHeight() - logo.getHeight());
    } catch (BadElementException bee) {
      PageA4WatermarkTemplate.logger.error(bee);
    } catch (MalformedURLException mee) {
      PageA4WatermarkTemplate.logger.error(mee);
    } catch (IOException iee) {
      PageA4WatermarkTemplate.logger.error(iee);
    }
    gstate = new PdfGState();
    gstate.setFillOpacity(0.3f);
    gstate.setStrokeOpacity(0.3f);
  }

  /*
   * (non-Javadoc)
   *
   * @see com.lowagie.text.pdf.PdfPageEventHelper#onEndPage(com.lowagie.text.pdf.PdfWriter,
   * com.lowagie.text.Document)
   */
  @Override
  public void onEndPage(PdfWriter writer, Document document) {
    super.onEndPage(writer, document);
    color = Color.LIGHT_GRAY;

    try {
      PdfContentByte contentunder;
      // Under-content is painted beneath the page's normal content, so the watermark sits behind
      // the text.
      contentunder = writer.getDirectContentUnder();

      // saveState and restoreState keep the opacity and grey fill from carrying into later drawing
      // on this layer.
      contentunder.saveState();
      contentunder.setGState(gstate);
      contentunder.addImage(logo);
      contentunder.setColorFill(color);
      contentunder.beginText();
      contentunder.setFontAndSize(helv, 48);
      // 48-point text centred on the page middle and turned 45 degrees.
      contentunder.showTextAligned(Element.ALIGN_CENTER, "Neonatal Screening Report", document
          .getPageSize().getWidth() / 2, document.getPageSize().getHeight() / 2, 45);
      contentunder.endText();
      contentunder.restoreState();
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

}
