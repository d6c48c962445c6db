/*
 * Callback through which a source hands over rows read from one table.
 */
package pl.norrenix.pg2oracle.work;

import java.util.List;

public interface IDataAsync {

	public void insertData(TableDescription table, List<ColumnData> dataList);

}
