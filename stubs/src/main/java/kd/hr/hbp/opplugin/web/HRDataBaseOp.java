/*
 * Stand-in for the HR platform's operation plug-in base (outside code, not part of this project):
 * adds nothing to the host's plug-in base.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
