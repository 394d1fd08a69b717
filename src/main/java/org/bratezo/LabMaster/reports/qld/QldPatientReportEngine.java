/*
 * Builds a multi-page PDF patient report with iText from the inherited result rows in `data`, one
 * block per patient with one sample-details table and one results table per sample.
 * `generateReport` walks the rows in order and treats a change of `source_id` or `sample_id`
 * between adjacent rows as the end of a patient or sample. That only works if rows arrive grouped
 * by patient and then by sample, as the subclass sort orders (source_id, collected, sample_id,
 * test_id) produce. The per-sample tables come from `getSampleHeaderData` and
 * `getSampleResultData`, and each row is resolved through `getTest` and `getResultsFormat` against
 * `testSet`. `testSet` is loaded at the start of each report.
 */
package org.bratezo.LabMaster.reports.qld;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbms.ClinicalCommentHeader;
import org.bratezo.LabMaster.dbms.Doctor;
import org.bratezo.LabMaster.dbms.Hospital;
import org.bratezo.LabMaster.dbms.Patient;
import org.bratezo.LabMaster.dbms.Sample;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.reports.PatientReportEngine;
import org.bratezo.LabMaster.reports.templates.PDFReportFormatter;
import org.bratezo.LabMaster.reports.templates.PageA4Template;

public class QldPatientReportEngine extends PatientReportEngine {

    private static Logger logger = Logger.getLogger(QldPatientReportEngine.class.getName());

    /* An ArrayList of type Test stores all the test definitions. Using ArrayList facilitates
     * search and sort operations using external classes. */
    private ArrayList<Test> testSet = null;

    /**
     * Writes the report to `outputFile`, and `data` must hold at least one row, since row 0
     * supplies the first patient and sample. Results are buffered in two tables per sample and
     * written only when the sample or patient changes, or after the last row. For example, rows
     * (P1,S1),(P1,S1),(P1,S2),(P2,S3) print S1 with two results, then S2, then the P2 header block
     * and S3.
     */
    @Override
    public void generateReport() {
        // Reloaded on every run, so `getTest` sees test definitions as they stand when the report
        // starts.
        testSet = Test.selectAll();

        /* Set the address inset for the PDF report. */
        PDFReportFormatter.setAddressInset(60);

        // step 1: creation of the document object
        Document document = new Document(PageSize.A4);

        // Create a page template for generating the PDF report

        PageA4Template template = new PageA4Template();
        template.setSiteHeaderVisible(false);
        // Page numbering follows the inherited `suppressPageNumbering` flag, while the site header
        // is always hidden for this report.
        template.setPageNumbersSuppressed(suppressPageNumbering);
        try {
            logger.debug("Patient Details report file to " + outputFile);
            Font bold = FontFactory.getFont("Helvetica", 10, Font.BOLD);
            // step 2: creation of a writer

            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));

            // step 1a: setting headers

            document.addTitle(template.getSiteName());
            document.addSubject(reportType);
            document.addKeywords("QLD PATIENT DETAILS");
            document.addCreator("Alex Example");
            document.addAuthor(Common.getDBMSUser());
            document.addHeader("Expires", "0");
            // iText margins are left, right, top, bottom, so the top margin of 100 leaves room
            // above the body, which begins with the requester address block.
            document.setMargins(65, 40, 100, 40);

            // Construct footer based on patient data of the first patient in the list.
            Patient patient = Patient.selectByID(data.getValueAt(0, "source_id").toString());
            // Without the first patient no footer or header block can be built, so the method
            // returns before any page content is written.
            if (patient == null) {
                patient = null;
                logger.error("Cannot find patient with ID " + data.getValueAt(0, "source_id") + " in the database!!");
                return;
            }
            // Construct the footer text using patient details.
            String givenNames = "";
            if (patient.getMotherGivenNames() != null) {
                givenNames = patient.getMotherGivenNames() + " ";
            }
            // When the mother's given names are null, the given-names part and its trailing space
            // are left out, so the family name follows "B/O " directly.
            String header0 = "Report For B/O " + givenNames + patient.getMotherFamilyName() + " Ref. No. "
                    + patient.getPatientID() + " Run on " + dateFormatter.format(Common.today());
            template.setFooters(new String[]{header0});
            // The template is registered as page-event handler before `document.open()`, so its
            // footers apply from the first page on.
            writer.setPageEvent(template);

            document.open();
            // Prepare to iterate over the set of rows in the parsed data

            String lastPatient = "";
            String lastSample = "";
            boolean firstRow = true;
            // Tables for the first row's sample are built before the loop, so results from row 0
            // onward accumulate into them.
            PdfPTable sampleData = getSampleHeaderData(data.getValueAt(0, "sample_id").toString());
            PdfPTable tableData = getSampleResultData(data.getValueAt(0, "sample_id").toString());
            for (int i = 0; i < data.getRowCount(); i++) {
                String currentPatient = data.getValueAt(i, "source_id").toString();
                String currentSample = data.getValueAt(i, "sample_id").toString();
                // Only row 0 takes this branch. It writes the header block for the patient already
                // loaded for the footer and skips the change checks.
                if (firstRow) {
                    // Add the initial paragraph and address panel
                    document.add(new Paragraph(" "));
                    document.add(new Paragraph("Req. Officer:", bold));
                    document.add(getAddressForReport(patient));

                    if (getCustomHeader() != null) {
                        document.add(getCustomHeader());
                    }
                    document.add(PDFReportFormatter.getQldPatientDetails(patient, document));

                    document.add(new Paragraph(""));
                    firstRow = false;
                } else {
                    // Check for patient/sample changes
                    if (!lastPatient.equalsIgnoreCase(currentPatient)) {
                        // We have moved to a different patient
                        updatePatientHistory(patient);

                        // Start a new page and add new content
                        // Add all the built up sample results to the last page before ending the current page.
                        // This should complete all samples belonging to the previous patient.
                        document.add(sampleData);
                        // Flushes the previous patient's last sample before the page break.
                        // Otherwise its results would be lost when the tables are replaced below.
                        document.add(tableData);
                        document.newPage();
                        sampleData = getSampleHeaderData(currentSample);
                        tableData = getSampleResultData(currentSample);
                        // Setting `lastSample` here makes the sample-change test further down see
                        // no change. This stops the freshly built tables from being flushed empty
                        // on the same row.
                        lastSample = currentSample;

                        // Build a page footer for the patient

                        patient = Patient.selectByID(currentPatient);
                        // A missing patient part way through stops the report at this point, and
                        // rows after it are not written.
                        if (patient == null) {
                            logger.error("Cannot find patient with ID " + data.getValueAt(i, "source_id") + " in the database!!");
                            return;
                        }
                        givenNames = "";
                        if (patient.getMotherGivenNames() != null) {
                            givenNames = patient.getMotherGivenNames() + " ";
                        }
                        header0 = "Report For B/O " + givenNames + patient.getMotherFamilyName() + " Ref. No. "
                                + patient.getPatientID() + " Run on " + dateFormatter.format(Common.today());
                        document.newPage();

                        // The footer array is replaced before new content is added, so pages from
                        // here carry the new patient's reference.
                        template.setFooters(new String[]{header0});
                        writer.setPageEvent(template);

                        // Create a patient address paragraph and patient details cell for the PDF report.
                        document.add(new Paragraph(" "));
                        document.add(new Paragraph("Req. Officer:", bold));
                        document.add(getAddressForReport(patient));

                        // Add a custom header, if it exists.
                        if (getCustomHeader() != null) {
                            document.add(getCustomHeader());
                        }

                        document.add(PDFReportFormatter.getQldPatientDetails(patient, document));
                    }

                    // Compared case-insensitively, like the patient check, so IDs that differ only
                    // in case count as the same sample.
                    if (!lastSample.equalsIgnoreCase(currentSample)) {
                        // Save the previous sample details and start a new one
                        document.add(sampleData);
                        document.add(tableData);
                        document.newPage();
                        sampleData = getSampleHeaderData(currentSample);
                        tableData = getSampleResultData(currentSample);

                    }
                }
                String commentText = "";
                // A null `clin_code` leaves `commentText` empty, and then no comment row is added
                // for this result.
                String commentCode = (String) data.getValueAt(i, "clin_code");

                if (commentCode != null) {
                    ClinicalCommentHeader ch = ClinicalCommentHeader.selectByCommentCode(commentCode.trim());
                    if (ch != null) {
                        commentText = ch.getCommentText();
                    } else {
                        // An unknown code still produces a visible comment naming the trimmed code
                        // rather than dropping it.
                        commentText = "Undefined clinical code " + commentCode.trim();
                    }
                }
                // These placeholders are printed when no matching test definition is found.
                String testInfo = "Undefined Test!";
                String refRange = "Unspecified reference range";
                String testResult = "";
                // Ensure that trailing and leading spaces are trimmed.
                Object o1 = data.getValueAt(i, "range_flag");
                // A non-blank range flag is placed before the value with a space. For example,
                // flag "H" and result 7.3 under format code 1 give "H 7.3".
                if (o1 != null) {
                    String s1 = (String) o1;
                    if (s1.trim().length() > 0) {
                        testResult = s1.trim() + " ";
                    }
                }
                // `test_id` and `sub_type` must be non-null here, because `getTest` trims both.
                Test currentTest = getTest((String) data.getValueAt(i, "test_id"), (String) data.getValueAt(i, "sub_type"));
                if (currentTest != null) {
                    testInfo = currentTest.getDescription();
                    refRange = currentTest.getReferenceRange();
                    // The inherited `resultFormatter` is only reassigned when a test is found. A
                    // row without a match formats its value with whatever format was set last.
                    resultFormatter = getResultsFormat(currentTest);
                }

                Object o2 = data.getValueAt(i, "result");
                if (o2 != null) {
                    // `DecimalFormat.format(Object)` accepts only `Number` values, so the `result`
                    // column must hold numbers.
                    testResult = testResult + resultFormatter.format(o2);
                }
                // Each result adds exactly three cells, which completes one row of the
                // three-column results table.
                tableData.addCell(getPdfCell(testInfo, Element.ALIGN_LEFT));
                tableData.addCell(getPdfCell(testResult, Element.ALIGN_RIGHT, bold));
                tableData.addCell(getPdfCell(refRange, Element.ALIGN_LEFT));
                // Append any comment for the test across all three columns

                if (!commentText.trim().isEmpty()) {
                    // The comment cell spans all three columns, so it fills a full row on its own
                    // and keeps later results aligned.
                    tableData.addCell(getPdfCell(commentText, Element.ALIGN_LEFT, 3));
                }

                // Updated after every row, so the change checks always compare against the row
                // just before.
                lastPatient = currentPatient;
                lastSample = currentSample;
            }
            // The loop only records history when the patient changes, so the last patient is
            // recorded here.
            updatePatientHistory(patient);
            // Append the final sample data
            document.add(sampleData);
            document.add(tableData);
            
        } catch (DocumentException de) {
            // A `DocumentException` is only logged, and control falls through to close the
            // document.
            logger.error(de);
        } catch (IOException ioe) {
            logger.error(ioe);
            // An I/O failure is shown to the user, and the method returns without reaching
            // `document.close()`.
            Common.showMessage(this, "Report Failure", "An error has occurred in generating the report - system message is \n "
                    + ioe.getMessage() + "\n" + "If the error message indicates a disk full, re-run the report and save to a local drive.");
            return;
        }
        document.close();

    }

    /**
     * Builds a four-column sample-details table for one sample. Labels are fixed, and values come
     * from the sample, its collection location and its collector.
     */
    protected PdfPTable getSampleHeaderData(String sampleID) throws BadElementException, DocumentException {
        // Column 0 holds labels and column 1 values. If the sample is not found, the value entries
        // stay null.
        String[][] rows = new String[7][2];
        rows[0][0] = "Sample No:";
        rows[1][0] = "Collected:";
        rows[2][0] = "Collected At:";
        rows[3][0] = "Doctor:";
        rows[4][0] = "Condn Code:";
        rows[5][0] = "External ID:";
        rows[6][0] = "Comments:";

        Sample sam = Sample.selectBySampleID(sampleID);
        if (sam != null) {
            String hospitalName = "Unknown Hospital.";
            Hospital collected = Hospital.selectByID(sam.getLocationID());
            if (collected != null) {
                hospitalName = collected.getHospitalName();
            }

            String doctorName = "Unknown Doctor.";
            Doctor collector = Doctor.selectByID(sam.getCollectorID());
            if (collector != null) {
                doctorName = collector.getContactName();
            }
            String formattedCollection = "";
            if (sam.getCollectionTimestamp() != null) {
                formattedCollection = timeFormatter.format(sam.getCollectionTimestamp());
            } else {
                // When there is no collection time, the receipt time is shown instead and marked
                // with "(*Rec'd*)" to make the substitution visible.
                formattedCollection = timeFormatter.format(sam.getReceiptTimestamp()) + " (*Rec'd*)";
            }

            rows[0][1] = sam.getSampleID();
            rows[1][1] = formattedCollection;
            rows[2][1] = hospitalName;
            rows[3][1] = doctorName;
            rows[4][1] = sam.getSampleCondition();
            rows[5][1] = sam.getExternalXRef();
            rows[6][1] = sam.getRemarks();
        }

        PdfPTable dataTab = new PdfPTable(4);
        dataTab.setWidthPercentage(100);
        // Relative widths 15/35/15/35 of the full page width give two label/value pairs per row.
        dataTab.setWidths(new int[]{15, 35, 15, 35});

        // Add blank spacer rows above the sample details heading
        PdfPCell h0 = new PdfPCell(new Phrase(" ", FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        h0.setColspan(dataTab.getNumberOfColumns());
        h0.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        h0.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        h0.setBorder(PdfPCell.NO_BORDER);

        // Added twice to give two blank full-width spacer rows above the heading.
        dataTab.addCell(h0);
        dataTab.addCell(h0);

        PdfPCell h1 = new PdfPCell(new Phrase("Sample Details", FontFactory.getFont("Helvetica", 12, Font.BOLD)));
        h1.setBackgroundColor(Color.LIGHT_GRAY);
        h1.setColspan(dataTab.getNumberOfColumns());
        h1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        h1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        h1.setBorder(PdfPCell.NO_BORDER);

        dataTab.addCell(h1);
        // Insert a spacer row in the background color.
        h1.setPhrase(new Phrase(" "));
        // The heading cell is reused as a spacer by copying `h0`'s background, so the spacer row
        // matches the blank rows above instead of the grey heading.
        h1.setBackgroundColor(h0.getBackgroundColor());
        dataTab.addCell(h1);

        PdfPCell c1 = new PdfPCell();
        c1.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        c1.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        c1.setBorder(PdfPCell.NO_BORDER);

        PdfPCell c2 = new PdfPCell();
        c2.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        c2.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        c2.setBorder(PdfPCell.NO_BORDER);

        c1.setPhrase(new Phrase(rows[0][0], FontFactory.getFont("Helvetica", 10)));
        dataTab.addCell(c1);
        c2.setPhrase(new Phrase(rows[0][1], FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        dataTab.addCell(c2);
        c1.setPhrase(new Phrase(rows[1][0], FontFactory.getFont("Helvetica", 10)));
        dataTab.addCell(c1);
        c2.setPhrase(new Phrase(rows[1][1], FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        dataTab.addCell(c2);
        c1.setPhrase(new Phrase(rows[2][0], FontFactory.getFont("Helvetica", 10)));
        dataTab.addCell(c1);
        c2.setPhrase(new Phrase(rows[2][1], FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        // Each row must total four columns. "Sample No" and "Collected" share a row (1+1+1+1), and
        // "Collected At" takes 1 label plus 3 value columns.
        c2.setColspan(3);
        dataTab.addCell(c2);

        c1.setPhrase(new Phrase(rows[3][0], FontFactory.getFont("Helvetica", 10)));
        dataTab.addCell(c1);
        c2.setPhrase(new Phrase(rows[3][1], FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        c2.setColspan(3);
        dataTab.addCell(c2);

        c1.setPhrase(new Phrase(rows[4][0], FontFactory.getFont("Helvetica", 10)));
        dataTab.addCell(c1);
        c2.setPhrase(new Phrase(rows[4][1], FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        // The colspan stays set on the reused `c2`, so it is reset to 1 here. "Condn Code" and
        // "External ID" then share one four-column row.
        c2.setColspan(1);
        dataTab.addCell(c2);

        c1.setPhrase(new Phrase(rows[5][0], FontFactory.getFont("Helvetica", 10)));
        dataTab.addCell(c1);
        c2.setPhrase(new Phrase(rows[5][1], FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        c2.setColspan(1);
        dataTab.addCell(c2);

        c1.setPhrase(new Phrase(rows[6][0], FontFactory.getFont("Helvetica", 10)));
        dataTab.addCell(c1);
        c2.setPhrase(new Phrase(rows[6][1], FontFactory.getFont("Helvetica", 10, Font.BOLD)));
        c2.setColspan(3);
        dataTab.addCell(c2);

        return dataTab;
    }

    /**
     * Returns a three-column results table holding only its header row. `generateReport` appends
     * three cells per result and a full-width row per comment.
     */
    protected PdfPTable getSampleResultData(String sampleID) throws BadElementException, DocumentException {

        String[] columnLabels = {"Test", "Result", "Reference Range"};

        PdfPTable dataTab = new PdfPTable(columnLabels.length);
        dataTab.setWidthPercentage(100);
        // Relative widths 60/15/25 give the test description most of the row and keep the
        // right-aligned result column narrow.
        dataTab.setWidths(new int[]{60, 15, 25});
        dataTab.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);

        for (int i = 0; i < columnLabels.length; i++) {
            dataTab.addCell(new PdfPCell(new Phrase(columnLabels[i],
                    FontFactory.getFont("Helvetica", 10, Font.BOLD))));
        }
        dataTab.getDefaultCell().setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
        dataTab.setSpacingBefore(15f);
        dataTab.setSpacingAfter(15f);
        return dataTab;
    }

    /**
     * Does a linear scan of `testSet` and returns the first test whose code and subtype both
     * match, ignoring case. It logs and returns null when none matches.
     */
    private Test getTest(String id, String subtype) {

        // Trimming here means padded values from the data still match stored test codes.
        id = id.trim();
        subtype = subtype.trim();

        for (int i = 0; i < testSet.size(); i++) {
            Test t = testSet.get(i);
            if (t.getTestCode().equalsIgnoreCase(id) && t.getSubType().equalsIgnoreCase(subtype)) {
                return t;
            }
        }
        logger.debug("No such test as " + id + "/" + subtype);
        return null;
    }

    /**
     * Maps a test's result-format code to the number of decimals shown. 3.14159 prints as "3" for
     * code 0, "3.1" for 1, "3.14" for 2 and "3.142" for 3.
     */
    protected DecimalFormat getResultsFormat(Test t) {
        DecimalFormat f = new DecimalFormat("#####0.#");
        if (t.getResultFormat() != null) {
            if (t.getResultFormat() == 0) {
                f = new DecimalFormat("########");
            } else if (t.getResultFormat() == 1) {
                f = new DecimalFormat("#####0.#");
            } else if (t.getResultFormat() == 2) {
                f = new DecimalFormat("####0.##");
            } else if (t.getResultFormat() == 3) {
                f = new DecimalFormat("###0.###");
            } else {
                // Codes outside 0–3 fall back to one decimal place, the same as a null code.
                f = new DecimalFormat("#####0.#");
            }
        }
        return f;
    }
}
