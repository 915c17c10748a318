package com.velroro.www.columndesign.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Input checks, the string lists kept in preferences, and the text of the input table's fields.
 */
public class EigenUtilities {

    /**
     * True when the field holds a number from min to max. Otherwise, an empty field included, the
     * field shows an error on its TextInputLayout.
     */
    public static boolean isValueInBounds(TextInputLayout textInputLayout, float min, float max) {
        String text = textInputLayout.getEditText().getText().toString().trim();
        float value;
        try {
            value = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            textInputLayout.setError("Enter a value");
            return false;
        }
        if (value < min || value > max) {
            textInputLayout.setError(String.format(Locale.US, "Enter a value from %.0f to %.0f", min, max));
            return false;
        }
        textInputLayout.setError(null);
        return true;
    }

    public static boolean isValueNotNull(TextInputLayout textInputLayout) {
        if (textInputLayout.getEditText().getText().toString().trim().isEmpty()) {
            textInputLayout.setError("Enter a name");
            return false;
        }
        textInputLayout.setError(null);
        return true;
    }

    public static boolean areAllTrue(List<Boolean> list) {
        for (Boolean b : list) {
            if (!b) return false;
        }
        return true;
    }

    /**
     * The list is kept as a JSON array under key in the app's default preferences.
     */
    public static void setStringArrayPref(Context context, String key, ArrayList<String> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(key, new JSONArray(values).toString()).commit();
    }

    public static ArrayList<String> getStringArrayPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> values = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Each cell of the table is a TextInputLayout; this is the text of its EditText.
     */
    public static String getStringFromTable(TableLayout table, int row, int column) {
        TableRow tableRow = (TableRow) table.getChildAt(row);
        return ((TextInputLayout) tableRow.getChildAt(column)).getEditText().getText().toString();
    }

    public static void putStringToTable(TableLayout table, int row, int column, String text) {
        TableRow tableRow = (TableRow) table.getChildAt(row);
        ((TextInputLayout) tableRow.getChildAt(column)).getEditText().setText(text);
    }

    /**
     * Position of the spinner entry equal to value, or 0 when there is none.
     */
    public static int getIndex(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                return i;
            }
        }
        return 0;
    }
}
