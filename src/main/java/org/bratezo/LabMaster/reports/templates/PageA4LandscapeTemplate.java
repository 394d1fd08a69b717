/*
 * Adds a centred header and a centred "Page N of total" footer to each page of a PDF through iText
 * page events. onOpenDocument creates the fonts and the footer template. onEndPage draws the site
 * name, the setHeaders lines and the page label, and onCloseDocument writes the total into the
 * template that every page's label already references.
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
public class PageA4LandscapeTemplate extends PdfPageEventHelper {
  /** Direct content used to create the template */
  PdfContentByte cb;

  /** Footer template */
  PdfTemplate template;

  BaseFont bf = null;

  BaseFont headerFont = null;

  /**
   * Loaded in the constructor and again in onOpenDocument; each failure only prints to standard
   * error.
   */
  SiteInformation siteInfo = new SiteInformation();

  String[] headers = null;

  public void setHeaders(String[] head) {
    headers = head;
  }

  public PageA4LandscapeTemplate() {
    if (!siteInfo.select()) {
      System.err.println("PageA4LandscapeTemplate: Can't get site details!!!");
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
    // The site name baseline is an X width plus 10 points below the top, roughly 18 points down at
    // size 12.
    float topLine = document.getPageSize().getHeight() - (bf.getWidthPoint("X", 12) + 10);

    float currentLine = topLine;

    float pageWidth = document.getPageSize().getWidth();

    float siteNameLength = bf.getWidthPoint(siteInfo.getSiteName(), 12);
    float startHeader = pageWidth / 2 - (siteNameLength / 2);

    cb.beginText();
    cb.setFontAndSize(headerFont, 12);
    cb.setTextMatrix(startHeader, topLine);
    cb.showText(siteInfo.getSiteName());

    // Headers go down in steps of an X width plus 5 points, each centred from its own measured
    // width.
    for (int i = 0; i < headers.length; i++) {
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

  private void doFooters(PdfWriter writer, Document document) {
    float pageWidth = document.getPageSize().getWidth();

    int pageN = writer.getPageNumber();
    String text = "Page " + pageN + " of ";
    // Footer text uses 8-point bf; len marks its end, where the total template is placed after it.
    float len = bf.getWidthPoint(text, 8);
    String tempText = text + "9999"; // 4 characters

    float textLength = bf.getWidthPoint(tempText, 8);
    // Centring uses the width with four placeholder digits, so the label together with a total of
    // up to four digits sits about centred: half of textLength is taken off the page middle.
    float textStart = pageWidth / 2 - (textLength / 2);

    cb.beginText();
    cb.setFontAndSize(bf, 8);
    cb.setTextMatrix(textStart, 20);
    cb.showText(text);
    cb.endText();

    // PdfContentByte.addTemplate(PdfTemplate, x, y) places image with bottom
    // left-hand corner
    // at x, y position on page

    cb.addTemplate(template, textStart + len, 20);
  }

  public void onCloseDocument(PdfWriter writer, Document document) {
    template.beginText();
    template.setFontAndSize(bf, 8);
    // The writer's page number minus one is the total written into the shared template.
    template.showText(String.valueOf(writer.getPageNumber() - 1));
    template.endText();
  }
}
