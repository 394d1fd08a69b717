/*
 * Adds a centred header and a "Page n of total" footer to every page of an iText PDF as it is
 * written. onOpenDocument loads the fonts, the direct content layer and the template, which must
 * happen before any page ends. onEndPage then draws the site name and header lines at the top and
 * the page label at the bottom centre, and onCloseDocument writes the total page count into the
 * template that every footer shares.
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

public class ElizaA3Template extends PdfPageEventHelper
{
	PdfContentByte cb;
	PdfTemplate template;
	BaseFont bf = null;
	BaseFont headerFont = null;
	/**
	 * Loaded once in the constructor; if select() fails, only a message goes to stderr and the
	 * site name getter is still used for every header.
	 */
	SiteInformation siteInfo = new SiteInformation();
	/**
	 * Read through headers.length on every page end, so setHeaders must receive a non-null array
	 * before the first page is finished; an empty array prints only the site name.
	 */
	String [] headers = null;

	public ElizaA3Template()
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
	
	// we override the onOpenDocument method
    @Override
    public void onOpenDocument(PdfWriter writer, Document document)
    {
   	  try
   	  {
   		  bf = BaseFont.createFont("Helvetica-Bold", "Cp1252", false);
   		  headerFont = BaseFont.createFont("Times-Bold", "Cp1252", false);
   		  cb = writer.getDirectContent();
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
   	  float topLine = document.getPageSize().getHeight()-(bf.getWidthPoint("X", 12)+10);
   	  float currentLine = topLine;
   	  float pageWidth = document.getPageSize().getWidth();
   	  float siteNameLength = bf.getWidthPoint(siteInfo.getSiteName(), 12);
   	  float startHeader = (pageWidth/2)-(siteNameLength/(float)2);
   	  
   	  cb.beginText();
      cb.setFontAndSize(headerFont, 12);
      cb.setTextMatrix(startHeader, topLine);
      cb.showText(siteInfo.getSiteName());

      for (int i = 0; i < headers.length; i++)
      {
    	  currentLine -= (bf.getWidthPoint("X", 12)+5);
    	  float header2Length = bf.getWidthPoint(headers[i], 12);
    	  float headerStart = (pageWidth/2)-(header2Length/(float)2);
    	  cb.setTextMatrix(headerStart, currentLine);
    	  cb.showText(headers[i]);
      }
      currentLine -= (bf.getWidthPoint("X", 12)+4);
	  float header2Length = bf.getWidthPoint(" ", 12);
	  float headerStart = (pageWidth/2)-(header2Length/(float)2);
	  cb.setTextMatrix(headerStart, currentLine);
	  cb.showText(" ");
      cb.endText();
    }

    private void doFooters(PdfWriter writer, Document document)
    {
   	  float pageWidth = document.getPageSize().getWidth();
   	  int pageN = writer.getPageNumber();
         String text = "Page " + pageN + " of ";
         float len = bf.getWidthPoint(text, 8);
         String tempText = text + "9999";
         float textLength = bf.getWidthPoint(tempText, 8);
         // The footer is centred at 8 points using the label padded with "9999", so a total of up
         // to four digits still fits; e.g. an 80-point string on an 842-point-wide page starts at
         // 421 - 40 = 381.
         float textStart = (pageWidth/2)-(textLength/(float)2);
         
         cb.beginText();
         cb.setFontAndSize(bf, 8);
   	     cb.setTextMatrix(textStart, 20);
         cb.showText(text);
         cb.endText();
         // The template is placed right after the label's measured width, on every page, and is
         // filled only when the document closes.
         cb.addTemplate(template, textStart+len, 20);
     }

    /**
     * Fills out the total number of pages before the document is closed.
     */
    @Override
    public void onCloseDocument(PdfWriter writer, Document document)
    {
        template.beginText();
        template.setFontAndSize(bf, 8);
        // The page counter at close, less one, is written at 8 points to match the footer label.
        template.showText(String.valueOf(writer.getPageNumber()-1));
        template.endText();
    }
}
