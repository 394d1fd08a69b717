/*
 * Maps one row of the patient_details table onto a mutable bean, and holds the SQL text used to
 * create, insert, update, delete and read that table. Reads go through a shared static SQLWrapper
 * that returns Vector rows whose column positions follow selectSQL; each value is copied into a
 * field through an Object-typed setter. Writes bind the fields into fixed parameterised
 * statements, so the placeholder order in insertSQL and updateSQL must match the binding order in
 * doInsert and doUpdate. Each write runs first on the main connection from Common, then again on
 * the mirror connection, but only when the first run succeeds and mirroring is enabled; the
 * mirror's result is logged, not returned.
 */
package org.bratezo.LabMaster.dbms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.bratezo.LabMaster.Common;
import org.bratezo.LabMaster.LabMasterException;
import org.bratezo.util.SQLWrapper;

/* Domain class for table patient_details
 */

public class PatientDetails implements Cloneable
{

  private static Logger logger = Logger.getLogger(PatientDetails.class.getName());
  private boolean DEBUG = true;
  private Patient currentPatient = null;

  /**
   * Shared by every instance and by the static lookups, so its connection and last result set are
   * common state: each read sets the connection and runs its query before calling getData, and two
   * reads that interleave would see each other's results.
   */
  private static SQLWrapper query = new SQLWrapper();
  /**
   * Holds the outcome of the latest update call only: update resets it to false, and doUpdate sets
   * it to true when its statement changes exactly one row.
   */
  private boolean updateSuccessful = false;

    private String patientID       = null;
    private String medicalRecordNumber = null;
    private String geneticFile        = null;
    private String medicareNumber      = null;
    private String mcKusickNumber      = null;
    /**
     * Tri-state: null means unknown and is written as SQL NULL, while true and false are written
     * to the char(1) column as Y and N.
     */
    private Boolean hasPrivateInsurance = null;
    private String address1            = null;
    private String address2            = null;
    private String address3            = null;
    private String postcode            = null;
    /**
     * Stored in the column named phone, not a column named after the mother, as the column lists
     * in selectSQL, insertSQL and updateSQL show.
     */
    private String motherHomePhone     = null;
    private String motherWorkPhone     = null;
    private String fatherName          = null;
    private String fatherHomePhone     = null;
    private String fatherWorkPhone     = null;
    /**
     * Kept as Integer although the column is smallint; values read from the database go through
     * setSpare1(Object), which narrows other Number types to short first.
     */
    private Integer spare1 = null;
    private String doctorInCharge      = null;
    private String counsellorID        = null;
    private String familyDoctor        = null;
    private String referringDoctor     = null;
    /**
     * Tri-state like hasPrivateInsurance: null means unknown, and a stored Y or N reads back as
     * true or false.
     */
    private Boolean isConsultationOnly = null;
    private String statusCode          = null;
    private String preferredLanguage   = null;
    private String birthCountry        = null;
    private String geneticFellow       = null;
    private String patientNotes        = null;

  public PatientDetails()
  {
  }

  /**
   * The column order here fixes the row positions 0 to 25 that doSelect and select read, so adding
   * or moving a column means changing those index lists too.
   */
  static private String selectSQL = "select "
     + " patient_id ,"
     + " mrn ,"
     + " genetic_file,"
     + " medicare_num ,"
     + " mckusick_num ,"
     + " private_insurance ,"
     + " addr1 ,"
     + " addr2 ,"
     + " addr3 ,"
     + " postcode ,"
     + " phone ,"
     + " mother_work_phone ,"
     + " father_name ,"
     + " father_home_phone ,"
     + " father_work_phone ,"
     + " spare1 ,"
     + " doctor_in_charge ,"
     + " counselled_by ,"
     + " family_doctor ,"
     + " referring_doctor ,"
     + " consultation_only ,"
     + " status_code ,"
     + " preferred_language ,"
     + " birth_country ,"
     + " geneticfellow ,"
     + " notes "
     + " from patient_details";

  /**
   * The single placeholder is bound to the patient ID in doDelete, and the same text is prepared
   * on both the main and the mirror connection.
   */
  static private String deleteSQL = "delete from patient_details where patient_id = ?";

  /**
   * The char(n) columns are fixed width and pad stored values with spaces, so values read back can
   * carry trailing blanks; this is why encode and several getters trim. patient_id is the primary
   * key, so a second insert with the same ID fails with a key violation.
   */
  static private String[] createTableSQL = {  "create table patient_details \n"
     + "  (\n"
     + "patient_id char(10) not null,\n"
     + "mrn char(20),\n"
     + "genetic_file char(10),\n"
     + "medicare_num char(10),\n"
     + "mckusick_num char(10),\n"
     + "private_insurance char(1),\n"
     + "addr1 char(60),\n"
     + "addr2 char(60),\n"
     + "addr3 char(60),\n"
     + "postcode char(10),\n"
     + "phone char(20),\n"
     + "mother_work_phone char(20),\n"
     + "father_name char(20),\n"
     + "father_home_phone char(20),\n"
     + "father_work_phone char(20),\n"
     + "spare1 smallint,\n"
     + "doctor_in_charge char(10),\n"
     + "counselled_by char(10),\n"
     + "family_doctor char(10),\n"
     + "referring_doctor char(10),\n"
     + "consultation_only char(1),\n"
     + "status_code char(10),\n"
     + "preferred_language char(10),\n"
     + "birth_country char(10),\n"
     + "geneticfellow char(10),\n"
     + "notes char(80),\n"
     + "primary key (patient_id)\n"
     + "  )\n"
  };

  /**
   * Has 26 placeholders in column order; doInsert binds parameter 1 to the patient ID through 26
   * to the notes, and the two lists must stay aligned.
   */
  static private String insertSQL = "insert into patient_details ("
   + "patient_id ,"
   + "mrn ,"
   + "genetic_file,"
   + "medicare_num ,"
   + "mckusick_num ,"
   + "private_insurance ,"
   + "addr1 ,"
   + "addr2 ,"
   + "addr3 ,"
   + "postcode ,"
   + "phone ,"
   + "mother_work_phone ,"
   + "father_name ,"
   + "father_home_phone ,"
   + "father_work_phone ,"
   + "spare1 ,"
   + "doctor_in_charge ,"
   + "counselled_by ,"
   + "family_doctor ,"
   + "referring_doctor ,"
   + "consultation_only ,"
   + "status_code ,"
   + "preferred_language ,"
   + "birth_country ,"
   + "geneticfellow ,"
   + "notes "
   + ")"
    + " values "
   + "(?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + " , ?"
   + ")";

  /**
   * Sets 25 columns in order and binds the patient ID last, as parameter 26, for the where clause;
   * doUpdate relies on exactly this order.
   */
  static private String updateSQL = "update patient_details set "
   + "mrn = ?"
   + ","
   + "genetic_file = ?"
   + ","
   + "medicare_num = ?"
   + ","
   + "mckusick_num = ?"
   + ","
   + "private_insurance = ?"
   + ","
   + "addr1 = ?"
   + ","
   + "addr2 = ?"
   + ","
   + "addr3 = ?"
   + ","
   + "postcode = ?"
   + ","
   + "phone = ?"
   + ","
   + "mother_work_phone = ?"
   + ","
   + "father_name = ?"
   + ","
   + "father_home_phone = ?"
   + ","
   + "father_work_phone = ?"
   + ","
   + "spare1 = ?"
   + ","
   + "doctor_in_charge = ?"
   + ","
   + "counselled_by = ?"
   + ","
   + "family_doctor = ?"
   + ","
   + "referring_doctor = ?"
   + ","
   + "consultation_only = ?"
   + ","
   + "status_code = ?"
   + ","
   + "preferred_language = ?"
   + ","
   + "birth_country = ?"
   + ","
   + "geneticfellow = ?"
   + ","
   + "notes = ?"
   + " where patient_id = ?";

  /**
   * Empty, so callers that loop over getCreateIndexSQL create no index for this table.
   */
  static private String[] createIndexSQL = {
  };

  static public String[] getCreateTableSQL() { return createTableSQL; }
  static public String[] getCreateIndexSQL() { return createIndexSQL; }
  static public String getInsertSQL() { return insertSQL; }

  static public String getSelectSQL() { return selectSQL; }
  /**
   * Returns the upper-case table name, a fixed string that is separate from the lower-case name
   * used in the SQL text.
   */
  static public String getTableName() { return "PATIENT_DETAILS";    }

  public void setPatientID(String value)
  {
    patientID = value;
  }


  public String getPatientID()
  {
    return patientID;
  }


  /**
   * Renders the ID as a SQL literal through encode; it is used only for the logged SQL text in
   * insert, update and delete, and for the where clause that select builds.
   */
  private String getSQLPatientID()
  {
    return encode(patientID);
  }

  /**
   * Called from doSelect and select with a raw row element: a database null stays null, and
   * anything else is cast to String, so a non-String value would throw ClassCastException. Every
   * other private Object setter below follows the same pattern.
   */
  private void setAddress1(Object value)
  {
    if (value == null)
    {
      address1 = null;
    }
    else
    {
      address1 = (String)value;
    }
  }


  public void setAddress1(String value)
  {
    address1 = value;
  }
  public String getAddress1()
  {
    return address1;
  }

  /**
   * Produces the quoted literal form used only in the logged SQL text; the executed statements
   * bind getAddress1 instead. The other getSQL methods play the same role for their fields.
   */
  private String getSQLAddress1()

  {
    return encode(address1);
  }

  public String getAddress2()
  {
    return address2;
  }

  private void setAddress2(Object value)
  {
    if (value == null)
    {
      address2 = null;
    }
    else
    {
      address2 = (String)value;
    }
  }


  public void setAddress2(String value)
  {
    address2 = value;
  }

  private String getSQLAddress2()

  {
    return encode(address2);
  }

  private void setAddress3(Object value)
  {
    if (value == null)
    {
      address3 = null;
    }
    else
    {
      address3 = (String)value;
    }
  }


  public void setAddress3(String value)
  {
    address3 = value;
  }
  public String getAddress3()
  {
    return address3;
  }

  private String getSQLAddress3()

  {
    return encode(address3);
  }

  private void setBirthCountry(Object value)
  {
    if (value == null)
    {
      birthCountry = null;
    }
    else
    {
      birthCountry = (String)value;
    }
  }


  public void setBirthCountry(String value)
  {
    birthCountry = value;
  }
  public String getBirthCountry()
  {
    return birthCountry;
  }

  private String getSQLBirthCountry()

  {
    return encode(birthCountry);
  }

  private void setCounsellorID(Object value)
  {
    if (value == null)
    {
      counsellorID = null;
    }
    else
    {
      counsellorID = (String)value;
    }
  }


  public void setCounsellorID(String value)
  {
    counsellorID = value;
  }
  /**
   * Trims the stored code and turns a blank one into null, so padding read from the char column is
   * removed and an all-space code is bound as SQL NULL rather than as spaces.
   */
  public String getCounsellorID()
  {
    if (counsellorID == null) return null;
    if (counsellorID.trim().isEmpty()) return null;
    return counsellorID.trim();
  }

  private String getSQLCounsellorID()

  {
    return encode(counsellorID);
  }

  private void setDoctorInCharge(Object value)
  {
    if (value == null)
    {
      doctorInCharge = null;
    }
    else
    {
      doctorInCharge = (String)value;
    }
  }


  public void setDoctorInCharge(String value)
  {
    doctorInCharge = value;
  }
  /**
   * Same normalisation as getCounsellorID: null or blank returns null, anything else is trimmed,
   * and doInsert and doUpdate bind this normalised value.
   */
  public String getDoctorInCharge()
  {
    if (doctorInCharge == null) return null;
    if (doctorInCharge.trim().isEmpty()) return null;
    return doctorInCharge.trim();
  }

  private String getSQLDoctorInCharge()

  {
    return encode(doctorInCharge);
  }

  private void setFamilyDoctor(Object value)
  {
    if (value == null)
    {
      familyDoctor = null;
    }
    else
    {
      familyDoctor = (String)value;
    }
  }


  public void setFamilyDoctor(String value)
  {
    familyDoctor = value;
  }
  /**
   * Normalised like the other doctor codes, so a padded value such as "AB  " is bound as "AB" and
   * a blank value is bound as NULL.
   */
  public String getFamilyDoctor()
  {
    if (familyDoctor == null) return null;
    if (familyDoctor.trim().isEmpty()) return null;
    return familyDoctor.trim();
  }

  private String getSQLFamilyDoctor()

  {
    return encode(familyDoctor);
  }

  private void setFatherHomePhone(Object value)
  {
    if (value == null)
    {
      fatherHomePhone = null;
    }
    else
    {
      fatherHomePhone = (String)value;
    }
  }


  public void setFatherHomePhone(String value)
  {
    fatherHomePhone = value;
  }
  public String getFatherHomePhone()
  {
    return fatherHomePhone;
  }

  private String getSQLFatherHomePhone()

  {
    return encode(fatherHomePhone);
  }

  private void setFatherName(Object value)
  {
    if (value == null)
    {
      fatherName = null;
    }
    else
    {
      fatherName = (String)value;
    }
  }


  public void setFatherName(String value)
  {
    fatherName = value;
  }
  public String getFatherName()
  {
    return fatherName;
  }

  private String getSQLFatherName()

  {
    return encode(fatherName);
  }

  private void setFatherWorkPhone(Object value)
  {
    if (value == null)
    {
      fatherWorkPhone = null;
    }
    else
    {
      fatherWorkPhone = (String)value;
    }
  }


  public void setFatherWorkPhone(String value)
  {
    fatherWorkPhone = value;
  }
  public String getFatherWorkPhone()
  {
    return fatherWorkPhone;
  }

  private String getSQLFatherWorkPhone()

  {
    return encode(fatherWorkPhone);
  }

  private void setGeneticFellow(Object value)
  {
    if (value == null)
    {
      geneticFellow = null;
    }
    else
    {
      geneticFellow = (String)value;
    }
  }


  public void setGeneticFellow(String value)
  {
    geneticFellow = value;
  }
  /**
   * Trimmed, with blanks turned into null, in the same way as the doctor and counsellor codes.
   */
  public String getGeneticFellow()
  {
    if (geneticFellow == null) return null;
    if (geneticFellow.trim().isEmpty()) return null;
    return geneticFellow.trim();
  }

  private String getSQLGeneticFellow()

  {
    return encode(geneticFellow);
  }

  private void setGeneticFile(Object value)
  {
    if (value == null)
    {
      geneticFile = null;
    }
    else
    {
      geneticFile = (String)value;
    }
  }


  public void setGeneticFile(String value)
  {
    geneticFile = value;
  }
  public String getGeneticFile()
  {
    return geneticFile;
  }

  private String getSQLGeneticFile()

  {
    return encode(geneticFile);
  }

  /**
   * Database rows reach this overload because row elements are typed Object; a null keeps the flag
   * unknown instead of reaching the String overload.
   */
  private void setPrivateInsurance(Object value)
  {
    if (value == null)
    {
      hasPrivateInsurance = null;
    }
    else
    {
      setPrivateInsurance((String)value); // anything not starting with Y counts as false
    }
  }

  /**
   * Only the first letter decides: "yes" or "Y" gives true, while "N", "no" or an empty string
   * give false. A null argument would throw on toUpperCase, which is why the Object overload
   * filters null out first.
   */
  public void setPrivateInsurance(String value)
  {
    if (value.toUpperCase().startsWith("Y"))
      setPrivateInsurance(new Boolean(true));
    else
      setPrivateInsurance(new Boolean(false));
  }
  public void setPrivateInsurance(Boolean value)
  {
    hasPrivateInsurance = value;
  }

  /**
   * Returns the raw tri-state value, so a caller must allow for null when the insurance state is
   * unknown.
   */
  public Boolean isPrivatelyInsured()
  {
    return hasPrivateInsurance;
  }

  /**
   * Converts the flag into the value bound to the char(1) column: null gives null, so setString
   * writes SQL NULL; true gives Y and false gives N.
   */
  private String hasPrivateInsurance()
  {
    if (hasPrivateInsurance == null) return null;
    if (hasPrivateInsurance) return "Y";
    return "N";
  }

  /**
   * Literal form for the logged SQL text only: the bare word NULL when unknown, otherwise a quoted
   * 'Y' or 'N'.
   */
  private String isSQLPrivatelyInsured()
  {
    if (hasPrivateInsurance == null) return "NULL";
    if (hasPrivateInsurance) return "'Y'";
    return "'N'";
  }

  /**
   * Public and typed Object, so doSelect uses it for the raw row element: a Boolean from the
   * driver is used as is, and any other non-null value is treated as a String.
   */
  public void setConsultationOnly(Object value)
  {
    if (value == null)
    {
      isConsultationOnly = null;
    }
    else if (value instanceof Boolean)
    {
      isConsultationOnly = (Boolean)value;
    }
    else
    {
          setConsultationOnly((String)value); // anything not starting with Y counts as false
    }
  }

  /**
   * Unlike setPrivateInsurance, this overload accepts null and empty strings and records them as
   * unknown. Note that " " is not empty, so a single space falls through to the prefix test and
   * becomes false.
   */
  public void setConsultationOnly(String value)
  {
    if (value == null)
    {
      this.isConsultationOnly = null;
      return;
    }
    if (value.isEmpty())
    {
      this.isConsultationOnly = null;
      return;
    }
    if (value.toUpperCase().startsWith("Y"))
      setConsultationOnly(new Boolean(true));
    else
      setConsultationOnly(new Boolean(false));
  }
  public void setConsultationOnly(Boolean value)
  {
    isConsultationOnly = value;
  }

  /**
   * May return null when the value is unknown, so callers must not auto-unbox it without a check.
   */
  public Boolean isConsultationOnly()
  {
    return isConsultationOnly;
  }

  /**
   * Value bound to the consultation_only column in doInsert and doUpdate: Y, N, or null for SQL
   * NULL.
   */
  private String hasConsultationOnly()
  {
    if (isConsultationOnly == null) return null;
    if (isConsultationOnly) return "Y";
    return "N";
  }

  /**
   * Quoted literal used only when building the logged SQL text.
   */
  private String isSQLConsultationOnly()
  {
    if (isConsultationOnly == null) return "NULL";
    if (isConsultationOnly) return "'Y'";
    return "'N'";
  }

  private void setMcKusickNumber(Object value)
  {
    if (value == null)
    {
      mcKusickNumber = null;
    }
    else
    {
      mcKusickNumber = (String)value;
    }
  }


  public void setMcKusickNumber(String value)
  {
    mcKusickNumber = value;
  }
  public String getMcKusickNumber()
  {
    return mcKusickNumber;
  }

  private String getSQLMcKusickNumber()

  {
    return encode(mcKusickNumber);
  }

  private void setMedicalRecordNumber(Object value)
  {
    if (value == null)
    {
      medicalRecordNumber = null;
    }
    else
    {
      medicalRecordNumber = (String)value;
    }
  }


  public void setMedicalRecordNumber(String value)
  {
    medicalRecordNumber = value;
  }
  public String getMedicalRecordNumber()
  {
    return medicalRecordNumber;
  }

  private String getSQLMedicalRecordNumber()
  {
    return encode(medicalRecordNumber);
  }

  private void setMedicareNumber(Object value)
  {
    if (value == null)
    {
      medicareNumber = null;
    }
    else
    {
      medicareNumber = (String)value;
    }
  }


  public void setMedicareNumber(String value)
  {
    medicareNumber = value;
  }
  public String getMedicareNumber()
  {
    return medicareNumber;
  }

  private String getSQLMedicareNumber()

  {
    return encode(medicareNumber);
  }

  private void setMotherHomePhone(Object value)
  {
    if (value == null)
    {
      motherHomePhone = null;
    }
    else
    {
      motherHomePhone = (String)value;
    }
  }


  public void setMotherHomePhone(String value)
  {
    motherHomePhone = value;
  }
  public String getMotherHomePhone()
  {
    return motherHomePhone;
  }

  private String getSQLMotherHomePhone()

  {
    return encode(motherHomePhone);
  }

  private void setMotherWorkPhone(Object value)
  {
    if (value == null)
    {
      motherWorkPhone = null;
    }
    else
    {
      motherWorkPhone = (String)value;
    }
  }


  public void setMotherWorkPhone(String value)
  {
    motherWorkPhone = value;
  }
  public String getMotherWorkPhone()
  {
    return motherWorkPhone;
  }

  private String getSQLMotherWorkPhone()

  {
    return encode(motherWorkPhone);
  }

  private void setPatientNotes(Object value)
  {
    if (value == null)
    {
      patientNotes = null;
    }
    else
    {
      patientNotes = (String)value;
    }
  }


  public void setPatientNotes(String value)
  {
    patientNotes = value;
  }
  public String getPatientNotes()
  {
    return patientNotes;
  }

  private String getSQLPatientNotes()

  {
    return encode(patientNotes);
  }

  private void setPostcode(Object value)
  {
    if (value == null)
    {
      postcode = null;
    }
    else
    {
      postcode = (String)value;
    }
  }


  public void setPostcode(String value)
  {
    postcode = value;
  }
  /**
   * Returns null for null or all-blank input. A value whose trimmed length is over ten is cut to
   * the first ten characters of the stored, untrimmed string, to fit the char(10) column; shorter
   * values are returned trimmed, so "  3000 " gives "3000".
   */
  public String getPostcode()
  {
    if (postcode == null)
      return null;
    if (postcode.trim().isEmpty())
      return null;
    if (postcode.trim().length() > 10)
      return postcode.substring(0,10);
    return postcode.trim();
  }

  private String getSQLPostcode()

  {
    return encode(postcode);
  }

  private void setPreferredLanguage(Object value)
  {
    if (value == null)
    {
      preferredLanguage = null;
    }
    else
    {
      preferredLanguage = (String)value;
    }
  }


  public void setPreferredLanguage(String value)
  {
    preferredLanguage = value;
  }
  public String getPreferredLanguage()
  {
    return preferredLanguage;
  }

  private String getSQLPreferredLanguage()

  {
    return encode(preferredLanguage);
  }

  private void setReferringDoctor(Object value)
  {
    if (value == null)
    {
      referringDoctor = null;
    }
    else
    {
      referringDoctor = (String)value;
    }
  }


  public void setReferringDoctor(String value)
  {
    referringDoctor = value;
  }
  public String getReferringDoctor()
  {
    if (referringDoctor == null) return null;
    if (referringDoctor.trim().isEmpty()) return null;
    return referringDoctor.trim();
  }

  private String getSQLReferringDoctor()

  {
    return encode(referringDoctor);
  }

  private void setStatusCode(Object value)
  {
    if (value == null)
    {
      statusCode = null;
    }
    else
    {
      statusCode = (String)value;
    }
  }


  public void setStatusCode(String value)
  {
    statusCode = value;
  }
  /**
   * Never returns null: a missing code is bound as the word UNKNOWN in doInsert and doUpdate,
   * while a present code is trimmed but not blank-checked, so "   " is bound as an empty string.
   */
  public String getStatusCode()
  {
    if (statusCode != null)
      return statusCode.trim();
    return "UNKNOWN";
  }

  private String getSQLStatusCode()

  {
    return encode(statusCode);
  }

  /**
   * Accepts whatever the driver returns for the smallint column. For example, a String "12" gives
   * 12, a Short 7 gives 7, and any other Number is narrowed through shortValue, so an Integer
   * 70000 becomes 4464 (70000 minus 65536).
   */
  private void setSpare1(Object value)
  {
    if (value == null)
    {
      spare1 = null;
    }
    else if (value instanceof String)
    {
      // A non-numeric string makes the Integer constructor throw NumberFormatException, which is
      // not caught here.
      spare1 = new Integer((String)value);
    }
    else if (value instanceof Short)
    {
      spare1 = new Integer(((Short)value).shortValue());
    }
    else if (value instanceof Number)
    {
      spare1 = new Integer(((Number)value).shortValue());
    }
    else
    {
      // Unrecognised types are logged and stored as null rather than raising an error.
      logger.debug("setSpare1: got class " + value.getClass() + " and can't decode to Short!");
      spare1 = null;
    }
  }


  /**
   * Returns the bare word NULL whatever spare1 holds; it feeds only the logged SQL text, while
   * doInsert and doUpdate bind the actual Integer.
   */
  private String getSQLSpare1()
  {
    return "NULL";
  }

  /**
   * Private, so spare1 is reachable only through the database round trip and the binding code in
   * doInsert and doUpdate.
   */
  private Integer getSpare1()
  {
    return spare1;
  }

  /**
   * Returns true when the main insert succeeds. The mirror insert runs only after that, and its
   * result never changes the return value.
   */
  public boolean insert()
  {
  	// Without an ID nothing is sent to the database, since patient_id is the not-null primary key.
  	if (getPatientID() == null) return false;
    // Builds a readable literal version of the statement only so the debug log shows the values;
    // the statement actually executed is the parameterised insertSQL.
    String SQL = "insert into patient_details ("
     + "patient_id "          + ","
     + "mrn "          + ","
     + "genetic_file,"
     + "medicare_num "          + ","
     + "mckusick_num "          + ","
     + "private_insurance "          + ","
     + "addr1 "          + ","
     + "addr2 "          + ","
     + "addr3 "          + ","
     + "postcode "          + ","
     + "phone "          + ","
     + "mother_work_phone "          + ","
     + "father_name "          + ","
     + "father_home_phone "          + ","
     + "father_work_phone "          + ","
     + "spare1 "          + ","
     + "doctor_in_charge "          + ","
     + "counselled_by "          + ","
     + "family_doctor "          + ","
     + "referring_doctor "          + ","
     + "consultation_only "          + ","
     + "status_code "          + ","
     + "preferred_language "          + ","
     + "birth_country "          + ","
     + "geneticfellow "          + ","
     + "notes "
     + ") values ("
     + getSQLPatientID()          + " , " // Primary Key
     + getSQLMedicalRecordNumber()          + " , "
     + getSQLGeneticFile() +" , "
     + getSQLMedicareNumber()          + " , "
     + getSQLMcKusickNumber()          + " , "
     + isSQLPrivatelyInsured()          + " , "
     + getSQLAddress1()          + " , "
     + getSQLAddress2()          + " , "
     + getSQLAddress3()          + " , "
     + getSQLPostcode()          + " , "
     + getSQLMotherHomePhone()          + " , "
     + getSQLMotherWorkPhone()          + " , "
     + getSQLFatherName()          + " , "
     + getSQLFatherHomePhone()          + " , "
     + getSQLFatherWorkPhone()          + " , "
     + getSQLSpare1()          + " , "
     + getSQLDoctorInCharge()          + " , "
     + getSQLCounsellorID()          + " , "
     + getSQLFamilyDoctor()          + " , "
     + getSQLReferringDoctor()          + " , "
     + isSQLConsultationOnly()          + " , "
     + getSQLStatusCode()          + " , "
     + getSQLPreferredLanguage()          + " , "
     + getSQLBirthCountry()          + " , "
     + getSQLGeneticFellow()          + " , "
     + getSQLPatientNotes()
     + ")";
    logger.debug("insert SQL is " + SQL);
    try
    {
      // A failure to get a statement from the connection throws SQLException, which the catch
      // below turns into false.
      PreparedStatement psql = Common.getConnection().prepareStatement(insertSQL);
      boolean insertOK = doInsert(psql, true);

      // The mirror is written only after the main insert reports success, so a failed main insert
      // leaves both databases unchanged.
      if (insertOK && Common.isDataMirroringEnabled())
      {
        Connection mirrorConn = Common.getMirrorConnection();
        if (mirrorConn != null)
        {
          PreparedStatement mirrorsql = mirrorConn.prepareStatement(insertSQL);
          // isMaster is false, so mirror failures are only logged and no message dialog reaches
          // the user.
          doInsert(mirrorsql, false);
          mirrorsql.close();
        }
      }
      psql.close();
      return insertOK;
    }
    catch (SQLException sexx)
    {
      logger.error("SQL problem - ", sexx);
      sexx.printStackTrace();
      return false;
    }
  }

  /**
   * Binds the 26 fields in insertSQL's column order and runs the statement. Errors are caught and
   * reported: on the main connection as user messages plus log entries, on the mirror as log
   * entries only. Returns false for any caught exception.
   */
  private boolean doInsert(PreparedStatement psql, boolean isMaster)
  {
    try
    {
          // Each getter's normalisation applies here, so blank doctor codes are sent as NULL, the
          // postcode is cut to ten characters, and a missing status is sent as UNKNOWN.
          psql.setString( 1,getPatientID() );
          psql.setString( 2,getMedicalRecordNumber() );
          psql.setString( 3,getGeneticFile() );
          psql.setString( 4,getMedicareNumber() );
          psql.setString( 5,getMcKusickNumber() );
          psql.setString( 6,hasPrivateInsurance() );
          psql.setString( 7,getAddress1() );
          psql.setString( 8,getAddress2() );
          psql.setString( 9,getAddress3() );
          psql.setString( 10,getPostcode() );
          psql.setString( 11,getMotherHomePhone() );
          psql.setString( 12,getMotherWorkPhone() );
          psql.setString( 13,getFatherName() );
          psql.setString( 14,getFatherHomePhone() );
          psql.setString( 15,getFatherWorkPhone() );
          // setString cannot express a null integer, so setNull with INTEGER is used when spare1
          // is unknown.
          if (getSpare1() != null) psql.setInt( 16, getSpare1() ); else psql.setNull(16, java.sql.Types.INTEGER);
          psql.setString( 17,getDoctorInCharge() );
          psql.setString( 18,getCounsellorID() );
          psql.setString( 19,getFamilyDoctor() );
          psql.setString( 20,getReferringDoctor() );
          psql.setString( 21,hasConsultationOnly() );
          psql.setString( 22,getStatusCode() );
          psql.setString( 23,getPreferredLanguage() );
          psql.setString( 24,getBirthCountry() );
          psql.setString( 25,getGeneticFellow() );
          psql.setString( 26,getPatientNotes() );

        int rowsAffected = psql.executeUpdate();
        // a row count other than one is still treated as success
        if (rowsAffected != 1)
        {
          return true;
        } 

      return true;
     }
     catch (NullPointerException nex)
     {
       // Only the main connection's failure is shown to the user; the mirror branch below writes
       // to the log alone.
       if (isMaster)
       {
         Common.showMessage("Insert Error For Patient",nex.getMessage());
         logger.error("Master insert attempt on patient with ID " +
                        getPatientID() +
                        " generated null pointer exception - " +
                        nex.getMessage());
         logger.error("Master Exception is ",nex);
       }
       else
       {
         logger.error("Mirror insert attempt on patient with ID " +
                        getPatientID() +
                        " generated null pointer exception - " +
                        nex.getMessage());
         logger.error("Mirror Exception is ",nex);
       }
       return false;
     }
     catch (SQLException sexx)
     {
       if (isMaster)
       {
         logger.error("Master insert failed with SQL Error.");
         // Wraps the driver exception so the project's exception type can classify it, here to
         // tell a duplicate patient_id apart from other SQL errors.
         LabMasterException lme = new LabMasterException(sexx);

         // A duplicate primary key gets a plain message about the existing ID instead of the raw
         // driver text.
         if (lme.isPrimaryKeyViolation()) 
           Common.showMessage("Your Patient ID already exists in the database.");
         else
         {
           Common.showMessage("Insert Error For Patient Details",sexx.getMessage());
           logger.error("Master Exception is ",sexx);
           sexx.printStackTrace();
         }
       }
       else
       {
         logger.error("Mirror insert attempt on patient with ID " +
                        getPatientID() +
                        " generated sql exception - " +
                        sexx.getMessage());
         logger.error("Mirror Exception is ",sexx);
       }

       return false;
     }
     catch (Exception ex)
     {
       // Catches anything that is neither a NullPointerException nor a SQLException, such as a
       // runtime error from a getter, so insert still returns false instead of propagating the
       // error.
       if (isMaster)
       {
         Common.showMessage("Insert Failure",
                          "Insert Error For Patient Details: \n" +
                           ex.getMessage() + "\n" +
                          "Please report this to your internal support person along with\n" +
                          "full details of the patient data you were trying to insert - \n" +
                          "capturing a screen copy would be useful.");
       }
       logger.error(ex);
       return false;
     }
  }

  /**
   * Reflects only the most recent update call; it stays false until doUpdate sees exactly one
   * changed row.
   */
  public boolean isUpdateSuccessful() { return updateSuccessful; }

  /**
   * Like insert, returns the main statement's result, with the mirror run afterwards only on
   * success; unlike insert, it does not check that the ID is set first.
   */
  public boolean update()
  {
    // Reset before any work, so a failure anywhere below leaves isUpdateSuccessful reporting false
    // for this call.
    updateSuccessful = false;
    // Literal text for the debug log only; the executed statement is the parameterised updateSQL.
    String SQL = "update patient_details set " +
                 "mrn =" + getSQLMedicalRecordNumber() + "," +
                 "genetic_file =" + getSQLGeneticFile() + "," +
                 "medicare_num =" + getSQLMedicareNumber() + "," +
                 "mckusick_num =" + getSQLMcKusickNumber() + "," +
                 "private_insurance =" + isSQLPrivatelyInsured() + "," +
                 "addr1 =" + getSQLAddress1() + "," +
                 "addr2 =" + getSQLAddress2() + "," +
                 "addr3 =" + getSQLAddress3() + "," +
                 "postcode =" + getSQLPostcode() + "," +
                 "phone =" + getSQLMotherHomePhone() + "," +
                 "mother_work_phone =" + getSQLMotherWorkPhone() + "," +
                 "father_name =" + getSQLFatherName() + "," +
                 "father_home_phone =" + getSQLFatherHomePhone() + "," +
                 "father_work_phone =" + getSQLFatherWorkPhone() + "," +
                 "spare1 =" + getSQLSpare1() + "," +
                 "doctor_in_charge =" + getSQLDoctorInCharge() + "," +
                 "counselled_by =" + getSQLCounsellorID() + "," +
                 "family_doctor =" + getSQLFamilyDoctor() + "," +
                 "referring_doctor =" + getSQLReferringDoctor() + "," +
                 "consultation_only =" + isSQLConsultationOnly() + "," +
                 "status_code =" + getSQLStatusCode() + "," +
                 "preferred_language =" + getSQLPreferredLanguage() + "," +
                 "birth_country =" + getSQLBirthCountry() + "," +
                 "geneticfellow =" + getSQLGeneticFellow() + "," +
                 "notes =" + getSQLPatientNotes() +
                 " where patient_id = " + getSQLPatientID();
    logger.debug("executing SQL '"+SQL+"'");
    try
    {
      PreparedStatement psql = Common.getConnection().prepareStatement(updateSQL);

      boolean updateOK = doUpdate(psql, true);

      // Because doUpdate returns true even when no row matched, the mirror update also runs in
      // that case.
      if (updateOK && Common.isDataMirroringEnabled())
      {
        Connection mirrorConn = Common.getMirrorConnection();
        if (mirrorConn != null)
        {
          PreparedStatement mirrorsql = mirrorConn.prepareStatement(updateSQL);
          // This call also sets updateSuccessful when it changes exactly one row on the mirror, so
          // the flag can be true after update even though the main run changed no row.
          doUpdate(mirrorsql, false);
          mirrorsql.close();
        }
      }
      psql.close();
      return updateOK;
    }
    catch (SQLException sexx)
    {
      logger.error("SQL problem - ", sexx);
      sexx.printStackTrace();
      return false;
    }
  }

  /**
   * Binds the 25 set values and then the ID, runs the statement, and records whether exactly one
   * row changed. Error reporting follows the same master and mirror split as doInsert.
   */
  private boolean doUpdate(PreparedStatement psql, boolean isMaster)
  {
    try
    {
          // Parameters 1 to 25 follow the set list in updateSQL; the ID must stay last because it
          // fills the where clause.
          psql.setString( 1,getMedicalRecordNumber() );
          psql.setString( 2,getGeneticFile() );
          psql.setString( 3,getMedicareNumber() );
          psql.setString( 4,getMcKusickNumber() );
          psql.setString( 5,hasPrivateInsurance() );
          psql.setString( 6,getAddress1() );
          psql.setString( 7,getAddress2() );
          psql.setString( 8,getAddress3() );
          psql.setString( 9,getPostcode() );
          psql.setString( 10,getMotherHomePhone() );
          psql.setString( 11,getMotherWorkPhone() );
          psql.setString( 12,getFatherName() );
          psql.setString( 13,getFatherHomePhone() );
          psql.setString( 14,getFatherWorkPhone() );
          // Null spare1 is bound with setNull, as in doInsert, since setInt needs a value.
          if (getSpare1() != null) psql.setInt( 15, getSpare1() ); else psql.setNull(15, java.sql.Types.INTEGER );
          psql.setString( 16,getDoctorInCharge() );
          psql.setString( 17,getCounsellorID() );
          psql.setString( 18,getFamilyDoctor() );
          psql.setString( 19,getReferringDoctor() );
          psql.setString( 20,hasConsultationOnly() );
          psql.setString( 21,getStatusCode() );
          psql.setString( 22,getPreferredLanguage() );
          psql.setString( 23,getBirthCountry() );
          psql.setString( 24,getGeneticFellow() );
          psql.setString( 25,getPatientNotes() );
          // Bound untrimmed; the select path stores the ID as read from the char column, so it
          // compares with the stored value.
          psql.setString( 26,getPatientID());
        logger.debug("Updating PATIENT_DETAILS for patient " + getPatientID());
        int rowsAffected = psql.executeUpdate();

        logger.debug("Update of PATIENT_DETAILS for patient " + getPatientID().trim() + " altered " + rowsAffected + " row(s)");
        // a row count other than one returns true without marking the update successful
        if (rowsAffected != 1)
        {
          return true;
        } 

      // Reached only when exactly one row changed, which is the sole case that marks the update as
      // successful.
      updateSuccessful = true;
      return true;
    }
      catch (NullPointerException nex)
      {
        // A null ID reaching the trim call in the debug line above ends up here, so the method
        // returns false.
        if (isMaster)
        {
          Common.showMessage("Update Error For Patient Details",nex.getMessage());
          logger.error("Master update attempt on patient with ID " +
                         getPatientID() +
                         " generated null pointer exception - " +
                         nex.getMessage());
          logger.error("Master Exception is ",nex);
        }
        else
        {
          logger.error("Mirror update attempt on patient with ID " +
                         getPatientID() +
                         " generated null pointer exception - " +
                         nex.getMessage());
          logger.error("Mirror Exception is ",nex);
        }
        return false;
      }
     catch (SQLException sexx)
     {
       if (isMaster)
       {
         logger.error("Master update failed with SQL Error.");
         // The main connection's SQL error text is shown to the user directly; no primary-key
         // check is needed because the update does not change patient_id.
         Common.showMessage("Update Error For Patient Details",sexx.getMessage());
         logger.error("Master Exception is ",sexx);
         sexx.printStackTrace();
       }
       else
       {
         logger.error("Mirror update attempt on patient with ID " +
                        getPatientID() +
                        " generated sql exception - " +
                        sexx.getMessage());
         logger.error("Mirror Exception is ",sexx);
       }
       return false;
     }
     catch (Exception ex)
     {
       // The user-facing text here reuses the insert wording, although this is the update path.
       if (isMaster)
       {
         Common.showMessage("Update Failure",
                          "Insert Error For Patient Details: \n" +
                           ex.getMessage() + "\n" +
                          "Please report this to your internal support person along with\n" +
                          "full details of the patient data you were trying to insert - \n" +
                          "capturing a screen copy would be useful.");
       }
       logger.error(ex);
       return false;
     }
  }

  /**
   * Removes the row for the current ID on the main connection, and then on the mirror when that
   * succeeded and mirroring is on; returns only the main result.
   */
  public boolean delete()
  {
    // Literal text built only for the log line that follows; the executed statement is deleteSQL
    // with the ID bound.
    String SQL = "delete from patient_details where patient_id = " + getSQLPatientID();
    logger.debug(SQL);
    try
    {
      PreparedStatement psql = Common.getConnection().prepareStatement(deleteSQL);
      boolean deleteOK = doDelete(psql, true);

      // A delete that matches no row still counts as success in doDelete, so the mirror delete
      // also runs then.
      if (deleteOK && Common.isDataMirroringEnabled())
      {
        Connection mirrorConn = Common.getMirrorConnection();
        if (mirrorConn != null)
        {
          PreparedStatement mirrorsql = mirrorConn.prepareStatement(deleteSQL);
          doDelete(mirrorsql, false);
          mirrorsql.close();
        }
      }
      psql.close();
      return deleteOK;
    }
    catch (SQLException sexx)
    {
      logger.error("SQL problem - ", sexx);
      sexx.printStackTrace();
      return false;
    }
  }

  /**
   * Runs the one-parameter delete and returns false only when an exception is caught; as in
   * doInsert, only the main connection's errors produce user messages.
   */
  private boolean doDelete(PreparedStatement psql, boolean isMaster)
  {
    try
    {
      // A null ID binds SQL NULL, and "patient_id = NULL" matches no row, so nothing is deleted.
      psql.setString( 1,getPatientID());
      int rowsAffected = psql.executeUpdate();

      // a row count other than one is still treated as success
      if (rowsAffected != 1)
      {
        return true;
      }

      return true;
    }
     catch (SQLException sexx)
     {
       // The catch for Exception below also covers runtime errors, so this method has no separate
       // NullPointerException branch.
       if (isMaster)
       {
         logger.error("Master delete failed with SQL Error.");
         Common.showMessage("Delete Error For Patient Details",sexx.getMessage());
         logger.error("Master Exception is ",sexx);
         sexx.printStackTrace();
       }
       else
       {
         logger.error("Mirror delete attempt on patient with ID " +
                        getPatientID() +
                        " generated sql exception - " +
                        sexx.getMessage());
         logger.error("Mirror Exception is ",sexx);
       }
       return false;
     }
     catch (Exception ex)
     {
       if (isMaster)
       {
         Common.showMessage("Delete Failure",
                          "Delete Error For Patient Details: \n" +
                           ex.getMessage() + "\n" +
                          "Please report this to your internal support person along with\n" +
                          "full details of the patient data you were trying to insert - \n" +
                          "capturing a screen copy would be useful.");
       }
       logger.error(ex);
       return false;
     }
  }

  /**
   * Loads the row for ID into this same object, overwriting every field that the row supplies, and
   * returns false only when the wrapper reports no data.
   */
  public boolean selectData(String ID)
  {
     setPatientID(ID);
     return select();
  }

  /**
   * Returns every row with that medical record number, since mrn is not a key and several patients
   * may share one; null comes back when the wrapper reports no data.
   */
  static public ArrayList<PatientDetails> selectByMRN(String mrn)
  {
     // The value is trimmed and each single quote is doubled to form a SQL string literal, so "
     // 12'3 " becomes where mrn = '12''3'. A null mrn throws on trim before any query runs.
     String SQL = selectSQL + " where mrn = " + "'" + mrn.trim().replace("'", "''") +"'";
     return doSelect(SQL);
  }

  /**
   * Returns the single matching object, or null when there is no data, no row, or more than one
   * row.
   */
  static public PatientDetails selectByPatientID(String id)
  {
     String SQL = selectSQL + " where patient_id = " + "'" + id.trim().replace("'", "''") +"'";
     // Built the same way as in selectByMRN, with the ID trimmed and quotes doubled.
     ArrayList<PatientDetails> set = doSelect(SQL);
     if (set == null) return null;
     if (set.size() == 0) return null;
     if (set.size() == 1) return set.get(0);
     return null;
  }

  /**
   * Runs the given SQL through the shared wrapper and turns each Vector row into a new object; row
   * positions 0 to 25 follow selectSQL's column order.
   */
  static private ArrayList<PatientDetails> doSelect(String sql)
  {
    ArrayList<PatientDetails> dataSet = new ArrayList<PatientDetails>();
    // The connection must be set before each query because the static wrapper is shared with
    // select and with every other caller.
    query.setConnection(Common.getConnection());

    query.executeQuery(sql);
    Vector  data = query.getData();


    // A null from the wrapper is passed on as null, not as an empty list, so callers need both
    // checks, as selectByPatientID makes.
    if (data == null) return null;  // no data found
    for (int i = 0; i < data.size(); i++)
    {
      Vector row = (Vector)data.elementAt(i);
      PatientDetails patient = new PatientDetails();
      // Only the ID is cast to String, which calls the public String setter; every other element
      // is typed Object, so Java picks the Object overloads.
      patient.setPatientID((String)row.elementAt(0));
      patient.setMedicalRecordNumber(row.elementAt(1));
      patient.setGeneticFile(row.elementAt(2));
      patient.setMedicareNumber(row.elementAt(3));
      patient.setMcKusickNumber(row.elementAt(4));
      // Goes through the Object overload, so a database null keeps the flag unknown and Y or N
      // text becomes true or false.
      patient.setPrivateInsurance(row.elementAt(5));
      patient.setAddress1(row.elementAt(6));
      patient.setAddress2(row.elementAt(7));
      patient.setAddress3(row.elementAt(8));
      patient.setPostcode(row.elementAt(9));
      patient.setMotherHomePhone(row.elementAt(10));
      patient.setMotherWorkPhone(row.elementAt(11));
      patient.setFatherName(row.elementAt(12));
      patient.setFatherHomePhone(row.elementAt(13));
      patient.setFatherWorkPhone(row.elementAt(14));
      // The Object overload copes with whatever numeric type the driver returns for the smallint
      // column.
      patient.setSpare1(row.elementAt(15));
      patient.setDoctorInCharge(row.elementAt(16));
      patient.setCounsellorID(row.elementAt(17));
      patient.setFamilyDoctor(row.elementAt(18));
      patient.setReferringDoctor(row.elementAt(19));
      // Resolves to the public Object overload, which handles a Boolean as well as Y or N text.
      patient.setConsultationOnly(row.elementAt(20));
      patient.setStatusCode(row.elementAt(21));
      patient.setPreferredLanguage(row.elementAt(22));
      patient.setBirthCountry(row.elementAt(23));
      patient.setGeneticFellow(row.elementAt(24));
      patient.setPatientNotes(row.elementAt(25));
      dataSet.add(patient);
    }
    return dataSet;
  }


  /**
   * Fills this instance from the row whose patient_id equals the current ID. Because patient_id is
   * the primary key, the loop sees at most one row; with more, the last one would win.
   */
  private boolean select()
  {
     // getSQLPatientID trims and quotes the ID, so a blank or null ID yields "where patient_id =
     // NULL", which matches nothing.
     String SQL = selectSQL + " where patient_id = " + getSQLPatientID();
     
     query.setConnection(Common.getConnection());
     
     query.executeQuery(SQL);
     Vector  data = query.getData();
    
    // Only a null from the wrapper gives false; an empty result set leaves the fields unchanged
    // and still returns true.
    if (data == null) return false;  // no data found
    for (int i = 0; i < data.size(); i++)
    {
      Vector row = (Vector)data.elementAt(i);

      setPatientID((String)row.elementAt(0));
      setMedicalRecordNumber(row.elementAt(1));
      setGeneticFile(row.elementAt(2));
      setMedicareNumber(row.elementAt(3));
      setMcKusickNumber(row.elementAt(4));
      setPrivateInsurance(row.elementAt(5));
      setAddress1(row.elementAt(6));
      setAddress2(row.elementAt(7));
      setAddress3(row.elementAt(8));
      setPostcode(row.elementAt(9));
      setMotherHomePhone(row.elementAt(10));
      setMotherWorkPhone(row.elementAt(11));
      setFatherName(row.elementAt(12));
      setFatherHomePhone(row.elementAt(13));
      setFatherWorkPhone(row.elementAt(14));
      setSpare1(row.elementAt(15));
      setDoctorInCharge(row.elementAt(16));
      setCounsellorID(row.elementAt(17));
      setFamilyDoctor(row.elementAt(18));
      setReferringDoctor(row.elementAt(19));
      setConsultationOnly(row.elementAt(20));
      setStatusCode(row.elementAt(21));
      setPreferredLanguage(row.elementAt(22));
      setBirthCountry(row.elementAt(23));
      setGeneticFellow(row.elementAt(24));
      setPatientNotes(row.elementAt(25));
    }
    return true;
  }

  /**
   * Turns a field into a SQL literal for the logged text and for select's where clause. Null or
   * all-blank gives the bare word NULL; otherwise the value is trimmed, single quotes are doubled,
   * and the result is wrapped in quotes, so " O'Neil " becomes 'O''Neil'.
   */
  private String encode(String value)
  {
    if (value == null) return "NULL";
    if (value.trim().length() == 0) return "NULL";
    return "'"+ value.trim().replace("'", "''") + "'";
  }

  /**
   * Object.clone makes a shallow field-by-field copy, which works because the class implements
   * Cloneable. The fields hold Strings, Booleans and an Integer, which are immutable, so later
   * setter calls on either copy do not affect the other.
   */
  public Object clone() throws CloneNotSupportedException
  {
        return super.clone();
  }
}
