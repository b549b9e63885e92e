// Stand-in for the host platform (kd.bos), not its real code: a combo field; the schema declares no items.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;

public class ComboProp extends TextProp {
    public List<ValueMapItem> getComboItems() {
        return new ArrayList<>();
    }
}
