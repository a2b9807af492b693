/* Stand-in for the attendance base platform's attendance-file query parameter (outside code, not part of this project). */
package kd.wtc.wtbs.common.model.attfile;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam {

    /** The usual attendance-file fields. */
    public static final String usuallyProperties = "id,boid,number,employee,user,startdate,enddate,enable";

    private final String props;
    private final QFilter filter;

    public AttFileQueryParam(String props, QFilter filter) {
        this.props = props;
        this.filter = filter;
    }

    public String getProps() {
        return props;
    }

    public QFilter getFilter() {
        return filter;
    }
}
