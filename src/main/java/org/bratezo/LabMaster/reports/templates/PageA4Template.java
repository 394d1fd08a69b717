/*
 * Draws per-page headers and footers for a PDF through iText page events, with switches to hide
 * the site name line and the page count. onOpenDocument must run before any page ends, as it
 * creates the fonts, direct content and footer template. onEndPage writes the optional site name
 * and header lines, then any custom footer lines above the default manager and supervisor footer.
 * onCloseDocument writes the page total into the template each footer places after "Page N of ".
 */
package org.bratezo.LabMaster.reports.templates;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;

import org.bratezo.core.dbms.SiteInformation;

/**
 * A PdfPageEvent is specifically designed to catch events that occur during the creation of a PDF
 * document.
 */
public class PageA4Template extends PdfPageEventHelper {
  /** Direct content used to create the template */
  PdfContentByte cb;

  /** Footer template */
  PdfTemplate template;

  BaseFont bf = null;

  BaseFont headerFont = null;

  SiteInformation siteInfo = new SiteInformation();

  String[] headers = null;

  String[] footers = null;

  /** Whether the site name line is drawn at the top of each page. */
  private boolean displaySiteHeader = true;

  /**
   * When true, the "Page N of " text and the total are both left out, though the empty template is
   * still placed on each page.
   */
  private boolean suppressPageNumbering = false;

  public PageA4Template() {
    if (!siteInfo.select()) {
      System.err.println("PageA4Template: Can't get site details!!!");
    }
  }

  public String getSiteName() {
    return siteInfo.getSiteName();
  }

  public void setHeaders(String[] head) {
    headers = head;
  }

  public void setSiteHeaderVisible(boolean show) {
    displaySiteHeader = show;
  }

  public void setFooters(String[] f) {
    footers = f;
  }

  public void setPageNumbersSuppressed(boolean suppress) {
    this.suppressPageNumbering = suppress;
  }

  public void onOpenDocument(PdfWriter writer, Document document) {
    try {
      bf = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, false);

      headerFont = BaseFont.createFont(BaseFont.TIMES_BOLD, BaseFont.WINANSI, false);
      cb = writer.getDirectContent();
      template = cb.createTemplate(50, 50);
    } catch (DocumentException de) {
    } catch (IOException ioe) {
    }
  }

  @Override
  public void onEndPage(PdfWriter writer, Document document) {
    doHeaders(writer, document);
    doFooters(writer, document);
  }

  private void doHeaders(PdfWriter writer, Document document) {
    cb.setFontAndSize(headerFont, 12);

    // The header block starts an X width plus 10 points below the page top even when the site name
    // is hidden, so header lines keep the same positions.
    float topLine = document.getPageSize().getHeight() - (bf.getWidthPoint("X", 12) + 10);

    float currentLine = topLine;

    float pageWidth = document.getPageSize().getWidth();

    float siteNameLength = bf.getWidthPoint(siteInfo.getSiteName(), 12);
    float startHeader = pageWidth / 2 - (siteNameLength / 2);

    cb.beginText();
    if (displaySiteHeader) {
      cb.setTextMatrix(startHeader, topLine);
      cb.showText(siteInfo.getSiteName());
    }

    // A null or empty header array leaves only the site name and the trailing blank line.
    if ((headers != null) && (headers.length > 0)) {
      for (int i = 0; i < headers.length; i++) {
        currentLine -= bf.getWidthPoint("X", 12) + 5;

        float header2Length = bf.getWidthPoint(headers[i], 12);
        cb.setTextMatrix(pageWidth / 2 - (header2Length / 2), currentLine);
        cb.showText(headers[i]);
      }
    }

    currentLine -= bf.getWidthPoint("X", 12) + 4;

    float header2Length = bf.getWidthPoint(" ", 12);
    cb.setTextMatrix(pageWidth / 2 - (header2Length / 2), currentLine);
    cb.showText(" ");

    cb.endText();
  }

  private void doDefaultFooters(PdfWriter writer, Document document) {
    float pageWidth = document.getPageSize().getWidth();

    int pageN = writer.getPageNumber();

    String footerText = siteInfo.getManager() + "   " + siteInfo.getSupervisor();

    String text = "Page " + pageN + " of ";

    float len = bf.getWidthPoint(text, 10);
    String tempText = text + "9999"; // 4 characters

    float textLength = bf.getWidthPoint(tempText, 10);
    // Four placeholder digits reserve space for the total; the label ends 18 points from the right
    // edge.
    float textStart = pageWidth - (textLength + 18);

    cb.beginText();
    cb.setFontAndSize(bf, 10);
    cb.setTextMatrix(36, 20);
    cb.showText(footerText);

    if (!suppressPageNumbering) {
      cb.setTextMatrix(textStart, 20);
      cb.showText(text);
    }
    cb.endText();

    // PdfContentByte.addTemplate(PdfTemplate, x, y) places image with bottom
    // left-hand corner
    // at x, y position on page
    cb.addTemplate(template, textStart + len, 20);
  }

  private void doFooters(PdfWriter writer, Document document) {
    if (footers == null) { // use default footers - site manager, supervisor
      doDefaultFooters(writer, document);

      return;
    }

    // Custom footers start at y 30 and stack upwards, one X width plus 5 points apart, above the
    // default footer line at y 20.
    float currentLine = 30;
    float pageWidth = document.getPageSize().getWidth();

    cb.beginText();

    cb.setFontAndSize(bf, 10);

    for (int i = 0; i < footers.length; i++) {
      // Width at size 12 scaled by 0.8 equals the width at 9.6 points, close to the 10-point size
      // used: a string 100 points wide at 12 counts as 80 and starts 40 left of centre.
      float stringLength = (float)(0.8 * bf.getWidthPoint(footers[i], 12));
      cb.setTextMatrix(pageWidth / 2 - stringLength / 2, currentLine);
      cb.showText(footers[i]);
      currentLine += bf.getWidthPoint("X", 12) + 5;
    }

    cb.endText();

    // The manager, supervisor and page label are drawn under custom footers as well.
    doDefaultFooters(writer, document);
  }

  @Override
  public void onCloseDocument(PdfWriter writer, Document document) {
    // Don't do page numbering if suppressed
    if (!suppressPageNumbering) {
      template.beginText();
      template.setFontAndSize(bf, 10);
      // Reduces the writer's page number by one to get the total and writes it in 10-point bf.
      template.showText(String.valueOf(writer.getPageNumber() - 1));
      template.endText();
    }
  }
}
