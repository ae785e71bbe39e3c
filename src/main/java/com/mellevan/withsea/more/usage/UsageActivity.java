/*
 * Shows one month of daily satellite usage for a vessel as a combined chart, with bars for usage
 * and a line for count. setView reads the current year and month and the vessel list, then
 * chartView rebuilds the chart from the database through setData and the two generate methods. The
 * date picker and the vessel dialog change searchYear, searchMonth or vesselSeq and then change
 * dateText or vesselSelectName, whose text watchers rebuild the chart. The refresh menu item
 * checks connectivity and hands a UsageDataWorker to mConnection. The USAGE_REFRESH broadcast then
 * redraws the chart and re-enables the button.
 */
package com.mellevan.withsea.more.usage;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAlert;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.model.usage.UsageVesselModel;
import com.mellevan.withsea.model.usage.UsedVolumeModel;
import com.mellevan.withsea.more.serviceworker.UsageDataWorker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.MonthYearPicker;
import com.mellevan.withsea.util.WSUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UsageActivity extends WSAppCompatActivity implements View.OnClickListener {

    private TextView vesselSelectName;
    private TextView allotSize;
    private TextView volumeTotal;
    private TextView countTotal;
    private TextView dateText;

    private ListView vesselNameList;

    private MonthYearPicker monthYearPicker;

    /**
     * Both values describe the period shown; searchMonth is 1-based (1–12), unlike Calendar.MONTH,
     * and is zero-padded by monthFormatter whenever it becomes a query key.
     */
    private int searchYear;
    private int searchMonth;

    /**
     * Index into vesselList for the selected vessel; it must stay a valid index whenever
     * vesselList is non-empty, because the chart code and the refresh request read
     * vesselList.get(vesselSeq).
     */
    private int vesselSeq = 0;

    private MenuItem refreshBtn;

    private List<UsageVesselModel> vesselList;
    /**
     * existVolumeList holds the rows read from the database; usedVolumeList always has one entry
     * per day of the month, where index = day - 1.
     */
    private List<UsedVolumeModel> existVolumeList;
    private List<UsedVolumeModel> usedVolumeList;

    private static AlertDialog alertDialog;

    private CombinedChart usageChart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setView runs before setEvent and the listeners because they use the views it looks up.
        // The watchers are attached after setView sets the first date and vessel texts, so those
        // texts do not start a second rebuild. Any failure is logged instead of ending the
        // activity.
        try {
            setContentView(R.layout.more_stat_activity);

            setBackTitle(getString(R.string.title_activity_stat));
            setView(vesselSeq);
            setEvent();
            registReceiver();
            monthYearPickerListener();
            dateListener();
            vesselListener();
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * 위성 데이터 서버 요청
     **/
    private void requestUsageInfo() throws WSException {
        try {
            // With no vessels nothing is sent. Otherwise the request carries the year, the
            // zero-padded month (month 3 becomes "03") and the selected vessel's PIK.
            if (vesselList.size() != 0) {
                UsageDataWorker usageDataWorker = new UsageDataWorker(this);
                usageDataWorker.init(String.valueOf(searchYear), monthFormatter(searchMonth), true, vesselList.get(vesselSeq).getPIK());
                // The result comes back as the broadcast registered in registReceiver, not as a
                // return value.
                mConnection.work(usageDataWorker);
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * Broadcast receiver 등록
     */
    private void registReceiver() throws WSException {
        try {
            // The action string must match the one broadcast after new usage data is stored, or
            // the chart and the refresh button are never updated.
            registWSReceiver(this.VolumeDataResponseReceiver, new IntentFilter("com.mellevan.USAGE_REFRESH_INTENT"));
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * UI 초기 작업.
     *
     * @throws WSException
     */
    private void setView(int vesselPosition) throws WSException {
        try {
            vesselSeq = vesselPosition;

            vesselSelectName = (TextView) findViewById(R.id.vesselSelectName);
            allotSize = (TextView) findViewById(R.id.all_total_byte_size);
            volumeTotal = (TextView) findViewById(R.id.total_byte_size);
            countTotal = (TextView) findViewById(R.id.total_count);
            dateText = (TextView) findViewById(R.id.text_date);

            Calendar calen = Calendar.getInstance();

            searchYear = calen.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to keep searchMonth in the 1–12 range
            // used by the labels and query keys.
            searchMonth = calen.get(Calendar.MONTH) + 1;

            dateText.setText(searchYear + getString(R.string.label_date_year_txt) + " " + searchMonth + getString(R.string.label_date_month_txt));

            vesselList = UsageVesselModel.getVesselDataList();

            // An empty vessel list leaves the name text unset and skips every PIK lookup below.
            if (vesselList.size() != 0) {
                vesselSelectName.setText(vesselList.get(vesselSeq).getVESSELNAME());
            }

            chartView();

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void chartView() throws WSException {
        try {
            // setData must run first because it fills usedVolumeList, which sizes the x labels and
            // feeds both generate methods.
            setData();

            usageChart = (CombinedChart) findViewById(R.id.chart1);
            usageChart.setBackgroundColor(Color.WHITE);
            usageChart.setDrawGridBackground(false);
            usageChart.setDrawBarShadow(false);
            usageChart.setDescription(getString(R.string.label_usagechart_descript));


            YAxis rightAxis = usageChart.getAxisRight();
            rightAxis.setDrawGridLines(false);
            // Both axes start at 0. Their maximums are set later by generateLineData (right) and
            // generateBarData (left).
            rightAxis.setAxisMinValue(0f);

            YAxis leftAxis = usageChart.getAxisLeft();
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisMinValue(0f);

            XAxis xAxis = usageChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            // The x labels are day numbers, so a 30-day month gives "1" to "30", matching the
            // entry indexes 0 to 29.
            String[] dataArr = new String[usedVolumeList.size()];
            for (int idx = 0; idx < usedVolumeList.size(); idx++) {
                dataArr[idx] = "" + (idx + 1);
            }

            CombinedData data = new CombinedData(dataArr);

            // Both data sets go into one CombinedData: the count line is drawn on the right axis
            // and the usage bars on the left.
            LineData lineData = generateLineData();
            data.setData(lineData);

            BarData barData = generateBarData();
            data.setData(barData);

            usageChart.setData(data);

            usageChart.invalidate();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 데이터베이스에서 사용량 목록 가져오기
     */
    private void setData() throws WSException {
        try {
            setUsedVolumeList();
            setVolumeTotalInfo();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 데이터베이스에서 월별 사용량 가져와서 UsedVolumeModel에 셋팅 후 정렬하여 usedVolumeList 에 넣기
     */
    private void setUsedVolumeList() throws WSException {
        try {
            // The list is rebuilt on each call, so a change of vessel or month never leaves days
            // from the previous view.
            usedVolumeList = new ArrayList<UsedVolumeModel>();

            // Get date's max number;
            Calendar calendar = Calendar.getInstance();
            // The month is set back to 0-based, on day 1, so that getActualMaximum returns the
            // length of that month, for example 29 for February in a leap year.
            calendar.set(searchYear, searchMonth - 1, 1);

            int maxDate = calendar.getActualMaximum(Calendar.DATE);

            // Initialize for usedVolumeList
            for (int i = 1; i <= maxDate; i++) {
                UsedVolumeModel uvm = new UsedVolumeModel();

                // Days with no stored row keep these "0" strings, so they plot as zero and still
                // parse as numbers in the generate methods.
                uvm.setSATELLITECOUNT("0");
                uvm.setSATELLITEUSAGE("0");

                usedVolumeList.add(uvm);
            }

            if (vesselList.size() != 0) {
                // Away from SHORE the device's own PIK from status is used; at SHORE the PIK of
                // the vessel picked in the dialog is used. The key is "year-MM".
                if (!"SHORE".equals(WSUtil.getStatus(WSStatusTypeEnum.place))) {
                    existVolumeList = UsedVolumeModel.selectUsedVolume(searchYear + "-" + monthFormatter(searchMonth), WSUtil.getStatus(WSStatusTypeEnum.pik));
                } else {
                    existVolumeList = UsedVolumeModel.selectUsedVolume(searchYear + "-" + monthFormatter(searchMonth), vesselList.get(vesselSeq).getPIK());
                }

                // Insert current data to usedVolumeList
                for (UsedVolumeModel uvm : existVolumeList) {
                    // getDATE is read as the day of the month, so "05" becomes index 4. Removing
                    // and then adding at the same index replaces the placeholder and keeps the
                    // size. If two rows share a day, the later one wins. A day outside the month
                    // raises an exception, which is rethrown as WSException.
                    int insertIdx = Integer.parseInt(uvm.getDATE()) - 1;

                    usedVolumeList.remove(insertIdx);
                    usedVolumeList.add(insertIdx, uvm);
                }
            }
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 선택된 Vessel Name 의 월별 총 사용량 가져오기
     */
    private void setVolumeTotalInfo() throws WSException {
        try {
            if (vesselList.size() != 0) {
                UsedVolumeModel uvm;

                // The same place rule as in setUsedVolumeList picks the PIK for the monthly
                // totals.
                if (!"SHORE".equals(WSUtil.getStatus(WSStatusTypeEnum.place))) {
                    uvm = UsedVolumeModel.selectVolumeTotal(searchYear + "-" + monthFormatter(searchMonth), WSUtil.getStatus(WSStatusTypeEnum.pik));
                } else {
                    uvm = UsedVolumeModel.selectVolumeTotal(searchYear + "-" + monthFormatter(searchMonth), vesselList.get(vesselSeq).getPIK());
                }

                // The three totals are written only when vessels exist; otherwise the texts keep
                // their previous values.
                volumeTotal.setText(String.valueOf(uvm.getSATELLITEUSAGETOTAL()));
                countTotal.setText(String.valueOf(uvm.getSATELLITECOUNT()));
                allotSize.setText(String.valueOf(uvm.getSATELLITEALLOW()));
            }

        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 데이터 삽입 및 그래프 생성
     *
     * @return LineData
     */
    private LineData generateLineData() throws WSException {
        // The chart is cleared before its right-axis maximum is reset below.
        usageChart.clear();

        LineData lineData = new LineData();

        int maxCount = 0;

        try {
            ArrayList<Entry> entries = new ArrayList<Entry>();

            int index = 0;

            for (UsedVolumeModel m : usedVolumeList) {

                // A BarEntry serves as a plain Entry for the line. Its x index is the list
                // position, which is day - 1, and its y value is the parsed count. The model is
                // attached with setData.
                BarEntry bar = new BarEntry(Float.parseFloat(m.getSATELLITECOUNT()), index);

                bar.setData(m);
                entries.add(bar);

                index++;

                if (m.getSEARCHDATE().equals(searchYear + "-" + monthFormatter(searchMonth)) && m.getPIK().equals(vesselList.get(vesselSeq).getPIK())) {
                    // Each matching day adds 1 of headroom to its count, and the largest result is
                    // kept: counts 3 and 7 give an axis maximum of 8. If nothing matches, maxCount
                    // stays 0 and the axis falls back to 10.
                    int thisAmount = Integer.parseInt(m.getSATELLITECOUNT()) + 1;
                    maxCount = maxCount > thisAmount ? maxCount : thisAmount;
                }
            }

            LineDataSet lineDataSet = new LineDataSet(entries, getString(R.string.label_satellite_count));
            lineDataSet.setValueFormatter(new CustomFormatter());

            lineDataSet.setColor(Color.rgb(240, 238, 70));
            lineDataSet.setLineWidth(1.5f);
            lineDataSet.setCircleColor(Color.rgb(240, 238, 70));
            lineDataSet.setCircleSize(2.5f);
            lineDataSet.setDrawCubic(true);
            lineDataSet.setDrawValues(true);
            lineDataSet.setValueTextSize(10f);
            lineDataSet.setValueTextColor(Color.rgb(240, 238, 70));
            lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);

            // Set axis max value of max amount
            usageChart.getAxisRight().setAxisMaxValue((float) (maxCount > 0 ? maxCount : 10));

            lineData.addDataSet(lineDataSet);

            return lineData;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    /**
     * 데이터 삽입 및 그래프 생성
     *
     * @return BarData
     */
    private BarData generateBarData() throws WSException {
        usageChart.clear();

        BarData barData = new BarData();

        // The bar axis never goes below 100. Each matching day's usage plus 100 can raise it:
        // usage 250 gives 350.
        int maxAmount = 100;

        try {
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            int index = 0;

            for (UsedVolumeModel m : usedVolumeList) {

                BarEntry bar = new BarEntry(Float.parseFloat(m.getSATELLITEUSAGE()), index);

                bar.setData(m);
                entries.add(bar);

                index++;

                if (m.getSEARCHDATE().equals(searchYear + "-" + monthFormatter(searchMonth)) && m.getPIK().equals(vesselList.get(vesselSeq).getPIK())) {
                    // Usage goes through parseInt here but through parseFloat above, so a
                    // non-integer usage string throws here and is rethrown as WSException.
                    int thisAmount = Integer.parseInt(m.getSATELLITEUSAGE()) + 100;
                    maxAmount = maxAmount > thisAmount ? maxAmount : thisAmount;
                }
            }


            BarDataSet barDataSet = new BarDataSet(entries, getString(R.string.label_satellite_usage));
            barDataSet.setValueFormatter(new CustomFormatter());

            barDataSet.setColor(Color.rgb(60, 220, 78));
            barDataSet.setValueTextColor(Color.rgb(60, 220, 78));

            barDataSet.setValueTextSize(10f);
            barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

            // Set axis max value of max amount
            usageChart.getAxisLeft().setAxisMaxValue(maxAmount);

            barData.addDataSet(barDataSet);

            return barData;
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private void setEvent() throws WSException {
        try {
            // Only the vessel name is wired here. The date changes only through the picker's OK
            // callback, opened by show.
            vesselSelectName.setOnClickListener(this);
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    public void onClick(View v) {
        if (v.equals(vesselSelectName)) {
            // The vessel dialog opens only at SHORE with at least one vessel; otherwise the click
            // does nothing.
            if ("SHORE".equals(WSUtil.getStatus(WSStatusTypeEnum.place)) && vesselList.size() != 0) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                LayoutInflater inflater = getLayoutInflater();
                View convertTitleView = inflater.inflate(R.layout.vessel_list_title, null);
                View convertView = inflater.inflate(R.layout.vessel_list_item, null);

                alertDialog.setCustomTitle(convertTitleView);
                alertDialog.setView(convertView);

                ArrayList<String> vesselArrayList = new ArrayList<String>();

                for (int i = 0; i < vesselList.size(); i++) {
                    // List 형태로 생성된 데이터를 배열로 넣는다
                    String vesselName = vesselList.get(i).getVESSELNAME();
                    vesselArrayList.add(vesselName);
                }

                ArrayAdapter<String> vesselAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_list_item_single_choice, vesselArrayList);

                vesselNameList = (ListView) convertView.findViewById(R.id.vesselListView);
                vesselNameList.setAdapter(vesselAdapter);
                // The current selection is checked in advance so the single-choice list opens on
                // the vessel already shown.
                vesselNameList.setItemChecked(vesselSeq, true);
                final AlertDialog dialog = alertDialog.show();
                dialog.show();

                vesselNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        try {
                            dialog.dismiss();
                            // setText fires vesselListener's rebuild while vesselSeq still holds
                            // the old index, so the explicit chartView after the assignment is
                            // what draws the newly chosen vessel.
                            vesselSelectName.setText(vesselList.get(position).getVESSELNAME());

                            vesselSeq = position;
                            chartView();
                        } catch (Exception e) {
                            WSUtil.saveExceptionInfo(new WSException(e));
                        }

                    }
                });
            }
        }
    }

    /**
     * 선박명 변경 이벤트
     */
    private void vesselListener() {
        // Rebuilds on every setText of the vessel name, including one that sets the same name
        // again.
        vesselSelectName.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    chartView();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * 날짜 변경 이벤트
     */
    private void dateListener() {
        // The date text is the channel from the picker to the chart. The picker callback updates
        // searchYear and searchMonth before it sets this text, so the rebuild reads the new
        // period.
        dateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    chartView();
                } catch (Exception e) {
                    WSUtil.saveExceptionInfo(new WSException(e));
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * 연,월 피커 OK버튼 클릭 이벤트.
     */
    private void monthYearPickerListener() {
        monthYearPicker = new MonthYearPicker(this);
        monthYearPicker.build(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                searchYear = monthYearPicker.getSelectedYear();
                // 1 is added so the value matches the 1-based searchMonth used everywhere else.
                searchMonth = monthYearPicker.getSelectedMonth() + 1;

                // Uses the same text format as setView, so the label looks the same after a pick
                // as at startup.
                String date = searchYear + getString(R.string.label_date_year_txt) + " " + searchMonth + getString(R.string.label_date_month_txt);
                dateText.setText(date);
            }
        }, null);
    }

    public void show(View view) throws WSException {
        try {
            monthYearPicker.show();
        } catch (Exception e) {
            throw new WSException(e);
        }
    }

    private String monthFormatter(int month) {
        String monthFormat;

        // Pads to two digits: 3 becomes "03" and 12 stays "12", to match the "year-MM" keys.
        monthFormat = String.format("%02d", month);

        return monthFormat;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stat, menu);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() != R.id.usage_reload) {
                return super.onOptionsItemSelected(item);
            }

            // Kept in a field so the broadcast receiver can re-enable the button after the data
            // arrives.
            refreshBtn = item;

            ConnectivityManager ConnManager = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo wifiNetworkInfo = ConnManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            android.net.NetworkInfo mobileNetworkInfo = ConnManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // These are nullable Booleans, so a network type whose info is missing, or whose check
            // throws (caught just below), stays null rather than true. If the wifi check throws,
            // the mobile check is skipped.
            Boolean isWifiConn = null;
            Boolean isMobileConn = null;

            try {
                isWifiConn = wifiNetworkInfo.isConnected();
                isMobileConn = mobileNetworkInfo.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (item.getItemId() == R.id.usage_reload) {
                // The button stays disabled until the broadcast receiver re-enables it or the
                // no-network branch below does.
                refreshBtn.setEnabled(false);
            }

            // A missing network type counts as not connected
            if (Boolean.TRUE.equals(isWifiConn) || Boolean.TRUE.equals(isMobileConn)) {
                requestUsageInfo();
            } else {
                WSAlert.show(this, R.string.msg_connection_server_not);
                refreshBtn.setEnabled(true);
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        // Items other than usage_reload go straight to the superclass and trigger no request.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds the chart from the database after the worker stores new data, shows a refresh
     * notice and re-enables the refresh button. Any failure is logged.
     */
    private BroadcastReceiver VolumeDataResponseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                chartView();

                WSAlert.show(UsageActivity.this, R.string.msg_usage_refresh);

                refreshBtn.setEnabled(true);
            } catch (Exception e) {
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };
}
