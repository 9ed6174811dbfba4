// Stand-in for the business platform: entity types, read from the schema files.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Schema;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entityName) {
        return Schema.type(entityName);
    }
}
