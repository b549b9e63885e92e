// Stand-in for the host platform (kd.bos), not its real code: a combo item; the schema declares none.
package kd.bos.entity;

public class ValueMapItem {
}
