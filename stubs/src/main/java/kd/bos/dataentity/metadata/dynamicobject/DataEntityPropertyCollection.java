// Stand-in for the business platform: the properties of a type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public DataEntityPropertyCollection(Collection<? extends IDataEntityProperty> properties) {
        super(properties);
    }

    /**
     * Ignores onlyDbProperty, returning every complex property; the platform filters by that flag.
     */
    public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
        return stream().filter(p -> p instanceof IComplexProperty).map(p -> (IComplexProperty) p)
                .collect(Collectors.toList());
    }
}
