/*
 * Modal dialog that wraps a QualityAndStandardsDataPanel and forwards test, run-status and
 * initialise calls to it. Once setTestCode or setTest is called, the title names the test.
 */
package org.bratezo.LabMaster.dbms;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;

import org.apache.log4j.Logger;

public class QualityAndStandardsArrayDialog extends JDialog
{
    private static Logger logger =
	    Logger.getLogger(QualityAndStandardsArrayDialog.class.getName());
    private QualityAndStandardsDataPanel detailsPanel =
	    new QualityAndStandardsDataPanel();
    private BorderLayout borderLayout1 = new BorderLayout();

    /**
     * jbInit runs after the super call, so its fixed title and modal flag override the ones passed
     * in. A failure during layout is printed, and the dialog is still built.
     */
    public QualityAndStandardsArrayDialog(Frame frame, String title, boolean modal)
    {
	super(frame, title, modal);
	try
	{
	    jbInit();
	    pack();
	} catch (Exception ex)
	{
	    ex.printStackTrace();
	}
    }

    /**
     * Opens a dialog with no owner and no test set.
     */
    public static void main(String[] args)
    {
	QualityAndStandardsArrayDialog frame = new QualityAndStandardsArrayDialog();
	frame.initialise();
	frame.setVisible(true);
    }

    public QualityAndStandardsArrayDialog()
    {
	this(null, "", false);
    }

    private void jbInit() throws Exception
    {
	this.setModal(true);
	this.setTitle("Quality and Standards Data");
	this.getContentPane().add(detailsPanel, BorderLayout.CENTER);
	detailsPanel.setParentDialog(this);
    }

    public void setTestCode(String code)
    {
	this.setTitle("Quality and Standards Data for Test " + code);
	detailsPanel.setTestCode(code);
    }

    public void setTest(Test currentTest)
    {
	detailsPanel.setTest(currentTest);
	this.setTitle("Quality and Standards Data for Test " + currentTest.getTestCode());
    }

    public void setRunStatus(boolean stat)
    {
	detailsPanel.setRunStatus(stat);
    }

    public void initialise()
    {
	detailsPanel.initialise();
    }
}
