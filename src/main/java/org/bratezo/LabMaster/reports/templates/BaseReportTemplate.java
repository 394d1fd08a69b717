/*
 * Draws a running header and footer on every page of an iText PDF while it is written. The
 * page-event callbacks run in order: onOpenDocument loads the fonts, the direct content layer and
 * a small template, onEndPage draws the headers and then the footers on each page, and
 * onCloseDocument writes the final page count into that template. The fields cb, bf and template
 * are shared across these calls, so the open event must come first. The site name, manager and
 * supervisor come from a SiteInformation record loaded once in the constructor; extra header and
 * footer lines come from setHeaders and setFooters.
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

public class BaseReportTemplate extends PdfPageEventHelper
{
	/**
	 * Set only in onOpenDocument and then used by every later page event, so drawing before the
	 * document opens finds these fields unset.
	 */
	PdfContentByte cb;
	PdfTemplate template;
	BaseFont bf = null;
	BaseFont headerFont = null;
	/**
	 * Loaded once through select() when the template is built; a failed load is only reported on
	 * stderr, and its getters are still used for the header and the default footer.
	 */
	SiteInformation siteInfo = new SiteInformation();
	String [] headers = null;
	String [] footers = null;

	public BaseReportTemplate()
	{
		super();
		if (!siteInfo.select())
		{
			System.err.println("PageA4Template: Can't get site details!!!");
		}
	}

	public String getSiteName()
	{
		return (siteInfo.getSiteName());
	}

	public void setHeaders(String[] head)
	{
		headers = head;
	}
	
	public void setFooters(String[] f)
	{
		footers = f;
	}
	
	// we override the onOpenDocument method
    @Override
    public void onOpenDocument(PdfWriter writer, Document document)
    {
   	  try
   	  {
   		  bf = BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
   		  headerFont = BaseFont.createFont("Times-Bold", "Cp1252", false);
   		  cb = writer.getDirectContent();
   		  // One 50 by 50 point template is placed in the footer of every page but filled only at
   		  // close, so every page shows the same final total.
   		  template = cb.createTemplate(50, 50);
   	  }
   	  catch (DocumentException de)
   	  {
   	  }
   	  catch (IOException ioe)
   	  {
   	  }
    }
    
    /**
     * We override the onEndPage method.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document)
    {
    	doHeaders(writer, document);
    	doFooters(writer, document);
    }

    private void doHeaders(PdfWriter writer, Document document)
    {
   	  // The width of "X" at 12 points sets the line spacing: the site name sits that width plus 10
   	  // points below the top edge, and each header line goes that width plus 5 further down.
   	  float topLine = document.getPageSize().getHeight()-(bf.getWidthPoint("X", 12)+10);
   	  float currentLine = topLine;
   	  float pageWidth = document.getPageSize().getWidth();
   	  float siteNameLength = bf.getWidthPoint(siteInfo.getSiteName(), 12);
   	  // Centring subtracts half the measured width from half the page width; e.g. a 200-point name
   	  // on a 595-point page starts at 397.5 - 100 = 197.5. Widths are measured in bf while the
   	  // name is drawn in headerFont.
   	  float startHeader = (pageWidth/2)-(siteNameLength/(float)2);
   	  
   	  cb.beginText();
      cb.setFontAndSize(headerFont, 12);
      cb.setTextMatrix(startHeader, topLine);
      cb.showText(siteInfo.getSiteName());

      // A null or empty headers array prints only the site name.
      for (int i = 0; headers != null && i < headers.length; i++)
      {
    	  currentLine -= (bf.getWidthPoint("X", 12)+5);
    	  float header2Length = bf.getWidthPoint(headers[i], 12);
    	  float headerStart = (pageWidth/2)-(header2Length/(float)2);
    	  cb.setTextMatrix(headerStart, currentLine);
    	  cb.showText(headers[i]);
      }
      // A blank line closes the header block, a further "X" width plus 4 points down.
      currentLine -= (bf.getWidthPoint("X", 12)+4);
	  float header2Length = bf.getWidthPoint(" ", 12);
	  float headerStart = (pageWidth/2)-(header2Length/(float)2);
	  cb.setTextMatrix(headerStart, currentLine);
	  cb.showText(" ");
      cb.endText();
    }

    private void doDefaultFooters(PdfWriter writer, Document document)
    {
   	  float pageWidth = document.getPageSize().getWidth();
   	  int pageN = writer.getPageNumber();
   	  String footerText = siteInfo.getManager()+"   "+siteInfo.getSupervisor();
         String text = "Page " + pageN + " of ";
         float len = bf.getWidthPoint(text, 10);
         // Measuring with "9999" reserves room for a total of up to four digits, so label and
         // count end 18 points from the right edge; e.g. an 80-point padded string on a 595-point
         // page starts at 595 - 98 = 497.
         String tempText = text + "9999";
         float textLength = bf.getWidthPoint(tempText, 10);
         float textStart = pageWidth-(textLength+18);
         
         cb.beginText();
         cb.setFontAndSize(bf, 10);
   	     cb.setTextMatrix(36, 20);
         cb.showText(footerText);
         cb.setTextMatrix(textStart, 20);
         cb.showText(text);
         cb.endText();
         // len is the width of the label alone, so the page total is drawn right after "of ".
         cb.addTemplate(template, textStart+len, 20);
     }

    private void doFooters(PdfWriter writer, Document document)
    {
    	// Without custom footers, the manager and supervisor names are drawn at the bottom left
    	// instead.
    	if (footers == null)
    	{
    		doDefaultFooters(writer, document);
    		return;
    	}
    	
   	  float pageWidth = document.getPageSize().getWidth();
   	  int pageN = writer.getPageNumber();
      String text = "Page " + pageN + " of ";
      float len = bf.getWidthPoint(text, 10);
      String tempText = text + "9999";
      float textLength = bf.getWidthPoint(tempText, 10);
      float textStart = pageWidth-(textLength+18);
         
      cb.beginText();
      cb.setFontAndSize(bf, 10);
      // Footer strings are stacked upwards from (20, 20), one line each, with the last entry on the
      // bottom line.
      for (int i = 0; i < footers.length; i++)
      {
    	  cb.setTextMatrix(20, 20 + (footers.length - 1 - i) * (bf.getWidthPoint("X", 10)+5));
    	  cb.showText(footers[i]);
      }
      cb.setTextMatrix(textStart, 20);
      cb.showText(text);
      cb.endText();
      cb.addTemplate(template, textStart+len, 20);
    }
    
    /**
     * Fills out the total number of pages before the document is closed.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document)
    {
        template.beginText();
        template.setFontAndSize(bf, 10);
        // The writer's page counter at close, less one, is written into the shared template, so
        // the same number shows on every page footer.
        template.showText(String.valueOf(writer.getPageNumber()-1));
        template.endText();
    }
}
