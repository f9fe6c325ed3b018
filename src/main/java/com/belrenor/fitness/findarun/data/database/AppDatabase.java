/*
 * Holds one process-wide Room database stored in a file named "routes" and exposes its route DAO.
 * getInstance builds the database on the first call, using the application context so the
 * singleton holds no reference to an activity. It also registers three migrations that take an
 * existing file from schema 2 up to 5 by adding columns to the route table. A failing add of the
 * activity or points column is caught and logged, and the upgrade goes on.
 */
package com.belrenor.fitness.findarun.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.belrenor.fitness.findarun.activity.CalorieCalculator;
import com.belrenor.fitness.findarun.data.database.dao.RouteDao;
import com.crashlytics.android.Crashlytics;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * Cached instance: null until the first getInstance call builds it, then returned by each
     * later call.
     */
    private static AppDatabase INSTANCE;

    public abstract RouteDao routeDao();

    public static AppDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            RoomDatabase.Builder builder = Room.databaseBuilder(
                            context.getApplicationContext(), AppDatabase.class, "routes");
            // Room chains these by version, so a file at version 2 goes through 2→3, then 3→4,
            // then 4→5.
            builder.addMigrations(MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5);
            INSTANCE = (AppDatabase) builder.build();
        }
        return INSTANCE;
    }

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // NOT NULL columns added to a table that already has rows need a default, so existing
            // routes get -1 for duration, calorieBurn and paceValue.
            database.execSQL("ALTER TABLE route "
                    + " ADD COLUMN duration INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE route "
                    + " ADD COLUMN calorieBurn INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE route "
                    + " ADD COLUMN paceName TEXT");
            database.execSQL("ALTER TABLE route "
                    + " ADD COLUMN paceValue REAL NOT NULL DEFAULT -1.0");
            // Existing rows get RUNNING's ordinal as their activity, so reordering the enum
            // constants would change which activity that stored number means.
            int defaultValue = CalorieCalculator.ActivityType.RUNNING.ordinal();
            try {
                database.execSQL("ALTER TABLE route "
                    + " ADD COLUMN activity INTEGER NOT NULL DEFAULT "
                        + defaultValue);
            }
            catch (SQLiteException ex) {
                // The error is logged and swallowed, so a duplicate-column failure does not stop
                // the open.
                Crashlytics.logException(ex);
            }
        }
    };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            int defaultValue = CalorieCalculator.ActivityType.RUNNING.ordinal();
            // The column may already exist after MIGRATION_2_3, so a failure is only logged.
            try {
                database.execSQL("ALTER TABLE route "
                        + " ADD COLUMN activity INTEGER NOT NULL DEFAULT "
                        + defaultValue);
            }
            catch (SQLiteException ex) {
                Crashlytics.logException(ex);
            }
        }
    };

    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                // points is nullable TEXT, so no default is needed and existing rows hold NULL.
                database.execSQL("ALTER TABLE route "
                        + "ADD COLUMN points TEXT");
            }
            catch (SQLiteException ex) {
                // Catching here lets the open continue if the column is already present.
                Crashlytics.logException(ex);
            }
        }
    };
}
