/*
 * Asks the given Media3 HTTP data source factory for a new DataSource and returns it unchanged.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.HttpDataSource;

public abstract class DataSourceUtils {
	public static DataSource createDataSource(HttpDataSource.Factory factory) {
		return factory.createDataSource();
	}
}
