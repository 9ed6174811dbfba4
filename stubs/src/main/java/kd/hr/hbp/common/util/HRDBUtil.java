// Stand-in for the HR base platform: runs SQL. The store's main tables named in the SQL are copied into
// a new in-memory H2 database (one table per entity, one column per plain field, references as ids,
// multi-language texts in the current language), then the SQL runs there with its parameters.
package kd.hr.hbp.common.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.host.Schema;
import kd.bos.host.Store;

public class HRDBUtil {
    /**
     * Only a name straight after FROM or JOIN is copied, so a table listed after a comma, as in
     * "from a, b", gets no copy in the H2 database and the query fails there.
     */
    private static final Pattern TABLE = Pattern.compile("(?i)(?:from|join)\\s+([a-z0-9_]+)");

    /**
     * The route is ignored here, whereas the platform uses it to choose the database; the SQL runs
     * on H2 instead, so it must suit H2's dialect.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:")) {
            Matcher matcher = TABLE.matcher(sql);
            List<String> copied = new ArrayList<>();
            while (matcher.find()) {
                String entity = matcher.group(1).toLowerCase(Locale.ROOT);
                if (!copied.contains(entity)) {
                    copy(connection, entity);
                    copied.add(entity);
                }
            }
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    statement.setObject(i + 1, jdbc(params[i]));
                }
                try (ResultSet rs = statement.executeQuery()) {
                    List<String> columns = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        columns.add(rs.getMetaData().getColumnLabel(i).toLowerCase(Locale.ROOT));
                    }
                    List<Object[]> rows = new ArrayList<>();
                    while (rs.next()) {
                        Object[] row = new Object[columns.size()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = rs.getObject(i + 1);
                            row[i] = row[i] instanceof Timestamp ? new Date(((Timestamp) row[i]).getTime()) : row[i];
                        }
                        rows.add(row);
                    }
                    return new DataSet(columns, rows);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(algoKey + ": " + e.getMessage(), e);
        }
    }

    private static void copy(Connection connection, String entity) throws SQLException {
        MainEntityType type = Schema.type(entity);
        List<DynamicProperty> fields = new ArrayList<>();
        StringBuilder ddl = new StringBuilder("CREATE TABLE \"").append(entity.toUpperCase(Locale.ROOT)).append("\" (");
        for (IDataEntityProperty p : type.getProperties()) {
            String column = column((DynamicProperty) p);
            if (column != null) {
                ddl.append(fields.isEmpty() ? "" : ", ").append('"').append(p.getName().toUpperCase(Locale.ROOT))
                        .append("\" ").append(column);
                fields.add((DynamicProperty) p);
            }
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute(ddl.append(')').toString());
        }
        String insert = "INSERT INTO \"" + entity.toUpperCase(Locale.ROOT) + "\" VALUES ("
                + String.join(", ", Collections.nCopies(fields.size(), "?")) + ")";
        try (PreparedStatement statement = connection.prepareStatement(insert)) {
            for (Map<String, Object> plain : Store.get().table(entity).values()) {
                DynamicObject row = Schema.fromPlain(type, plain);
                for (int i = 0; i < fields.size(); i++) {
                    String name = fields.get(i).getName();
                    Object value = "basedata".equals(fields.get(i).getKind()) ? plain.get(name) : row.get(name);
                    statement.setObject(i + 1, "mltext".equals(fields.get(i).getKind()) ? row.getString(name) : jdbc(value));
                }
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }

    private static String column(DynamicProperty property) {
        switch (property.getKind()) {
            case "long":
            case "basedata":
                return "BIGINT";
            case "int":
                return "INT";
            case "boolean":
                return "BOOLEAN";
            case "date":
                return "TIMESTAMP";
            case "text":
            case "mltext":
                return "VARCHAR";
            // Fields of any other kind get no column, so, unlike the real tables, the copies lack
            // them.
            default:
                return null;
        }
    }

    private static Object jdbc(Object value) {
        return value instanceof Date && !(value instanceof Timestamp) ? new Timestamp(((Date) value).getTime()) : value;
    }
}
