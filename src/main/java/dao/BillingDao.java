package dao;

import androidx.room.Dao;

/**
 * The DAO of the billing library's BillingDb. Nothing in the app reads or writes the billing
 * database, so it declares no queries.
 */
@Dao
public interface BillingDao {
}
