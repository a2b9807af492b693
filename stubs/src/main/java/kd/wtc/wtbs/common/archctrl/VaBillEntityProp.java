/* Stand-in for the attendance base platform's leave bill field names read by the archive check (outside code, not part of this project). */
package kd.wtc.wtbs.common.archctrl;

public class VaBillEntityProp {

    public String getEntryEntity() {
        return "entryentity";
    }

    public String getAttFile() {
        return "attfile";
    }

    public String getEntryStartDate() {
        return "entrystartdate";
    }

    public String getBillNo() {
        return "billno";
    }
}
