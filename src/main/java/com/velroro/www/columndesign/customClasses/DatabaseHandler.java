/*
 * Stores ColumnDefinition records in one SQLite table through SQLiteOpenHelper, seeding three
 * sample sections when the table is created and rebuilding it on any version change. Each method
 * takes the SQLiteDatabase from its caller instead of opening one, so the caller manages the
 * connection, though deleteColumnDefinition closes it. Writes copy fields out of a record by key
 * with getValue. Reads rebuild a record through the full constructor or through setValue. Rows are
 * read by _id or by name, but updated and deleted by name only.
 */
package com.velroro.www.columndesign.customClasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper{

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade, which drops the table and loses
     * every stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "columnDatabase";
    private static final String TABLE_COLUMN_DEFINITION = "columnDefinitions";

    /**
     * Declared INTEGER PRIMARY KEY, so SQLite assigns a value whenever an insert leaves it out, as
     * addColumnDefinition does.
     */
    private static final String KEY_ID = "_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_DEPTH = "depth";
    private static final String KEY_CLEAR_COVER = "clear_cover";
    private static final String KEY_GRADE_CONCRETE = "grade_of_concrete";
    private static final String KEY_GRADE_STEEL = "grade_of_steel";
    private static final String KEY_MAIN_DIA = "main_bar_dia";
    private static final String KEY_STIRRUP_DIA = "stirrup_dia";
    private static final String KEY_LAYERS_WIDTH = "no_of_layers_width";
    private static final String KEY_LAYERS_DEPTH = "no_of_layers_depth";
    private static final String KEY_LEGS_WIDTH = "no_of_legs_width";
    private static final String KEY_LEGS_DEPTH = "no_of_legs_depth";

    public DatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // The table order puts layers_depth before layers_width and legs_depth before legs_width.
        // SELECT * in getAllColumnDefinitions depends on this order for cursor indices 9 to 12.
        String CREATE_COLUMN_DEFINITION_TABLE = "CREATE TABLE " + TABLE_COLUMN_DEFINITION + "(_id INTEGER PRIMARY KEY," +
                "name TEXT, width TEXT, depth TEXT, clear_cover TEXT, grade_of_concrete TEXT, grade_of_steel TEXT, main_bar_dia TEXT, stirrup_dia TEXT, no_of_layers_depth TEXT, no_of_layers_width TEXT, no_of_legs_depth TEXT, no_of_legs_width TEXT" + ");";
        db.execSQL(CREATE_COLUMN_DEFINITION_TABLE);
        // The ids given here are never written, because addColumnDefinition omits _id. SQLite
        // numbers these three rows itself, starting from 1 in the fresh table.
        ColumnDefinition firstData = new ColumnDefinition(1, "Section-1", "350", "450", "30", "35", "500", "32", "12", "04", "04", "04", "04");
        addColumnDefinition(db, firstData);
        ColumnDefinition secondData = new ColumnDefinition(2, "Section-2", "450", "650", "30", "35", "500", "32", "12", "04", "04", "04", "04");
        addColumnDefinition(db, secondData);
        ColumnDefinition thirdData = new ColumnDefinition(3, "Section-3", "550", "750", "30", "35", "500", "32", "12", "04", "04", "04", "04");
        addColumnDefinition(db, thirdData);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Upgrading discards all user rows and leaves only the three seed sections.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COLUMN_DEFINITION);
        onCreate(db);
    }

    //Adding new column definition
    public void addColumnDefinition(SQLiteDatabase db, ColumnDefinition column){
        // _id is not put, so the key comes from SQLite. The schema has no unique constraint on
        // name, so duplicate names can be inserted, and those duplicates affect the name-based
        // update and delete.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, column.getValue(KEY_NAME));
        values.put(KEY_WIDTH, column.getValue(KEY_WIDTH));
        values.put(KEY_DEPTH, column.getValue(KEY_DEPTH));
        values.put(KEY_CLEAR_COVER, column.getValue(KEY_CLEAR_COVER));
        values.put(KEY_GRADE_CONCRETE, column.getValue(KEY_GRADE_CONCRETE));
        values.put(KEY_GRADE_STEEL, column.getValue(KEY_GRADE_STEEL));
        values.put(KEY_MAIN_DIA, column.getValue(KEY_MAIN_DIA));
        values.put(KEY_STIRRUP_DIA, column.getValue(KEY_STIRRUP_DIA));
        values.put(KEY_LAYERS_DEPTH, column.getValue(KEY_LAYERS_DEPTH));
        values.put(KEY_LAYERS_WIDTH, column.getValue(KEY_LAYERS_WIDTH));
        values.put(KEY_LEGS_DEPTH, column.getValue(KEY_LEGS_DEPTH));
        values.put(KEY_LEGS_WIDTH, column.getValue(KEY_LEGS_WIDTH));

        // The row id returned by insert is not used.
        db.insert(TABLE_COLUMN_DEFINITION, null, values);
    }

    /**
     * The id must exist. With no matching row the cursor sits before the first row, and getString
     * throws.
     */
    public ColumnDefinition getColumnDefinition(SQLiteDatabase db, int id){
        Cursor cursor = db.query(TABLE_COLUMN_DEFINITION, new String[] { KEY_ID, KEY_NAME, KEY_WIDTH, KEY_DEPTH, KEY_CLEAR_COVER, KEY_GRADE_CONCRETE, KEY_GRADE_STEEL, KEY_MAIN_DIA, KEY_STIRRUP_DIA, KEY_LAYERS_WIDTH, KEY_LAYERS_DEPTH, KEY_LEGS_WIDTH, KEY_LEGS_DEPTH }, KEY_ID + "=?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // The explicit projection lists width before depth, matching the constructor's parameter
        // order for indices 9 to 12. Index 0 is _id, read as text and parsed back to int.
        ColumnDefinition columndef = new ColumnDefinition(Integer.parseInt(cursor.getString(0)),cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
        cursor.close();

        return columndef;
    }

    /**
     * With no match this returns the empty record from the no-arg constructor (id 0, fields null).
     * If several rows share the name, the first row the cursor yields is used.
     */
    public ColumnDefinition getColumnDefinition(SQLiteDatabase db,String column_name)
    {
        ColumnDefinition columndef = new ColumnDefinition();
        Cursor cursor = db.query(TABLE_COLUMN_DEFINITION, new String[] { KEY_ID, KEY_NAME, KEY_WIDTH, KEY_DEPTH, KEY_CLEAR_COVER, KEY_GRADE_CONCRETE, KEY_GRADE_STEEL, KEY_MAIN_DIA, KEY_STIRRUP_DIA, KEY_LAYERS_WIDTH, KEY_LAYERS_DEPTH, KEY_LEGS_WIDTH, KEY_LEGS_DEPTH }, KEY_NAME + "=?",
                new String[] { column_name }, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Without this check, getString on an empty cursor would throw.
        if(cursor.getCount() != 0) {
            columndef = new ColumnDefinition(Integer.parseInt(cursor.getString(0)), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12));
        }
        cursor.close();
        return columndef;
    }

    //getting all column definitions
    public List<ColumnDefinition> getAllColumnDefinitions(SQLiteDatabase db) {
        List<ColumnDefinition> columnList = new ArrayList<ColumnDefinition>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_COLUMN_DEFINITION;

        // SELECT * returns columns in CREATE TABLE order, so the indices below follow that order,
        // not the projection used by getColumnDefinition.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ColumnDefinition column = new ColumnDefinition();
                // _id comes back as text here and is parsed to int.
                column.setID(Integer.parseInt(cursor.getString(0)));
                column.setValue(KEY_NAME,cursor.getString(1));
                column.setValue(KEY_WIDTH,cursor.getString(2));
                column.setValue(KEY_DEPTH,cursor.getString(3));
                column.setValue(KEY_CLEAR_COVER,cursor.getString(4));
                column.setValue(KEY_GRADE_CONCRETE,cursor.getString(5));
                column.setValue(KEY_GRADE_STEEL,cursor.getString(6));
                column.setValue(KEY_MAIN_DIA,cursor.getString(7));
                column.setValue(KEY_STIRRUP_DIA,cursor.getString(8));
                // Index 9 is no_of_layers_depth and index 10 is no_of_layers_width, following the
                // table's column order.
                column.setValue(KEY_LAYERS_DEPTH,cursor.getString(9));
                column.setValue(KEY_LAYERS_WIDTH,cursor.getString(10));
                column.setValue(KEY_LEGS_DEPTH,cursor.getString(11));
                column.setValue(KEY_LEGS_WIDTH,cursor.getString(12));

                // Adding column definition to list
                columnList.add(column);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return column definition list
        return columnList;
    }

    //update Column definition
    public int updateColumnDefinition(SQLiteDatabase db, ColumnDefinition column) {
        // Name is both a value that gets set and the row selector. A record therefore cannot be
        // renamed through this method, because a new name matches no row.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, column.getValue(KEY_NAME));
        values.put(KEY_WIDTH, column.getValue(KEY_WIDTH));
        values.put(KEY_DEPTH, column.getValue(KEY_DEPTH));
        values.put(KEY_CLEAR_COVER, column.getValue(KEY_CLEAR_COVER));
        values.put(KEY_GRADE_CONCRETE, column.getValue(KEY_GRADE_CONCRETE));
        values.put(KEY_GRADE_STEEL, column.getValue(KEY_GRADE_STEEL));
        values.put(KEY_MAIN_DIA, column.getValue(KEY_MAIN_DIA));
        values.put(KEY_STIRRUP_DIA, column.getValue(KEY_STIRRUP_DIA));
        values.put(KEY_LAYERS_DEPTH, column.getValue(KEY_LAYERS_DEPTH));
        values.put(KEY_LAYERS_WIDTH, column.getValue(KEY_LAYERS_WIDTH));
        values.put(KEY_LEGS_DEPTH, column.getValue(KEY_LEGS_DEPTH));
        values.put(KEY_LEGS_WIDTH, column.getValue(KEY_LEGS_WIDTH));

        // updating row
        return db.update(TABLE_COLUMN_DEFINITION, values, KEY_NAME + " = ?",
                new String[] { column.getValue(KEY_NAME) });
    }

    //Deleting single row
    public void deleteColumnDefinition(SQLiteDatabase db, String column_name) {
        // Removes every row with this name, not just one.
        db.delete(TABLE_COLUMN_DEFINITION, KEY_NAME + " = ?",
                new String[] { column_name });
        // Closes the database handle the caller passed in, so the caller must not use that handle
        // again after this call.
        db.close();
    }

    //Getting column_definintion count
    public int getColumnDefinitionCount(SQLiteDatabase db){
        // Counts by fetching every row and reading the cursor's row count. An empty table gives 0.
        String countQuery = "SELECT * FROM " + TABLE_COLUMN_DEFINITION;
        Cursor cursor = db.rawQuery(countQuery,null);
        int cursor_count = cursor.getCount();
        cursor.close();

        return cursor_count;
    }
}
