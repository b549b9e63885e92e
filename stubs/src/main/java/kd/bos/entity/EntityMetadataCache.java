// Stand-in for the host platform (kd.bos), not its real code: entity metadata, read from src/main/resources/irew-entities.json.
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;

/**
 * Tables are t_&lt;entity&gt; and t_&lt;entity&gt;_&lt;entry&gt;, columns f&lt;field&gt;; entry rows carry
 * fentryid, fseq and the parent's fid.
 */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = load();

    public static MainEntityType getDataEntityType(String name) {
        return TYPES.get(name);
    }

    public static Collection<MainEntityType> getDataEntityTypes() {
        return TYPES.values();
    }

    private static Map<String, MainEntityType> load() {
        String text;
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/irew-entities.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("irew-entities.json", e);
        }
        Map<String, MainEntityType> types = new LinkedHashMap<>();
        JSONObject schema = JSON.parseObject(text, Feature.OrderedField);
        for (String entity : schema.keySet()) {
            MainEntityType type = new MainEntityType(entity, "t_" + entity);
            type.getProperties().add(new LongProp().init("id", "fid"));
            JSONObject fields = schema.getJSONObject(entity);
            for (String field : fields.keySet()) {
                Object fieldType = fields.get(field);
                if (fieldType instanceof JSONObject) {
                    DynamicObjectType entryType = new DynamicObjectType(field, "t_" + entity + "_" + field);
                    entryType.getProperties().add(new LongProp().init("id", "fentryid"));
                    entryType.getProperties().add(new IntegerProp().init("seq", "fseq"));
                    JSONObject entryFields = (JSONObject) fieldType;
                    for (String entryField : entryFields.keySet()) {
                        entryType.getProperties().add(createProp(entryField, entryFields.getString(entryField)));
                    }
                    type.getProperties().add(new EntryProp(entryType).init(field, null));
                } else {
                    type.getProperties().add(createProp(field, (String) fieldType));
                }
            }
            types.put(entity, type);
        }
        return types;
    }

    private static FieldProp createProp(String name, String fieldType) {
        FieldProp prop;
        switch (fieldType.split(":")[0]) {
            case "Long":
                prop = new LongProp();
                break;
            case "Integer":
                prop = new IntegerProp();
                break;
            case "Decimal":
                prop = new DecimalProp();
                break;
            case "Date":
                prop = new DateProp();
                break;
            case "DateTime":
                prop = new DateTimeProp();
                break;
            case "Boolean":
                prop = new BooleanProp();
                break;
            case "Combo":
                prop = new ComboProp();
                break;
            case "Basedata":
                prop = new BasedataProp(fieldType.substring("Basedata:".length()));
                break;
            default:
                prop = new TextProp();
        }
        return prop.init(name, "f" + name);
    }
}
