/*
 * Holds one column section record as an integer id plus twelve string fields, with every size,
 * grade and count kept as text rather than as a number. The string fields are reached either
 * through the full constructor or by key through getValue and setValue. The keys are the same
 * strings DatabaseHandler uses as table column names, so a record can be copied to and from a
 * table row key by key. Only id has its own typed getter and setter.
 */
package com.velroro.www.columndesign.customClasses;

public class ColumnDefinition {
    /**
     * DatabaseHandler passes its own equal strings into getValue and setValue, so these two sets
     * of keys must stay identical. If they drift apart, lookups match no case.
     */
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

    int id;
    String name;
    String width;
    String depth;
    String clear_cover;
    /**
     * fck is read and written under the grade_of_concrete key and fy under grade_of_steel, so
     * these field names do not match their keys.
     */
    String fck;
    String fy;
    String main_bar_dia;
    String stirrup_dia;
    /**
     * Counts are kept as strings exactly as given, so the seed value "04" keeps its leading zero.
     */
    String no_of_layers_width;
    String no_of_layers_depth;
    String no_of_legs_width;
    String no_of_legs_depth;

    /**
     * Leaves id at 0 and every String field null. DatabaseHandler uses it to fill a record through
     * setValue, and also returns it as is when a name lookup finds no row.
     */
    public ColumnDefinition(){
    }

    public ColumnDefinition(int _id, String _name, String _width, String _depth, String _clear_cover, String _fck, String _fy, String _main_bar_dia, String _stirrup_dia, String _no_of_layers_width, String _no_of_layers_depth, String _no_of_legs_width, String _no_of_legs_depth){
        this.id = _id;
        this.name = _name;
        this.width = _width;
        this.depth = _depth;
        this.clear_cover = _clear_cover;
        this.fck = _fck;
        this.fy = _fy;
        this.main_bar_dia = _main_bar_dia;
        this.stirrup_dia = _stirrup_dia;
        this.no_of_layers_width = _no_of_layers_width;
        this.no_of_layers_depth = _no_of_layers_depth;
        this.no_of_legs_width = _no_of_legs_width;
        this.no_of_legs_depth = _no_of_legs_depth;
    }



    public int getID(){
        return this.id;
    }

    public void setID(int _id){
        this.id = _id;
    }

    /**
     * An unknown key returns the initial "", while a known key whose field was never set returns
     * null. A null key throws NullPointerException, because a String switch hashes its argument.
     * Example: getValue("grade_of_concrete") returns fck.
     */
    public String getValue(String _key){
        String value = "";
        switch (_key) {
            case KEY_NAME:
                value = this.name;
                break;
            case KEY_WIDTH:
                value = this.width;
                break;
            case KEY_DEPTH:
                value = this.depth;
                break;
            case KEY_CLEAR_COVER:
                value = this.clear_cover;
                break;
            case KEY_GRADE_CONCRETE:
                value = this.fck;
                break;
            case KEY_GRADE_STEEL:
                value = this.fy;
                break;
            case KEY_MAIN_DIA:
                value = this.main_bar_dia;
                break;
            case KEY_STIRRUP_DIA:
                value = this.stirrup_dia;
                break;
            case KEY_LAYERS_WIDTH:
                value = this.no_of_layers_width;
                break;
            case KEY_LAYERS_DEPTH:
                value = this.no_of_layers_depth;
                break;
            case KEY_LEGS_WIDTH:
                value = this.no_of_legs_width;
                break;
            case KEY_LEGS_DEPTH:
                value = this.no_of_legs_depth;
                break;
        }
        return value;
    }

    /**
     * An unknown key matches no case and changes nothing. id cannot be set by key; use setID.
     */
    public void setValue(String _key, String _value){
        switch (_key) {
            case KEY_NAME:
                this.name = _value;
                break;
            case KEY_WIDTH:
                this.width = _value;
                break;
            case KEY_DEPTH:
                this.depth = _value;
                break;
            case KEY_CLEAR_COVER:
                this.clear_cover = _value;
                break;
            case KEY_GRADE_CONCRETE:
                this.fck = _value;
                break;
            case KEY_GRADE_STEEL:
                this.fy = _value;
                break;
            case KEY_MAIN_DIA:
                this.main_bar_dia = _value;
                break;
            case KEY_STIRRUP_DIA:
                this.stirrup_dia = _value;
                break;
            case KEY_LAYERS_WIDTH:
                this.no_of_layers_width = _value;
                break;
            case KEY_LAYERS_DEPTH:
                this.no_of_layers_depth = _value;
                break;
            case KEY_LEGS_WIDTH:
                this.no_of_legs_width = _value;
                break;
            case KEY_LEGS_DEPTH:
                this.no_of_legs_depth = _value;
                break;
        }
    }

}
