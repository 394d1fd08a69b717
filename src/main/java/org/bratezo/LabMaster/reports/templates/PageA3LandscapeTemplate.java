/*
 * Draws a running header and page footer on each page of a PDF through iText page events, using
 * site details from SiteInformation. onOpenDocument must run first, since it creates the fonts,
 * takes the writer's direct content and makes the small template that each footer places after
 * "Page N of ". onEndPage writes the centred site name, the setHeaders lines, and either the given
 * footers or the manager and supervisor names. onCloseDocument then fills the shared template with
 * the page total.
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

public class PageA3LandscapeTemplate extends PdfPageEventHelper {
  PdfContentByte cb;

  PdfTemplate template;

  BaseFont bf = null;

  BaseFont headerFont = null;

  /**
   * Queried at construction and again when the document opens; a failed query is only reported on
   * standard error.
   */
  SiteInformation siteInfo = new SiteInformation();

  String[] headers = null;

  String[] footers = null;

  public void setFooters(String[] f) {
    footers = f;
  }

  public void setHeaders(String[] head) {
    headers = head;
  }

  public PageA3LandscapeTemplate() {
    if (!siteInfo.select()) {
      System.err.println("PageA3LandscapeTemplate: Can't get site details!!!");
    }
  }

  public String getSiteName() {
    return siteInfo.getSiteName();
  }

  public void onOpenDocument(PdfWriter writer, Document document) {
    try {
      bf = BaseFont.createFont(BaseFont.HELVETICA_BOLD, BaseFont.WINANSI, false);

      headerFont = BaseFont.createFont(BaseFont.TIMES_BOLD, BaseFont.WINANSI, false);
      cb = writer.getDirectContent();
      template = cb.createTemplate(50, 50);

      if (!siteInfo.select()) {
        System.err.println("PageA4LandscapeTemplate: Can't get site details!!!");
      }
    } catch (DocumentException de) {
    } catch (IOException ioe) {
    }
  }

  public void onEndPage(PdfWriter writer, Document document) {
    doHeaders(writer, document);
    doFooters(writer, document);
  }

  private void doHeaders(PdfWriter writer, Document document) {
    // The first baseline sits an X width plus 10 points below the page top; X in bf at size 12 is
    // about 8 points, so on an 842-point-high page the site name lands near y 824.
    float topLine = document.getPageSize().getHeight() - (bf.getWidthPoint("X", 12) + 10);

    float currentLine = topLine;

    float pageWidth = document.getPageSize().getWidth();

    float siteNameLength = bf.getWidthPoint(siteInfo.getSiteName(), 12);
    // Centred by taking half the measured width off the page middle: a 200-point name on a
    // 1191-point-wide page starts at x 495.5.
    float startHeader = pageWidth / 2 - (siteNameLength / 2);

    cb.beginText();
    cb.setFontAndSize(headerFont, 12);
    cb.setTextMatrix(startHeader, topLine);
    cb.showText(siteInfo.getSiteName());

    for (int i = 0; i < headers.length; i++) {
      // Each header line sits an X width plus 5 points, about 13 points, below the one before.
      currentLine -= bf.getWidthPoint("X", 12) + 5;

      float header2Length = bf.getWidthPoint(headers[i], 12);
      cb.setTextMatrix(pageWidth / 2 - (header2Length / 2), currentLine);
      cb.showText(headers[i]);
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

    // len is where the "Page N of " text ends, so the template drawn at textStart + len follows it
    // directly.
    float len = bf.getWidthPoint(text, 10);
    // Measuring with four placeholder digits reserves room for the total, which is not yet known
    // when the page ends.
    String tempText = text + "9999"; // 4 characters

    float textLength = bf.getWidthPoint(tempText, 10);
    // Keeps the reserved label 18 points in from the right edge.
    float textStart = pageWidth - (textLength + 18);

    cb.beginText();
    cb.setFontAndSize(bf, 10);
    cb.setTextMatrix(36, 20);
    cb.showText(footerText);

    cb.setTextMatrix(textStart, 20);
    cb.showText(text);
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

    float pageWidth = document.getPageSize().getWidth();

    int pageN = writer.getPageNumber();

    String pageCountText = "Page " + pageN + " of ";

    float len = bf.getWidthPoint(pageCountText, 10);
    String tempText = pageCountText + "9999"; // 4 characters

    float textLength = bf.getWidthPoint(tempText, 10);
    float textStart = pageWidth - (textLength + 18);

    cb.beginText();
    cb.setFontAndSize(bf, 10);

    for (int i = 0; i < footers.length; i++) {
      // Every footer string is set at the same point, x 20, y 20.
      cb.setTextMatrix(20, 20);
      cb.showText(footers[i]);
    }

    cb.setTextMatrix(textStart, 20);
    cb.showText(pageCountText);

    cb.endText();

    // PdfContentByte.addTemplate(PdfTemplate, x, y) places image with bottom
    // left-hand corner
    // at x, y position on page

    cb.addTemplate(template, textStart + len, 20);
  }

  public void onCloseDocument(PdfWriter writer, Document document) {
    template.beginText();
    template.setFontAndSize(bf, 8);
    // The page number is reduced by one to give the total, written in 8-point bf into the template
    // shared by all footers.
    template.showText(String.valueOf(writer.getPageNumber() - 1));
    template.endText();
  }
}
