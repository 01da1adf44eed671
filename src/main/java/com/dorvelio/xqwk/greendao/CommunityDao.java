/*
 * Maps Community objects to and from the COMMUNITY table for greenDAO. createTable and dropTable
 * manage the schema. Both bindValues methods write an entity's fields into statement parameters 1
 * to 3, and readKey and readEntity read them back from a cursor, starting at a column offset. The
 * Properties ordinals 0 to 2, the CREATE TABLE column order and the cursor offsets must all agree.
 * After an insert, updateKeyAfterInsert copies the new row id into the entity.
 */
package com.dorvelio.xqwk.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COMMUNITY", in the form greenDAO's generator gives.
 */
public class CommunityDao extends AbstractDao<Community, Long> {

    public static final String TABLENAME = "COMMUNITY";

    /**
     * Properties of entity Community.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id is the _id primary key column; the other two fields use upper-case column names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CommunityId = new Property(2, int.class, "communityId", false, "COMMUNITY_ID");
    }


    public CommunityDao(DaoConfig config) {
        super(config);
    }

    public CommunityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMUNITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COMMUNITY_ID\" INTEGER NOT NULL );"); // 2: communityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMUNITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Community entity) {
        // Clearing first stops a value from an earlier bind on this reused statement from carrying
        // over. Parameters left unbound are then NULL, so a null id lets AUTOINCREMENT pick the
        // key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // communityId is a primitive int, so it is always bound, which suits the NOT NULL column.
        stmt.bindLong(3, entity.getCommunityId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Community entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getCommunityId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Community readEntity(Cursor cursor, int offset) {
        Community entity = new Community( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2) // communityId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Community entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCommunityId(cursor.getInt(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(Community entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Community entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Community entity) {
        // Throws on a null entity, unlike getKey, which returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
