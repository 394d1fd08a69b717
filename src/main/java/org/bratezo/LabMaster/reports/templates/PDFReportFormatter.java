/*
 * Builds iText paragraphs and tables for the top of a laboratory report: address blocks for a
 * hospital, a doctor or a caller-supplied list of lines, a header line padded with spaces to sit
 * near the page centre, and two forms of a patient details block. The address builders share one
 * static left inset, which setAddressInset changes for every later one-argument call in the same
 * JVM. The patient builders query PatientDetails, Hospital and PatientAdditionalData for the
 * medical record number, birthplace name and alternate MRN, put defaults in place of missing
 * values, and either stack text lines or lay out a three-column label table. Every method is
 * static and returns an element for the caller to add to its document.
 */
package org.bratezo.LabMaster.reports.templates;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.dbms.Doctor;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.PatientAdditionalData;
import org.bratezo.LabMaster.dbms.PatientDetails;

public class PDFReportFormatter
{
   private static Logger logger = Logger.getLogger(PDFReportFormatter.class.getName());
   /**
    * In points; used by the one-argument address methods, and shared by all callers because it is
    * static.
    */
   private static int defaultParagraphInset = 85;

   public PDFReportFormatter()
   {
   }

   public static void setAddressInset(int inset)
   {
	   defaultParagraphInset = inset;
   }
   
   public static Paragraph getHospitalAddress(Hospital currentHospital)
   {
	   // Uses whatever inset was last set through setAddressInset, or 85 if none was.
	   return(getHospitalAddress(currentHospital, defaultParagraphInset));
   }

   public static Paragraph getHospitalAddress(Hospital currentHospital, int inset)
   {
      // A missing hospital gives a single unindented warning line in place of the address block.
      if (currentHospital == null)
      {
         return (new Paragraph("UNKNOWN hospital code - no address available!"));
      }

      Paragraph paragraph = new Paragraph();
      paragraph.setAlignment("LEFT");
      paragraph.setIndentationLeft(inset);
      // Tightens line spacing to 80% of the paragraph's default leading, truncated to whole
      // points; e.g. a leading of 16 becomes 12.8 and then 12.
      float leading = paragraph.getLeading();
      int newLeading = (int)(leading * 0.8);
      logger.debug("Old leading was "+leading+" new leading is "+newLeading);
      paragraph.setLeading(newLeading);

      // Each field that is not null becomes its own 10-point line in this order, so absent fields
      // leave no gap, while an empty string still adds a line.
      if (currentHospital.getContactName() != null)
      {
         paragraph.add(new Paragraph(currentHospital.getContactName(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }
      if (currentHospital.getHospitalName() != null)
      {
         paragraph.add(new Paragraph(currentHospital.getHospitalName(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }
      if (currentHospital.getAddress1() != null)
      {
         paragraph.add(new Paragraph(currentHospital.getAddress1(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }

      if (currentHospital.getAddress2() != null)
      {
         paragraph.add(new Paragraph(currentHospital.getAddress2(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }

      if (currentHospital.getAddress3() != null)
      {
         paragraph.add(new Paragraph(currentHospital.getAddress3(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }

      if (currentHospital.getAddress4() != null)
      {
         paragraph.add(new Paragraph(currentHospital.getAddress4(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }
      // A trailing empty paragraph ends the block after the last address line.
      paragraph.add(new Paragraph("", FontFactory.getFont(FontFactory.HELVETICA, 10)));

      return (paragraph);
   }
   
   public static Paragraph getDoctorAddress(Doctor currentDoctor)
   {
	   return(getDoctorAddress(currentDoctor, defaultParagraphInset));
   }

   /**
    * Same layout as the hospital block, but it has no null check on the doctor and no hospital
    * name line.
    */
   public static Paragraph getDoctorAddress(Doctor currentDoctor, int inset)
   {
      Paragraph paragraph = new Paragraph();
      paragraph.setAlignment("LEFT");
      paragraph.setIndentationLeft(inset);
      float leading = paragraph.getLeading();
      int newLeading = (int)(leading * 0.8);
      logger.debug("Old leading was "+leading+" new leading is "+newLeading);
      paragraph.setLeading(newLeading);

      if (currentDoctor.getContactName() != null)
      {
         paragraph.add(new Paragraph(currentDoctor.getContactName(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }
      if (currentDoctor.getAddress1() != null)
      {
         paragraph.add(new Paragraph(currentDoctor.getAddress1(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }

      if (currentDoctor.getAddress2() != null)
      {
         paragraph.add(new Paragraph(currentDoctor.getAddress2(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }

      if (currentDoctor.getAddress3() != null)
      {
         paragraph.add(new Paragraph(currentDoctor.getAddress3(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }

      if (currentDoctor.getAddress4() != null)
      {
         paragraph.add(new Paragraph(currentDoctor.getAddress4(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }
      // Unlike the hospital block, the trailing empty paragraph here takes the default font.
      paragraph.add(new Paragraph(""));

      return (paragraph);
   }

   public static Element getHeaderDetails(String headerText, Document doc)
   {
      BaseFont bf = null;
      Paragraph paragraph = new Paragraph();
      try
      {
         // The font is used only to measure widths for the padding below; the text itself is drawn
         // through FontFactory.
         bf = BaseFont.createFont(BaseFont.HELVETICA_BOLD, "Cp1252", false);
      }
      catch (DocumentException ex)
      {
      }
      catch (IOException ex)
      {
      }

      paragraph.setAlignment(Element.ALIGN_MIDDLE);
      // Works out how many "X" widths fit in half of the free space and then scales that count;
      // e.g. page 595, header 100 and "X" 8 give free space 247.5, count 30 and 45 leading spaces.
      float charWidth = bf.getWidthPoint("X", 12);
      float pageWidth = doc.getPageSize().getWidth();
      float headerLength = bf.getWidthPoint(headerText, 12);
      float freeSpace = (pageWidth - headerLength) / (float)2;
      int charCount = (int)(freeSpace / charWidth);
      // pad with spaces to roughly centre the header text
      int adjustedCount = (int)(charCount * 1.5);

      for (int j = 0; j < adjustedCount; j++)
      {
         headerText = " " + headerText;
      }
      // A trailing empty paragraph follows the padded header line.
      paragraph.add(new Paragraph(headerText, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12)));
      paragraph.add(new Paragraph("", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12)));

      return (paragraph);
   }
   
   public static Paragraph getOtherAddress(String [] reportAddress)
   {
	   return(getOtherAddress(reportAddress, defaultParagraphInset));
   }

   /**
    * The inset and tightened leading apply only to the block built from the array; a null array
    * returns a plain message paragraph with neither.
    */
   public static Paragraph getOtherAddress(String [] reportAddress, int inset)
   {
      Paragraph paragraph = new Paragraph();
      paragraph.setAlignment("LEFT");
      paragraph.setIndentationLeft(inset);
      float leading = paragraph.getLeading();
      int newLeading = (int)(leading * 0.8);
      logger.debug("Old leading was "+leading+" new leading is "+newLeading);
      paragraph.setLeading(newLeading);
      
      if (reportAddress == null)
      {
    	  return(new Paragraph("No override address details available at present."));
      }
      
      // Each array entry, in order, becomes one 10-point line, and an empty array gives an empty
      // block.
      for (int i = 0; i < reportAddress.length; i++)
      {
    	  paragraph.add(new Paragraph(reportAddress[i], FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }

      return (paragraph);
   }


   public static Paragraph getPatientDetails(Patient patient, Document doc)
   {
      SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
      String hospitalName = "Unknown Hospital.";
      String MRN = "N/A";
      Paragraph patInfo = new Paragraph();
      patInfo.setAlignment("LEFT");
      // Padded by the same "X"-width count as getHeaderDetails but scaled by 1.9, measured in
      // Helvetica bold and drawn in Times bold.
      String headerText = "Patient Details";

      BaseFont bf = null;
      try
      {
         bf = BaseFont.createFont(BaseFont.HELVETICA_BOLD, "Cp1252", false);
      }
      catch (DocumentException ex)
      {
      }
      catch (IOException ex)
      {
      }

      float charWidth = bf.getWidthPoint("X", 12);
      float pageWidth = doc.getPageSize().getWidth();
      float headerLength = bf.getWidthPoint(headerText, 12);
      float freeSpace = (pageWidth - headerLength) / (float)2;
      int charCount = (int)(freeSpace / charWidth);
      int adjustedCount = (int)(charCount * 1.9);

      for (int j = 0; j < adjustedCount; j++)
      {
         headerText = " " + headerText;
      }
      patInfo.add(new Paragraph(headerText, FontFactory.getFont(FontFactory.TIMES_BOLD, 12)));
      
      // MRN stays "N/A" when there is no details record or when the stored number is null or blank
      // after trimming.
      PatientDetails patDets = PatientDetails.selectByPatientID(patient.getPatientID());
      if (patDets != null)
      {
    	  MRN = patDets.getMedicalRecordNumber();
    	  if (MRN == null || MRN.trim().isEmpty())
    	  {
    		  MRN = "N/A";
    	  }
      }

      // The birthplace code is looked up as a hospital ID; if none is found the name stays
      // "Unknown Hospital.", while the raw code is still printed on the hospital line.
      Hospital birthplace = Hospital.selectByID(patient.getBirthplace());

      if (birthplace != null)
      {
         hospitalName = birthplace.getHospitalName();
      }

      // Given names keep their own spacing plus one trailing space; mother's given names are
      // trimmed first. A null part is left out, so "Patient Name: " is followed straight by the
      // family name.
      String givenNames = "";
      if (patient.getGivenNames() != null)
      {
    	  givenNames = patient.getGivenNames() + " ";
      }
      String motherNames = "";
      if (patient.getMotherGivenNames() != null)
      {
    	  motherNames = patient.getMotherGivenNames().trim()+" ";
      }

      // Family names are concatenated without a null check, so a null one prints as the text
      // "null".
      String line1 = "Patient Name: "+ givenNames + patient.getFamilyName() +
            "      Mother's Name: " + motherNames + patient.getMotherFamilyName();
      String birthDate = "";
      if (patient.getDateOfBirth() != null)
      {
    	  // The birth date prints as day, abbreviated month, four-digit year and 24-hour time;
    	  // with no date the field stays empty.
    	  birthDate = dateFormatter.format(patient.getDateOfBirth());
      }
      String line2 = "Patient ID: " + patient.getPatientID() +
            "      Birth Date: " + birthDate +
            "      Mult. Code: " + patient.getMultipleCode() +
            "      Sex: " + patient.getSex() +
            "      CHW MRN: " + MRN;
      patInfo.add(new Paragraph(line1, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 11)));
      patInfo.add(new Paragraph(line2, FontFactory.getFont(FontFactory.HELVETICA, 10)));
      Paragraph ph = new Paragraph("Hospital: " + patient.getBirthplace() + " - " + hospitalName.trim(), FontFactory.getFont(FontFactory.HELVETICA, 10));
      // An alternate MRN is appended to the same line as the hospital, in a bold label chunk and a
      // trimmed value chunk, only when a record exists for code "ALTERNATE_MRN".
      PatientAdditionalData pad = PatientAdditionalData.selectByPatientIDAndParamCode(patient.getPatientID(), "ALTERNATE_MRN");
      if (pad != null)
      {
    	  ph.add(new Chunk("     Alt. MRN: ", FontFactory.getFont(FontFactory.HELVETICA_BOLD, 11)));
    	  ph.add(new Chunk(pad.getDataValue().trim(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
      }
      patInfo.add(ph);

      // With a details record, a blank spacer line comes first, then each address line and the
      // postcode, each only if it is not blank after trimming.
      if (patDets != null)
      {
    	  patInfo.add(new Paragraph(" ", FontFactory.getFont(FontFactory.HELVETICA, 10)));
          if (patDets.getAddress1() != null && !patDets.getAddress1().trim().isEmpty())
          {
              patInfo.add(new Paragraph(patDets.getAddress1(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
          }
          if (patDets.getAddress2() != null && !patDets.getAddress2().trim().isEmpty())
          {
              patInfo.add(new Paragraph(patDets.getAddress2(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
          }
          if (patDets.getAddress3() != null && !patDets.getAddress3().trim().isEmpty())
          {
              patInfo.add(new Paragraph(patDets.getAddress3(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
          }
          if (patDets.getPostcode() != null && !patDets.getPostcode().trim().isEmpty())
          {
              patInfo.add(new Paragraph(patDets.getPostcode(), FontFactory.getFont(FontFactory.HELVETICA, 10)));
          }
      }

      return (patInfo);
   }

   /**
    * setWidths declares DocumentException, so it passes to the caller.
    */
   public static Paragraph getQldPatientDetails(Patient patient, Document doc) throws DocumentException
   {
   	 Paragraph patInfo = new Paragraph();
     patInfo.setAlignment("LEFT");
     
   	 // Eight label and value pairs, one per table row in the order set below.
   	 String [][] rows = new String[8][2];

       SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
       String hospitalName = "Unknown Hospital.";

       Hospital birthplace = Hospital.selectByID(patient.getBirthplace());

       if (birthplace != null)
       {
           hospitalName = birthplace.getHospitalName();
       }

       // Names read "family, given", with ", given" dropped when the given names are null; the
       // mother's given names are trimmed.
       String patientName = patient.getFamilyName();
       if (patient.getGivenNames() != null)
       {
    	   patientName = patientName + ", " + patient.getGivenNames();
       }
       String motherNames = patient.getMotherFamilyName();
       if (patient.getMotherGivenNames() != null)
       {
    	   motherNames = motherNames + ", " + patient.getMotherGivenNames().trim();
       }
       String birthDate = "";
       if (patient.getDateOfBirth() != null)
       {
     	  birthDate = dateFormatter.format(patient.getDateOfBirth());
       }
       // Weight prints as the stored value followed by " kg", or "Not Available" when there is
       // none.
       String birthWt = "Not Available";
       if (patient.getBirthWeight() != null)
       {
    	   birthWt = patient.getBirthWeight()+" kg";
       }
       
       rows[0][0] = "Mother Name";
       rows[1][0] = "Baby Name";
       rows[2][0] = "Place of Birth";
       rows[3][0] = "Birth Weight";
       rows[4][0] = "Baby Sex";
       rows[5][0] = "Date Of Birth";
       rows[6][0] = "Baby UR";
       rows[7][0] = "Comments";
       rows[0][1] = motherNames;
       rows[1][1] = patientName;
       rows[2][1] = hospitalName.trim();
       rows[3][1] = birthWt;
       rows[4][1] = patient.getSex();
       rows[5][1] = birthDate;
       rows[6][1] = patient.getAlternateID();
       rows[7][1] = patient.getRemarks();

       // Three columns with relative widths 20, 5 and 75 across the full page width: label, colon
       // and value.
       PdfPTable dataTab = new PdfPTable(3);
       dataTab.setWidthPercentage(100);
       dataTab.setWidths(new int[]{20,5,75});
       // A blank full-width row above the grey "Patient Details" title row.
       PdfPCell h0 = new PdfPCell(new Phrase(" ", FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD)));
       h0.setColspan(dataTab.getNumberOfColumns());
       h0.setHorizontalAlignment(Element.ALIGN_CENTER);
       h0.setVerticalAlignment(Element.ALIGN_MIDDLE);
       h0.setBorder(PdfPCell.NO_BORDER);
       dataTab.addCell(h0);
       PdfPCell h1 = new PdfPCell(new Phrase("Patient Details", FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD)));
       h1.setColspan(dataTab.getNumberOfColumns());
       h1.setBackgroundColor(Color.LIGHT_GRAY);
       h1.setHorizontalAlignment(Element.ALIGN_CENTER);
       h1.setVerticalAlignment(Element.ALIGN_MIDDLE);
       h1.setBorder(PdfPCell.NO_BORDER);
       dataTab.addCell(h1);
       // The same cell object is added again with a blank phrase and h0's background, giving a
       // blank full-width row under the title.
       h1.setPhrase(new Phrase(" "));
       h1.setBackgroundColor(h0.getBackgroundColor());
       dataTab.addCell(h1);
       
       // Each pair fills exactly one table row: plain label, a colon, then the value in bold, all
       // without borders.
       for (int i = 0; i < rows.length; i++)
       {
    	   PdfPCell c1 = new PdfPCell(new Phrase(rows[i][0], FontFactory.getFont(FontFactory.HELVETICA, 10)));
    	   c1.setHorizontalAlignment(Element.ALIGN_LEFT);
           c1.setVerticalAlignment(Element.ALIGN_MIDDLE);
           c1.setBorder(PdfPCell.NO_BORDER);
           dataTab.addCell(c1);
           PdfPCell c2 = new PdfPCell(new Phrase(":", FontFactory.getFont(FontFactory.HELVETICA, 10)));
           c2.setHorizontalAlignment(Element.ALIGN_LEFT);
           c2.setVerticalAlignment(Element.ALIGN_MIDDLE);
           c2.setBorder(PdfPCell.NO_BORDER);
           dataTab.addCell(c2);
           PdfPCell c3 = new PdfPCell(new Phrase(rows[i][1], FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD)));
           c3.setHorizontalAlignment(Element.ALIGN_LEFT);
           c3.setVerticalAlignment(Element.ALIGN_MIDDLE);
           c3.setBorder(PdfPCell.NO_BORDER);
           dataTab.addCell(c3);
       }
       // The table is returned wrapped in a left-aligned paragraph.
       patInfo.add(dataTab);
       
       return(patInfo);
   }
}
