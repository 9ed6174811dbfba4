// Stand-in for the business platform: the rows of a query, read in full (column labels in lower case).
package kd.bos.algo;

import java.util.List;

public class DataSet implements AutoCloseable {
    private final List<String> columns;
    private final List<Object[]> rows;

    public DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    @Override
    public void close() {
    }
}
