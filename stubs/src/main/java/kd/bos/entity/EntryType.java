/*
 * Stand-in for the host platform's entry (child table) type (outside code, not part of this project).
 */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {

    private static final long serialVersionUID = 1L;

    public EntryType(String name, List<String> fields) {
        super(name, fields);
    }
}
