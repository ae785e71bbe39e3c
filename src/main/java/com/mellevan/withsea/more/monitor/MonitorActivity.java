package com.mellevan.withsea.more.monitor;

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

public class MonitorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Container that is emptied before each new query from the monitor button.
     */
    private LinearLayout listbox;
    /**
     * Result list whose CursorAdapter holds the cursor of the last query; closeListCursor releases
     * it.
     */
    private ListView list;

    private Button monitor;

    /**
     * Table name used by the column, order and where dialogs and by the built SELECT; the spinner
     * overwrites it on each selection.
     */
    private EditText table;

    /**
     * Comma-separated column list for the SELECT; empty means all columns.
     */
    private EditText column;
    private TextView columnLabel;

    /**
     * ORDER BY text, added only when not empty.
     */
    private EditText order;
    private TextView orderLabel;

    /**
     * WHERE text, added only when not empty.
     */
    private EditText where;
    private TextView whereLabel;

    private Spinner tableSpinner;
    /**
     * Free SQL text that the raw query button runs as is.
     */
    private TextView rawQuery;
    private Button rawQueryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        // setView must run before setEvent and setSpinnerItem, because both use the fields it
        // fills.
        setContentView(R.layout.more_monitor_activity);

        setView();

        setEvent();

        // Runs after setEvent so the listener is already attached when the adapter is set, and the
        // spinner's first selection fills the table field.
        setSpinnerItem();

    }

    @Override
    protected void onDestroy(){
        // Closes the cursor still held by the result list before the activity goes away.
        closeListCursor();
        super.onDestroy();
    }

    /**
     * Passes null to changeCursor, which makes CursorAdapter close the cursor it held; when no
     * CursorAdapter is set yet, nothing happens.
     */
    private void closeListCursor(){
        if(list.getAdapter() instanceof CursorAdapter){
            ((CursorAdapter)list.getAdapter()).changeCursor(null);
        }
    }

    private void setView(){

        table = findViewById(R.id.table);
        column = findViewById(R.id.column);
        order = findViewById(R.id.order);
        where = findViewById(R.id.where);
        monitor = findViewById(R.id.monitor);
        listbox = findViewById(R.id.listbox);
        tableSpinner = findViewById(R.id.table_spinner);
        list = findViewById(R.id.db_content_list);

        columnLabel = findViewById(R.id.column_label);
        orderLabel = findViewById(R.id.order_label);
        whereLabel = findViewById(R.id.where_label);

        rawQuery = findViewById(R.id.raw_query);
        rawQueryBtn = findViewById(R.id.raw_query_btn);
    }

    private void setEvent(){

        monitor.setOnClickListener(this);

        tableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner items are plain table-name strings from setSpinnerItem.
                String select = (String) ((ArrayAdapter)adapterView.getAdapter()).getItem(i);
                table.setText(select);
                // A new table resets the three clause fields, since columns picked for the old
                // table may not exist in the new one.
                column.setText(StringUtils.EMPTY);
                order.setText(StringUtils.EMPTY);
                where.setText(StringUtils.EMPTY);

                // Only this table gets a default sort, so its newest rows come first; every other
                // table starts with an empty order field.
                if(select.equals("MMSC_BUG_REPORT")) {
                    order.setText("bugdate desc");
                }else{
                    order.setText(StringUtils.EMPTY);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        columnLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(StringUtils.isEmpty(table.getText())){
                    return;
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MonitorActivity.this);
                LayoutInflater inflater = getLayoutInflater();

                alertDialog.setTitle("컬럼 선택");
                final View convertView = inflater.inflate(R.layout.more_monitor_column_item, null);

                final ListView lv = convertView.findViewById(R.id.column_list);
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);

                lv.setAdapter(adapter);

               WSDBHelperProxy wsdb = null;
                SQLiteDatabase db = null;
                Cursor c = null;
                try {
                    StringBuffer query = new StringBuffer();
                    query.append("PRAGMA table_info(" + table.getText() + ");");
                    wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
                    db = wsdb.getReadableDatabase();
                    c = db.rawQuery(query.toString(), null);

                    // "*" is offered only when the table has at least one column, and it always
                    // comes first in the list.
                    if (c.moveToFirst()) {
                        adapter.add("*");
                        do {
                            String value = c.getString(c.getColumnIndex("name"));
                            adapter.add(value);
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                } finally {
                    try {
                        WSModel.Close(c, db, wsdb);
                    } catch (Exception e) {
                    }
                }
                adapter.notifyDataSetChanged();
                alertDialog.setView(convertView);
                // The dialog reference is kept so a list click can cancel it.
                final AlertDialog dialog = alertDialog.show();

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String checkColumn = (String) ((ArrayAdapter)adapterView.getAdapter()).getItem(i);

                        if(StringUtils.isEmpty(column.getText())){
                            // Picks are joined with commas: choosing id and then name gives
                            // "id,name".
                            column.setText(checkColumn);
                        }else{
                            column.setText(column.getText()+","+checkColumn);
                        }

                        dialog.cancel();
                    }
                });

            }
        });

        orderLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(StringUtils.isEmpty(table.getText())){
                    return;
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MonitorActivity.this);
                LayoutInflater inflater = getLayoutInflater();

                alertDialog.setTitle("컬럼 선택");
                final View convertView = inflater.inflate(R.layout.more_monitor_column_item, null);

                final ListView lv = convertView.findViewById(R.id.column_list);
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);

                lv.setAdapter(adapter);

                WSDBHelperProxy wsdb = null;
                SQLiteDatabase db = null;
                Cursor c = null;
                try {
                    StringBuffer query = new StringBuffer();
                    // Same column lookup as the column dialog, but without the "*" entry, because
                    // "*" cannot be sorted on.
                    query.append("PRAGMA table_info(" + table.getText() + ");");
                    wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
                    db = wsdb.getReadableDatabase();
                    c = db.rawQuery(query.toString(), null);

                    if (c.moveToFirst()) {
                        do {
                            String value = c.getString(c.getColumnIndex("name"));
                            adapter.add(value);
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                } finally {
                    try {
                        WSModel.Close(c, db, wsdb);
                    } catch (Exception e) {
                    }
                }
                adapter.notifyDataSetChanged();
                alertDialog.setView(convertView);
                final AlertDialog dialog = alertDialog.show();

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String checkColumn = (String) ((ArrayAdapter)adapterView.getAdapter()).getItem(i);

                        if(StringUtils.isEmpty(order.getText())){
                            // Each picked column is added as descending: choosing bugdate and then
                            // id gives "bugdate desc,id desc".
                            order.setText(checkColumn+ " desc");
                        }else{
                            order.setText(order.getText()+","+ checkColumn+ " desc");
                        }

                        dialog.cancel();
                    }
                });
            }
        });

        whereLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtils.isEmpty(table.getText())){
                    return;
                }

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MonitorActivity.this);
                LayoutInflater inflater = getLayoutInflater();

                alertDialog.setTitle("Column 추가");
                final View convertView = inflater.inflate(R.layout.more_monitor_column_item, null);

                final ListView lv = convertView.findViewById(R.id.column_list);
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item);
                lv.setAdapter(adapter);

                WSDBHelperProxy wsdb = null;
                SQLiteDatabase db = null;
                Cursor c = null;
                try {
                    StringBuffer query = new StringBuffer();
                    // Same column lookup as the order dialog.
                    query.append("PRAGMA table_info(" + table.getText() + ");");
                    wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
                    db = wsdb.getReadableDatabase();
                    c = db.rawQuery(query.toString(), null);

                    if (c.moveToFirst()) {
                        do {
                            String value = c.getString(c.getColumnIndex("name"));
                            adapter.add(value);
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                } finally {
                    try {
                        WSModel.Close(c, db, wsdb);
                    } catch (Exception e) {
                    }
                }
                adapter.notifyDataSetChanged();
                alertDialog.setView(convertView);
                final AlertDialog dialog = alertDialog.show();

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        String checkColumn = (String) ((ArrayAdapter)adapterView.getAdapter()).getItem(i);

                        if(StringUtils.isEmpty(where.getText())){
                            where.setText(checkColumn + " like '%%'");
                        }else{
                            where.setText(where.getText()+" and "+checkColumn+ " like '%%'");
                        }

                        dialog.cancel();
                    }
                });
            }
        });

        rawQueryBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                WSDBHelperProxy wsdb = null;
                SQLiteDatabase db = null;
                try {
                    // An empty statement returns at once; the finally block still runs, with both
                    // handles null.
                    if(TextUtils.isEmpty(rawQuery.getText().toString())){
                        return;
                    }

                    wsdb = new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
                    db = wsdb.getWritableDatabase();

                    // execSQL runs one statement with no result set, so the text is meant for
                    // writes such as UPDATE, DELETE or DDL.
                    db.execSQL(rawQuery.getText().toString());

                    // The toast echoes the statement only when execSQL did not throw.
                    Toast.makeText(MonitorActivity.this, rawQuery.getText().toString(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                } finally {
                    try {
                        WSModel.Close(null, db, wsdb);
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    private void setSpinnerItem(){

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try{
            StringBuffer query = new StringBuffer();
            // Lists only entries of type 'table', sorted by name, so views and indexes do not
            // appear in the spinner.
            query.append("SELECT * FROM sqlite_master WHERE type='table' order by name asc");
            wsdb =  new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            c = db.rawQuery(query.toString(), null);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);

            if(c.moveToFirst()) {
                do {
                    String value = c.getString(c.getColumnIndex("name"));
                    adapter.add(value);
                } while(c.moveToNext());
            }

            // The adapter is set only when the query succeeds; after a failure the spinner stays
            // without items.
            tableSpinner.setAdapter(adapter);
        }catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }finally{
            try{
                WSModel.Close(c, db, wsdb);
            }catch(Exception e){

            }
        }

    }

    @Override
    public void onClick(View v) {

        // The SELECT is built by plain string joining of the four fields, so their text must
        // already be valid SQL pieces.
        String tbl = table.getText().toString();
        String col = column.getText().toString();
        String ord = order.getText().toString();
        String whe = where.getText().toString();

        StringBuffer query = new StringBuffer();
        query.append("select ");

        if(col.isEmpty()) {
            // CursorAdapter needs a column named _id, so a constant 1 is added as _id to every
            // row. Tracing table T, empty column, where "a=1" and order "b desc" gives "select
            // *,1 _id  from T where a=1 order by b desc".
            query.append(" *,1 _id ");
        }else{
            // Picked columns come first, for example "a,b" gives "select a,b, 1 _id  from T".
            query.append(col+", 1 _id ");
        }

        query.append(" from ");
        query.append(tbl);
        if(!whe.isEmpty()) {query.append(" where ");}
        query.append(whe);
        if(!ord.isEmpty()) {query.append(" order by ");}
        query.append(ord);

        WSDBHelperProxy wsdb = null;
        SQLiteDatabase db = null;

        // 기존 뷰 삭제
        listbox.removeAllViews();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        // The previous result cursor is closed before a new one is opened, so only one stays open.
        closeListCursor();
        try{

            wsdb =  new WSDBHelperProxy(null, WSDBHelperProxy.CURRENT_VERSION);
            db = wsdb.getReadableDatabase();
            // The cursor is not closed here: the adapter keeps reading it while rows scroll, and
            // it is closed by closeListCursor on the next query or in onDestroy.
            Cursor c = db.rawQuery(query.toString(), null);

            // col is passed so the adapter shows either all columns or only the listed ones.
            TableCursorAdapter ada = new TableCursorAdapter(getApplicationContext(), c, col);
            list.setAdapter(ada);
            ada.notifyDataSetChanged();

        }catch(Exception e){
            // When the query fails the list keeps the adapter whose cursor was just set to null,
            // so it shows no rows.
            WSUtil.saveExceptionInfo(new WSException(e));
        }finally{
            try{
                // Null goes in place of the cursor, so Close does not receive the cursor the
                // adapter is still using.
                WSModel.Close(null, db, wsdb);
            }catch(Exception e){

            }
        }
    }

    // 조회 결과의 각 행을 "컬럼 : 값" 목록으로 표시
    private class TableCursorAdapter extends CursorAdapter {

        /**
         * Raw text of the column field when the query was built; bindView uses it to choose which
         * columns to show.
         */
        private String col = StringUtils.EMPTY;

        public TableCursorAdapter(Context context, Cursor c, String col) {
            // false turns off auto-requery, so the adapter shows only what the cursor held when it
            // was run.
            super(context, c, false);
            this.col = col;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // The inflated item layout is expected to be a ViewGroup; reused rows are cleared
            // first so old TextViews are not stacked.
            ViewGroup listbox = (ViewGroup)view;
            listbox.removeAllViews();

            // An empty or lone "*" column field shows every cursor column by position, including
            // the added _id.
            if(col.isEmpty() || col.trim().equals("*")){
                for(int idx = 0, ccount = cursor.getColumnCount(); idx < ccount ; idx++ ){
                    String colname = cursor.getColumnName(idx);
                    String value = cursor.getString(idx);

                    TextView tv = new TextView(MonitorActivity.this);
                    tv.setText(colname +" : " + value);
                    listbox.addView(tv);
                }
            }else{
                // Splits on commas and trims each name, so "id, name" becomes id and name; the
                // added _id is not shown in this branch.
                String[] cols = StringUtils.stripAll(StringUtils.split(col,","));

                for( String colname : cols ){

                    // Looks each name up by column index in the result, so a name must match a
                    // column that the SELECT returned.
                    String value = cursor.getString(cursor.getColumnIndex(colname));

                    TextView tv = new TextView(MonitorActivity.this);
                    tv.setText(colname +" : " + value);
                    listbox.addView(tv);
                }
            }

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = null;
            try{
                String service = Context.LAYOUT_INFLATER_SERVICE;
                LayoutInflater li = (LayoutInflater)context.getSystemService(service);
                // Inflates the row layout with attachToRoot false, because the list attaches the
                // row itself.
                v = li.inflate(R.layout.more_monitor_content_item, parent, false);
            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
            // When inflation fails, the error is recorded and null is returned.
            return v;
        }
    }

}
