package com.mellevan.withsea.more;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;

import com.mellevan.withsea.R;
import com.mellevan.withsea.db.WSDBHelperProxy;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.WSModel;
import com.mellevan.withsea.util.WSUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements View.OnClickListener so the monitor button, registered in setEvent, runs the query
 * builder in onClick.
 */
public class MonitorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The table, column, order and where fields hold the raw SQL pieces that onClick puts into the
     * select statement as typed.
     */
    private EditText table;
    private EditText column;
    private EditText order;
    private EditText where;
    private TextView columnLabel;
    private TextView orderLabel;
    private TextView whereLabel;
    /**
     * Holds a free-form statement that rawQueryBtn runs as is.
     */
    private TextView rawQuery;
    private Button rawQueryBtn;
    private Button monitor;
    private LinearLayout listbox;
    private Spinner tableSpinner;
    private ListView list;


    /**
     * setView must run first, because setEvent and setSpinnerItem use the views it binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_monitor_activity);
        setView();
        setEvent();
        setSpinnerItem();
    }

    @Override
    protected void onDestroy() {
        // Releases the list's cursor before the activity is torn down.
        closeMonitor();
        super.onDestroy();
    }

    /**
     * CursorAdapter.changeCursor closes the cursor it replaces, so this frees the cursor from the
     * last query. Before any query the list has no adapter and nothing happens.
     */
    private void closeMonitor() {
        if (list.getAdapter() instanceof CursorAdapter) {
            ((CursorAdapter) list.getAdapter()).changeCursor(null);
        }
    }

    private void setView() {
        table = (EditText)findViewById(R.id.table);
        column = (EditText)findViewById(R.id.column);
        order = (EditText)findViewById(R.id.order);
        where = (EditText)findViewById(R.id.where);
        monitor = (Button)findViewById(R.id.monitor);
        listbox = (LinearLayout)findViewById(R.id.listbox);
        tableSpinner = (Spinner)findViewById(R.id.table_spinner);
        list = (ListView)findViewById(R.id.db_content_list);
        columnLabel = (TextView)findViewById(R.id.column_label);
        orderLabel = (TextView)findViewById(R.id.order_label);
        whereLabel = (TextView)findViewById(R.id.where_label);
        rawQuery = (TextView)findViewById(R.id.raw_query);
        rawQueryBtn = (Button)findViewById(R.id.raw_query_btn);
    }

    private void setEvent() {
        monitor.setOnClickListener(this);
        tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner items are the table names loaded by setSpinnerItem.
                String select = (String)((ArrayAdapter)parent.getAdapter()).getItem(position);
                table.setText(select);
                column.setText("");
                order.setText("");
                where.setText("");
                // MMSC_BUG_REPORT gets a preset sort of "bugdate desc", so its newest rows come
                // first. Any other table starts with no sort.
                if(select.equals("MMSC_BUG_REPORT")) {
                    order.setText("bugdate desc");
                }else {
                    order.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        whereLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The column picker needs a table name, so an empty table field does nothing.
                if(StringUtils.isEmpty(table.getText())) {
                    return;
                }
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MonitorActivity.this);
                final LayoutInflater inflater = getLayoutInflater();

                alertDialog.setTitle("Column 추가");

                View convertView = inflater.inflate(R.layout.more_monitor_column_item, null);
                final ListView lv = (ListView) convertView.findViewById(R.id.column_list);


                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.simple_list_item_1);
                lv.setAdapter(adapter);
                WSDBHelperProxy wsdb = null;
                SQLiteDatabase db = null;
                Cursor c = null;
                try {
                    StringBuffer query = new StringBuffer();
                    query.append("PRAGMA table_info(" + table.getText() +");");

                    wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
                    db = wsdb.getReadableDatabase();


                    c = db.rawQuery(query.toString(), null);

                    // moveToFirst is false for an unknown or empty table, and the dialog then
                    // opens with an empty list.
                    if (c.moveToFirst()) {
                        do {
                            String value = c.getString(c.getColumnIndex("name"));
                            adapter.add(value);
                        } while (c.moveToNext());
                    }
                } catch(Exception e) {
                    // On failure the error is recorded and the dialog still shows whatever columns
                    // were loaded.
                    WSUtil.saveExceptionInfo(new WSException(e));
                } finally {
                    try {
                        WSModel.Close(c, db, wsdb);
                    }catch(Exception e) {}
                }
                adapter.notifyDataSetChanged();

                alertDialog.setView(convertView);

                // The shown dialog is kept so the item listener below can close it after a pick.
                final AlertDialog dialog = alertDialog.show();

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
                        String checkColumn = (String)(((ArrayAdapter)parent.getAdapter()).getItem(position));
                        // Picks are joined with "and". Picking id and then name gives "id like
                        // '%%' and name like '%%'". An empty pattern between the percent signs
                        // matches any non-null value.
                        if(StringUtils.isEmpty(where.getText())){
                            where.setText(checkColumn + " like '%%'");
                        }else {
                            where.setText(where.getText() + " and "  + checkColumn + " like '%%'");
                        }
                        dialog.cancel();
                    }
                });
            }
        });
        // Runs the typed statement on a writable database. Nothing happens when the field is
        // empty.
        rawQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WSDBHelperProxy wsdb = null;
                SQLiteDatabase db = null;
                try {
                    if (!TextUtils.isEmpty(rawQuery.getText().toString())) {
                        wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
                        db = wsdb.getWritableDatabase();
                        Cursor rc = db.rawQuery(rawQuery.getText().toString(), null);
                        // The cursor from rawQuery is filled lazily, so moving to the first row is
                        // what makes the statement run before the cursor is closed.
                        rc.moveToFirst();
                        rc.close();
                        // Only the statement text is echoed. Result rows are not shown.
                        Toast.makeText(MonitorActivity.this, rawQuery.getText().toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }finally {
                    try {
                        WSModel.Close(null, db, wsdb);
                    }catch(Exception e) {}
                }
            }
        });
    }

    /**
     * Fills the spinner with every table name in sqlite_master, sorted by name.
     */
    private void setSpinnerItem() {
        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            StringBuffer query = new StringBuffer();
            query.append("SELECT * FROM sqlite_master WHERE type='table' order by name asc");

            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();

            c = db.rawQuery(query.toString(), null);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item);

            if (c.moveToFirst()) {
                do {
                    String value = c.getString(c.getColumnIndex("name"));
                    adapter.add(value);
                } while (c.moveToNext());
            }
            // The adapter is attached only on success. If the read fails, the spinner stays empty.
            tableSpinner.setAdapter(adapter);
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }finally {
            try {
                WSModel.Close(c, db, wsdb);
            }catch(Exception e) {}
        }
    }


    @Override
    public void onClick(View v) {
        // Builds the select from the field texts. Table A, empty column, where "x like '%1%'" and
        // empty order give "select  *,1 _id  from A where x like '%1%'".
        String tbl = table.getText().toString();
        String col = column.getText().toString();
        String ord = order.getText().toString();
        String whe = where.getText().toString();
        StringBuffer query = new StringBuffer();

        query.append("select ");
        if(col.isEmpty()) {
            // CursorAdapter needs a column named _id, so a constant 1 is added under that name.
            // Every row gets the same value.
            query.append(" *,1 _id ");
        }else {
            query.append(col+ ", 1 _id ");
        }
        query.append(" from ");
        query.append(tbl);
        // Keywords are added only for non-empty parts, but the part text is appended either way,
        // which adds nothing when it is empty.
        if(!whe.isEmpty()) {
            query.append(" where ");
        }
        query.append(whe);
        if(!ord.isEmpty()) {
            query.append(" order by ");
        }
        query.append(ord);

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        listbox.removeAllViews();

        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item);

        try {
            wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();


            Cursor c = db.rawQuery(query.toString(), null);
            // The column text is passed along so bindView shows the same columns that were
            // selected.
            TableCursorAdapter ada = new TableCursorAdapter(getApplicationContext(),  c, col);
            // The previous cursor is closed only after the new one is made. An exception raised
            // before this point leaves the old rows on screen.
            closeMonitor();
            list.setAdapter(ada);
            ada.notifyDataSetChanged();

        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }finally {
            try {
                WSModel.Close(null, db, wsdb);
            }catch(Exception e) {}
        }
    }

    /**
     * Draws one row per cursor record by filling the inflated row layout with a TextView per
     * column. It is built with autoRequery off.
     */
    private class TableCursorAdapter extends CursorAdapter {
        private String col;
        public TableCursorAdapter(Context context, Cursor c, String col) {
            super(context, c, false);
            this.col = col;
        }
        @Override
        public void bindView(View view, Context context, Cursor c) {
            // Recycled row views still hold the previous record's TextViews, so they are cleared
            // first.
            ViewGroup listbox = (ViewGroup)view;
            listbox.removeAllViews();
            // With no column list, every cursor column is shown, including the added _id.
            if(col.isEmpty()) {
                int ccount = c.getColumnCount();
                for (int idx = 0; idx < ccount; idx++) {
                    String colname = c.getColumnName(idx);
                    String value = c.getString(idx);
                    TextView tv = new TextView(MonitorActivity.this);
                    tv.setText(colname + " : " + value);
                    listbox.addView(tv);
                }
            }else {
                // The column text is split on commas and trimmed, so "id, name" becomes id and
                // name, each looked up by name in the cursor.
                String[] cols = StringUtils.stripAll(StringUtils.split(col,","));
                for(String colname : cols) {
                    String value = c.getString(c.getColumnIndex(colname));
                    TextView tv = new TextView(MonitorActivity.this);
                    tv.setText(colname + " : " + value);
                    listbox.addView(tv);
                }
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = null;
            try {
                String service = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater) context.getSystemService(service);
                // Inflates the row layout that bindView fills. If inflating fails, the error is
                // recorded and null is returned.
                v = li.inflate(R.layout.more_monitor_content_item, parent, false);
            } catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            return v;
        }

    }
}
