/*
 * Moves each staff record's entry rows into three separate detail entities before the save
 * transaction runs. For each staff it builds duty-org details from aentryentity, use-org details
 * from bentryentity, and multi-dimension details from every sub-entry of each use-org row. It then
 * deletes all existing details with that staff id and saves the new lists. Finally it clears both
 * entries. newDetail gives every detail its staff id and copies the prefixed control and count
 * fields that the target entity has.
 */
package kd.hr.haos.business.opplugin.staff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.staff.DynamicDimensionEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制保存：用编制分录（管辖组织、使用组织及其多维子分录）重建编制的明细数据
 * haos_dutyorgdetail、haos_useorgdetail、haos_muldimendetail，并清空这些分录
 */
public class StaffSaveOpPlugin extends AbstractOperationServicePlugIn {
    /**
     * Lists the fields copied into every detail that defines them: four control fields plus
     * monthstaff1 to monthstaff12, 16 names in all. Each is read with the entry's prefix, so "b"
     * with "yearstaff" reads "byearstaff".
     */
    private static final String[] CONTROL_AND_COUNT_FIELDS = Stream.concat(
        Stream.of("controlstrategy", "elasticcontrol", "elasticcount", "yearstaff"),
        IntStream.rangeClosed(1, 12).mapToObj(i -> "monthstaff" + i)).toArray(String[]::new);

    /** 多维子分录 -> {明细中的维度字段, 分录中的基础资料字段, 字段前缀} */
    private static final Map<String, String[]> MULTI_ENTRIES = new LinkedHashMap<>();

    static {
        // The fixed sub-entries come first, then one per DynamicDimensionEnum constant. The
        // LinkedHashMap order sets the sequence numbers of the multi rows, and a constant reusing
        // an earlier entry name would overwrite that mapping.
        MULTI_ENTRIES.put("centryentity", new String[] {"dutyworkrole", "cdutyworkrole", "c"});
        MULTI_ENTRIES.put("dentryentity", new String[] {"job", "djob", "d"});
        MULTI_ENTRIES.put("eentryentity", new String[] {"laborreltype", "elaborreltype", "e"});
        for (DynamicDimensionEnum dimension : DynamicDimensionEnum.values()) {
            // The constant's name() is used as the field name written on the multi-dimension
            // detail.
            MULTI_ENTRIES.put(dimension.getEntryentityName(),
                new String[] {dimension.name(), dimension.getEntryBaseDataIdentity(), dimension.getPrefix()});
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(DynamicObject[] dataEntities) {
        HRBaseServiceHelper dutyOrgHelper = new HRBaseServiceHelper("haos_dutyorgdetail");
        HRBaseServiceHelper useOrgHelper = new HRBaseServiceHelper("haos_useorgdetail");
        HRBaseServiceHelper multiHelper = new HRBaseServiceHelper("haos_muldimendetail");
        for (DynamicObject staffDyn : dataEntities) {
            long staffId = staffDyn.getLong("id");
            List<DynamicObject> dutyOrgList = new ArrayList<>();
            List<DynamicObject> useOrgList = new ArrayList<>();
            List<DynamicObject> multiList = new ArrayList<>();
            // 管辖组织
            for (DynamicObject entry : staffDyn.getDynamicObjectCollection("aentryentity")) {
                DynamicObject dutyOrg = newDetail(dutyOrgHelper, staffId, entry, "a");
                dutyOrg.set("dutyorg", entry.getLong("adutyorg.id"));
                dutyOrg.set("structlongnumber", entry.getString("astructlongnumber"));
                dutyOrg.set("staffcount", entry.get("astaffcount"));
                dutyOrgList.add(dutyOrg);
            }
            // 使用组织及其多维分录
            int sequence = 0;
            for (DynamicObject entry : staffDyn.getDynamicObjectCollection("bentryentity")) {
                DynamicObject useOrg = newDetail(useOrgHelper, staffId, entry, "b");
                // The use-org detail keeps the entry row's id, and pid is copied as well, so other
                // rows pointing at this id stay consistent after the rebuild.
                useOrg.set("id", entry.getLong("id"));
                useOrg.set("useorg", entry.getLong("buseorg.id"));
                useOrg.set("useorgbo", entry.get("buseorgboid"));
                useOrg.set("pid", entry.get("pid"));
                useOrg.set("sequence", ++sequence);
                useOrg.set("structlongnumber", entry.getString("bstructlongnumber"));
                // The multi-select staff dimension is stored as a list of the selected base-data
                // ids.
                useOrg.set("staffdimension", entry.getDynamicObjectCollection("bstaffdimension").stream()
                    .map(dimension -> dimension.getLong("fbasedataid.id")).collect(Collectors.toList()));
                useOrg.set("yearstaffnumwithsub", entry.get("byearstaffnumwithsub"));
                useOrg.set("staffnumwithsub", entry.get("bstaffnumwithsub"));
                useOrgList.add(useOrg);
                // multiSequence restarts for each use-org row and runs across all of its
                // sub-entries in MULTI_ENTRIES order. For example, two c rows and one d row are
                // numbered 1, 2, 3.
                int multiSequence = 0;
                for (Map.Entry<String, String[]> multiEntry : MULTI_ENTRIES.entrySet()) {
                    String[] fields = multiEntry.getValue();
                    for (DynamicObject multiRow : entry.getDynamicObjectCollection(multiEntry.getKey())) {
                        // fields[2] is the prefix, so a c row's control fields are read as
                        // "ccontrolstrategy", "cyearstaff" and so on.
                        DynamicObject multi = newDetail(multiHelper, staffId, multiRow, fields[2]);
                        multi.set("id", multiRow.getLong("id"));
                        multi.set("useorg", entry.getLong("buseorg.id"));
                        multi.set("sequence", ++multiSequence);
                        // Reads the base-data id, for example "djob.id", and stores it in the
                        // detail field, here job.
                        multi.set(fields[0], multiRow.getLong(fields[1] + ".id"));
                        multiList.add(multi);
                    }
                }
            }
            QFilter[] staffFilter = new QFilter[] {new QFilter("staff", "=", staffId)};
            // Every detail of this staff is deleted first, so a resave replaces the details
            // instead of adding to them, and rows removed from the entries disappear.
            dutyOrgHelper.deleteByFilter(staffFilter);
            useOrgHelper.deleteByFilter(staffFilter);
            multiHelper.deleteByFilter(staffFilter);
            dutyOrgHelper.save(dutyOrgList.toArray(new DynamicObject[0]));
            useOrgHelper.save(useOrgList.toArray(new DynamicObject[0]));
            multiHelper.save(multiList.toArray(new DynamicObject[0]));
            // 明细已单独保存，分录不随编制保存
            staffDyn.getDynamicObjectCollection("aentryentity").clear();
            staffDyn.getDynamicObjectCollection("bentryentity").clear();
        }
    }

    /** 新明细行：编制、控编方式及编制数取自带前缀的分录字段 */
    private static DynamicObject newDetail(HRBaseServiceHelper helper, long staffId, DynamicObject entry,
        String prefix) {
        // The property check lets one field list serve all three detail entities, skipping any
        // name the target entity does not define.
        DynamicObject detail = helper.generateEmptyDynamicObject();
        detail.set("staff", staffId);
        for (String field : CONTROL_AND_COUNT_FIELDS) {
            if (detail.getDynamicObjectType().getProperty(field) != null) {
                detail.set(field, entry.get(prefix + field));
            }
        }
        return detail;
    }
}
