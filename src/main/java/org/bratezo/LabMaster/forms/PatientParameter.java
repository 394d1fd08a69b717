/*
 * Empty package-private class with no fields, methods or behaviour.
 */
package org.bratezo.LabMaster.forms;

class PatientParameter
{
}
