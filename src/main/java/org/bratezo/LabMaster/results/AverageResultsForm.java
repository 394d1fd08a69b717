/*
 * Builds a Swing window that averages the results of chosen sub types of one test over a sample
 * range and writes each average into the result rows of a target sub type. Picking a test code in
 * the test ID field fires property change events, and propertyChange answers them by reloading the
 * sub type list. Run reads the sample range, the target combo and the list selection, checks them
 * with checkFormFields, and after confirmUpdate starts a worker thread that runs updateDatabase.
 * updateDatabase queries one average per sample and applies each with a prepared update. A caller
 * must call initialise after construction, because that is where the listeners are wired and the
 * window is shown.
 */
package org.bratezo.LabMaster.results;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.dbdata.TestIDField;
import org.bratezo.LabMaster.dbdata.TestSubTypeCombo;
import org.bratezo.LabMaster.dbms.Result;
import org.bratezo.LabMaster.dbms.Test;
import org.bratezo.LabMaster.dbms.TestHeader;
import org.bratezo.LabMaster.reports.forms.SampleRangePanel;
import org.bratezo.core.forms.MemoryWindow;
import org.bratezo.util.SQLWrapper;
import org.bratezo.util.StringUtilities;
import org.bratezo.util.basicField;

/**
 * This code creates an average value of selected sub types within the range supplied by the user.
 *
 */
public class AverageResultsForm extends MemoryWindow implements PropertyChangeListener {
    /**
     * Shared by all instances; updateDatabase logs the SQL text it builds at debug level and logs
     * failures at error level.
     */
    protected static Logger logger = Logger.getLogger(AverageResultsForm.class.getName() );

    /**
     * Only builds and lays out the components; the form stays hidden and its selection listeners
     * are not attached until initialise is called.
     */
    public AverageResultsForm() {
        initComponents();
    }

    /**
     * Creates the widgets, hands the description field and target combo to the test ID field, and
     * lays everything out with GroupLayout: sample range on top, test code and description below
     * it, then the target combo, label and sub type list, with the button panel last.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jPanel1 = new JPanel();
        runButton = new JButton();
        quitButton = new JButton();
        testIDField = new TestIDField();
        testCodeDescription = new basicField();
        targetTestSubTypeCombo = new TestSubTypeCombo();
        jScrollPane1 = new JScrollPane();
        subTypeList = new JList();
        jLabel1 = new JLabel();
        sampleRangePanel = new SampleRangePanel();

        setTitle( "Average Result Data For Test Form" );
        // Closing the window leads to the same cleanup as the Quit button.
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent evt ) {
                formWindowClosing( evt );
            }
        } );

        jPanel1.setBorder( BorderFactory.createEtchedBorder() );

        runButton.setMnemonic( 'r' );
        runButton.setText( "Run" );
        runButton.setPreferredSize( new Dimension( 80, 29 ) );
        runButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                runButtonActionPerformed( evt );
            }
        } );

        jPanel1.add( runButton );

        quitButton.setMnemonic( 'q' );
        quitButton.setText( "Quit" );
        quitButton.setPreferredSize( new Dimension( 80, 29 ) );
        quitButton.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                quitButtonActionPerformed( evt );
            }
        } );

        jPanel1.add( quitButton );

        testIDField.setDisplayField( testCodeDescription );
        testIDField.setLabel( "Select test code to average" );
        testIDField.setSubTypeCombo( targetTestSubTypeCombo );

        // The description field is disabled, so the user cannot type into it.
        testCodeDescription.setEnabled( false );

        targetTestSubTypeCombo.setLabel( "Target S/Type For Average" );
        targetTestSubTypeCombo.setOrientation( 0 );
        // The target starts at sub type "0", which matches the single placeholder entry in the
        // list model below.
        targetTestSubTypeCombo.setTestSubType( "0" );

        // Placeholder model with one entry; propertyChange replaces it with the sub types of the
        // test the user picks.
        subTypeList.setModel( new AbstractListModel() {
            String[] strings = { "0" };

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt( int i ) {
                return strings[i];
            }
        } );
        // With this false, moving focus into the list does not run the input verifier of the
        // component losing focus, so the list can be clicked while another field still fails its
        // check.
        subTypeList.setVerifyInputWhenFocusTarget( false );
        jScrollPane1.setViewportView( subTypeList );

        jLabel1.setText( "Select Sub/Types to Average:" );

        GroupLayout layout = new GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(sampleRangePanel, GroupLayout.DEFAULT_SIZE, 634, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(targetTestSubTypeCombo, GroupLayout.PREFERRED_SIZE, 236, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE)
                        .addGap(3, 3, 3)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 634, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(testIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(testCodeDescription, GroupLayout.DEFAULT_SIZE, 370, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sampleRangePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(testIDField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(testCodeDescription, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(Alignment.TRAILING, false)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                            .addComponent(targetTestSubTypeCombo, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE))
                        .addGap(66, 66, 66))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
                        .addGap(6, 6, 6)))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }//GEN-END:initComponents

    /**
     * Checks the sample range, the test code, the target sub type and the source selection in that
     * order, stopping at the first failure. The last three failures show a message, and the target
     * and source checks also move focus to the failing control. No message is shown here when the
     * sample range fails.
     */
    private boolean checkFormFields() {
        if( !sampleRangePanel.verifyData() )
             return false;
        if( !testIDField.verifySelf() ) {
            Common.showMessage(this, testIDField.getDialogTitle(),
                               testIDField.getDialogMessage());
            return false;
        }
        // An index below zero means nothing is selected in the combo.
        if( targetTestSubTypeCombo.getSelectedIndex() < 0 ) {
            Common.showMessage( this, "No Target Selection",
                                "You need to select a target sub type." );
            targetTestSubTypeCombo.requestFocusInWindow();
            return false;
        }
        if( subTypeList.getSelectedIndices().length == 0 ) {
            Common.showMessage( this, "No Selection To Average",
                               "You need to select 2 or more sub types to average." );
            subTypeList.requestFocusInWindow();
            return false;
        }

        return true;
    }

    private void clearFields(){
    }

    /**
     * Validates the form, then calls confirmUpdate, and only if both succeed runs the update on a
     * separate thread so the event thread is not blocked. While the worker runs, the button turns
     * red with white text reading "Running...".
     */
    private void runButtonActionPerformed( ActionEvent evt ) {
         boolean ok = checkFormFields();
         if( !ok )
             return;
         ok = confirmUpdate();
         if( ok ) {
             // The background is captured before it is recoloured so that the worker can restore
             // it afterwards.
             final Color bg = this.runButton.getBackground();
             runButton.setText( "Running..." );
             runButton.setBackground( Color.RED );
             runButton.setForeground( Color.WHITE );

             Thread worker = new Thread() {
               public void run(){
                   updateDatabase();
                   clearFields();
                   // The button reset is queued onto the event dispatch thread with invokeLater,
                   // where Swing expects component changes to be made.
                   SwingUtilities.invokeLater(new Runnable() {
                       public void run() {
                           AverageResultsForm.this.runButton.setBackground( bg );
                           AverageResultsForm.this.runButton.setForeground( Color.BLACK );
                           AverageResultsForm.this.runButton.setText( "Run" );
                           AverageResultsForm.this.repaint();
                       }
                   });
               }
            };
            worker.start();
         }   // end if ok
    }

    /**
     * Runs two statements. A select averages, per sample, the results of the chosen sub types of
     * the test within the sample range. A prepared update then writes each average into the target
     * sub type's row for that sample. Test code, range bounds and sub types are embedded as quoted
     * literals, while the average and sample ID are bound parameters. The total count of updated
     * rows is reported in a message, or an SQLException is logged and shown instead.
     */
    private void updateDatabase() {
        String targetSubType = (String)targetTestSubTypeCombo.getSelectedItem();
        String sql = "select sample_id, avg(result) from result\n" +
                     " where test_id = " +
                     StringUtilities.quoteString(testIDField.getText()) + "\n" +
                     " and sample_id between " +
                     StringUtilities.quoteString(sampleRangePanel.getStartSample()) +
                     " and " +
                     StringUtilities.quoteString(sampleRangePanel.getFinishSample()) +
                     "\n";
        // Joins the quoted selected sub types with commas for the IN clause. For two selections A
        // and B this gives quoteString(A), a comma, then quoteString(B). checkFormFields ensures
        // at least one is selected on the Run path, so the list is not empty there.
        String subtypes = "";
        Object[] selected = subTypeList.getSelectedValues();
        for( int i = 0;i < selected.length;i++ ) {
            String type = (String)selected[i];
            if( i > 0 )
                subtypes += ",";
            subtypes += StringUtilities.quoteString(type);
        }
        // Grouping by sample_id yields one row per sample holding that sample's average, ordered
        // by sample ID.
        sql = sql + " and sub_type in (" + subtypes + ")\n" +
                    " group by sample_id\n" +
                    " order by sample_id";
        logger.debug( sql );
        // The test code and target sub type are fixed in the statement text, so one prepared
        // statement serves every sample; parameter 1 is the average and parameter 2 is the sample
        // ID.
        String updateSQL = "update result set result = ?\n" +
                           " where test_id = " +
                           StringUtilities.quoteString(testIDField.getText()) + "\n" +
                           " and sub_type = " +
                           StringUtilities.quoteString(targetSubType) + "\n" +
                           " and sample_id = ?" +
                           "\n";
        logger.debug( updateSQL );
        try {
            int updatedRows = 0;
            PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);
            SQLWrapper query = new SQLWrapper( Common.getConnection() );
            query.executeQuery( sql );
            Vector data = query.getData();
            // Each row is a Vector holding the sample ID and then the average. A null average,
            // which SQL AVG returns when every matching result is null, is skipped.
            if( data != null && data.size() > 0 ) {
                for( int i = 0; i < data.size(); i++) {
                    Double avgValue = null;
                    final Vector row = (Vector)data.get( i );
                    final String sampleID = (String)row.get(0);
                    final Number value = (Number)row.get(1);
                    if( value != null) {
                        avgValue = value.doubleValue();
                        // A sample is written only when this lookup returns a non-empty list;
                        // otherwise it is passed over and adds nothing to the count.
                        ArrayList<Result> set = Result.selectResultsForSubType(testIDField.getText(), "1", sampleID );
                        if( set != null && !set.isEmpty() ) {
                            psql.setDouble( 1, avgValue  );
                            psql.setString( 2, sampleID );
                            // executeUpdate returns the number of rows changed for this sample,
                            // which can be more than one, and that number is added to the running
                            // total.
                            updatedRows += psql.executeUpdate();
                        } 
                    }
                }
            }
            psql.close();
            Common.showMessage( this, "Update Complete", 
                                "A total of " + updatedRows + " rows were updated.");
        } catch( SQLException ex ) {
          logger.error(ex);
          Common.showMessage( this, "Update Failed",
                              "The update could not be completed: " + ex.getMessage() );
        }
    }

    /**
     * Quit and window closing both end in the same cleanup call.
     */
    private void quitButtonActionPerformed( ActionEvent evt ) {
        cleanup();
    }

    private void formWindowClosing( WindowEvent evt ) {
        cleanup();
    }

    /**
     * With no arguments, configures log4j and the Common settings from files in the user's home
     * directory; with any argument, that setup is skipped. In both cases the form is then built
     * and initialise is called to wire it and show it.
     */
    public static void main( String args[] ) {
        if( args.length == 0 ) {
            final String $HOME = System.getProperty("user.home");
            PropertyConfigurator.configure( $HOME + "/log4j.properties" );
            Common.build( $HOME + "/testdbms.conf" );
        }
        AverageResultsForm form = new AverageResultsForm();
        form.initialise();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JButton quitButton;
    private JButton runButton;
    private SampleRangePanel sampleRangePanel;
    /**
     * Source sub types; its model is replaced each time a test is picked, and its selected values
     * feed the IN list in updateDatabase.
     */
    private JList subTypeList;
    /**
     * Its selected item names the sub type whose rows receive the averages.
     */
    private TestSubTypeCombo targetTestSubTypeCombo;
    private basicField testCodeDescription;
    private TestIDField testIDField;
    // End of variables declaration//GEN-END:variables

    /**
     * initialise the form screen. This is an override of the default super
     * class initialise()
     */
    public void initialise() {
        // The superclass setup runs first. The test ID field is then made mandatory and limited to
        // existing codes, and this form subscribes to both of its selection events so that
        // propertyChange can refill the sub type list.
        super.initialise();
        testIDField.setCodeMustExist( true );
        testIDField.setMandatoryDataEntry( true );
        testIDField.setVerifier();
        testIDField.addPropertyChangeListener("SELECTED_TEST", this);
        testIDField.addPropertyChangeListener("SELECTED_TESTCODE", this);
        // The sample range panel is likewise limited to existing codes before it is initialised,
        // and the window is shown last, after the listeners are registered.
        sampleRangePanel.setCodeMustExist( true );
        sampleRangePanel.initialise();
        setVisible(true);
    }

    /*
    * Handle property changes on events Test and TestCode.
    */
    public void propertyChange(PropertyChangeEvent evt) {
        // SELECTED_TEST may carry a Test, a TestHeader or a plain test code string, and each is
        // turned into a sub type list through selectSubTypesForTestCode; SELECTED_TESTCODE carries
        // a string.
        String propertyName = evt.getPropertyName();
        logger.trace("Got property change " + propertyName );
        ArrayList<String> set = null;
        if( propertyName.equals("SELECTED_TEST") ) {
            Object o = evt.getNewValue();
            if( o instanceof Test ) {
                Test t = (Test)evt.getNewValue();
                set = Test.selectSubTypesForTestCode(t);
                logger.debug( "Got test " + t.getTestCode() );
            }
            else if( o instanceof TestHeader ) {
                TestHeader t = (TestHeader)evt.getNewValue();
                set = Test.selectSubTypesForTestCode(t.getTestCode());
                logger.debug( "Got test header " + t.getTestCode() );
            }
            else if( o instanceof String ) {
                String testCode = (String)evt.getNewValue();
                set = Test.selectSubTypesForTestCode(testCode);
                logger.debug( "Got string test code " + testCode );
            }
        }
        else if( propertyName.equals("SELECTED_TESTCODE") ) {
            final String testCode = (String)evt.getNewValue();
            set = Test.selectSubTypesForTestCode(testCode);
            logger.debug( "Got string test code " + testCode );
        }

        // When no list was produced, because of another event name, a value of another type or a
        // null lookup result, the current list model stays in place.
        if( set != null ) {
            // The sub types are copied into an array and wrapped in a new model; setting a new
            // model on a JList clears its selection, so earlier picks are dropped.
            final String[] list  = new String[set.size()];
            for( int i = 0; i < set.size(); i++ )
                list[i] = set.get(i);
            subTypeList.setModel( new AbstractListModel() {
                String[] strings = list;
                public int getSize() { return strings.length; }
                public Object getElementAt(int i) { return strings[i]; }
            } );
        }
    }
}
