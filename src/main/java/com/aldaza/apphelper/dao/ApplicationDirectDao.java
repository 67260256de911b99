/*
 * Maps ApplicationDirect objects to rows of one SQLite table for greenDAO. Column order is fixed
 * in four places that must agree: the Properties ordinals, the CREATE TABLE statement, the bind
 * indices (ordinal plus one) and the cursor offsets in readKey and readEntity. A row's id is its
 * primary key, assigned by SQLite on insert and copied back into the entity.
 */
package com.aldaza.apphelper.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.aldaza.apphelper.entity.ApplicationDirect;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APPLICATION_DIRECT": one row per quick-launch slot.
 */
public class ApplicationDirectDao extends AbstractDao<ApplicationDirect, Long> {

    public static final String TABLENAME = "APPLICATION_DIRECT";

    /**
     * Properties of entity ApplicationDirect.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key in column _id; the other properties follow in table order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * An int mapped to a NOT NULL column, so it is bound and read with no null check.
         */
        public final static Property Position = new Property(1, int.class, "position", false, "POSITION");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property PackageName = new Property(3, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
    }

    public ApplicationDirectDao(DaoConfig config) {
        super(config);
    }

    public ApplicationDirectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is there; with false it fails instead.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION_DIRECT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"POSITION\" INTEGER NOT NULL ," + // 1: position
                "\"NAME\" TEXT," + // 2: name
                "\"PACKAGE_NAME\" TEXT," + // 3: packageName
                "\"ICON\" TEXT);"); // 4: icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION_DIRECT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApplicationDirect entity) {
        // Bindings persist between uses of a statement, so clearing first makes every skipped null
        // field NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays NULL, letting AUTOINCREMENT choose the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPosition());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
    }

    /**
     * Same binding as the Database overload, for the platform statement; the two must change
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ApplicationDirect entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPosition());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(4, packageName);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds _id; NULL comes back as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ApplicationDirect readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order id, position, name, packageName, icon; offset lets the
        // entity start at any column of a wider cursor.
        ApplicationDirect entity = new ApplicationDirect( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // position
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // packageName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // icon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ApplicationDirect entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPosition(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPackageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(ApplicationDirect entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's row id is the key; storing it lets later
        // updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ApplicationDirect entity) {
        // A null entity yields a null key here, whereas hasKey needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ApplicationDirect entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows update calls to rewrite existing rows.
        return true;
    }

}
