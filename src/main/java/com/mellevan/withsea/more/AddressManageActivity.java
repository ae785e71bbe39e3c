/*
 * Lets the user choose the server address, port and file-server port the app connects to, and
 * stores the choice through WSUtil's status values. onCreate loads the stored values, fills in
 * Wi-Fi-based defaults when they are empty, then mirrors them onto two radio groups and two text
 * fields. The confirm listener reads the radio groups back, resolves a concrete address and both
 * ports, writes all three status keys, refreshes the inherited connection and closes the screen.
 */
package com.mellevan.withsea.more;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class AddressManageActivity extends WSAppCompatActivity {
    private RadioButton btn1;
    private RadioButton btn2;
    private RadioButton radio0;
    private RadioButton radio1;
    private RadioButton radio2;
    private EditText ip;
    private EditText port;
    private Button btn;
    /**
     * Presets: IN_ values belong to the btn1 group and OUT_ values to the btn2 group; inside each
     * group SHORE pairs with radio0 and VESSEL with radio1, and both inside hosts share one port
     * pair.
     */
    private String IN_SHORE_IP= "192.168.0.223";
    private String IN_VESSEL_IP= "192.168.0.78";
    private String IN_PORT= "9090";
    private String IN_FILEPORT= "9089";
    private String OUT_SHORE_IP= "203.0.113.140";
    private String OUT_SHORE_PORT= "29223";
    private String OUT_SHORE_FILEPORT= "28223";
    private String OUT_VESSEL_IP= "203.0.113.139";
    private String OUT_VESSEL_PORT= "29078";
    private String OUT_VESSEL_FILEPORT= "28078";

    /**
     * Keeps the file port loaded in onCreate, because the screen has no field for it and the
     * manual option (radio2) needs one.
     */
    private String filePort; //사용자 직접입력시 기본값으로 fileport 사용

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            String s_name = "";
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The SSID can come wrapped in double quotes, so they are stripped before comparing;
            // if it is null, s_name stays empty and the outside defaults are chosen.
            String ssid = wifiInfo.getSSID();

            if(ssid!=null) {
                s_name = wifiInfo.getSSID().replace("\"", "");
            }

            setContentView(R.layout.address_manage_activity);
            setBackTitle(getString(R.string.title_activity_adress_manage));

            btn1=(RadioButton)findViewById(R.id.btn1);
            btn2=(RadioButton)findViewById(R.id.btn2);
            radio0=(RadioButton)findViewById(R.id.radio0);
            radio1=(RadioButton)findViewById(R.id.radio1);
            radio2=(RadioButton)findViewById(R.id.radio2);
            ip=(EditText) findViewById(R.id.inputIp);
            port=(EditText) findViewById(R.id.inputPort);
            btn=(Button) findViewById(R.id.confirm_btn);

            String c_ip = WSUtil.getStatus(WSStatusTypeEnum.c_ip); //직접입력한 ip (아니면 자동으로 라디오 버튼 이용)
            String c_port = WSUtil.getStatus(WSStatusTypeEnum.c_port); //직접입력한 port (아니면 자동으로 라디오 버튼 이용)
            String c_filePort = WSUtil.getStatus(WSStatusTypeEnum.c_filePort); //파일서버 포트

            // Defaults apply only when nothing is stored: one of the two named networks gives the
            // inside shore address, any other network gives the outside shore address.
            if (c_ip.isEmpty()){
                if(s_name.equals("Mellevan") || s_name.equals("Mellevan_5Ghz")) {
                    c_ip = IN_SHORE_IP;
                } else {
                    c_ip = OUT_SHORE_IP;
                }
            }
            // The port default is chosen separately from the address and also overwrites the file
            // port, so a stored file port survives only while a port is stored too.
            if (c_port.isEmpty()){
                if(s_name.equals("Mellevan") || s_name.equals("Mellevan_5Ghz")) {
                    c_port = IN_PORT;
                    c_filePort = IN_FILEPORT;
                } else {
                    c_port = OUT_SHORE_PORT;
                    c_filePort = OUT_SHORE_FILEPORT;
                }
            }
            /*기존 ip값(c_ip, c_port)과 라디오버튼 동일화하기*/
            if(c_ip.equals(OUT_SHORE_IP) || c_ip.equals(OUT_VESSEL_IP))
                btn2.setChecked(true);
            else
                btn1.setChecked(true);

            // radio0 or radio1 is checked only on an exact preset match; any other address, such
            // as one typed earlier, checks radio2, and btn1 stays checked because it is not an
            // outside preset.
            if(c_ip.equals(IN_SHORE_IP) || c_ip.equals(OUT_SHORE_IP))
                radio0.setChecked(true);
            else if(c_ip.equals(IN_VESSEL_IP) || c_ip.equals(OUT_VESSEL_IP))
                radio1.setChecked(true);
            else
                radio2.setChecked(true);

            ip.setText(c_ip);
            port.setText(c_port);
            filePort = c_filePort;

            btn.setOnClickListener(onClickListener);
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    /**
     * Shifts each byte out and masks it with 0xFF, most significant byte first, so negative ints
     * still give four parts between 0 and 255.
     */
    public String intToIp(int i) throws WSException {
        try {
            String ret = ( i >> 24 & 0xFF) + "." +
                    ((i >> 16 ) & 0xFF) + "." +
                    ((i >> 8 ) & 0xFF) + "." +
                    ( i & 0xFF) ;
            return ret;
        } catch (Exception e){
            throw new WSException(e);
        }
    }


    /**
     * btn1 selects the inside presets and anything else the outside ones; radio2 in either group
     * takes the typed address and port plus the remembered file port. All three keys are written
     * before refreshConnection is called, and only then does the screen finish.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try {
                String c_ip, c_port, c_filePort;

                if(btn1.isChecked()) {
                    c_port = IN_PORT;
                    c_filePort = IN_FILEPORT;
                    if(radio0.isChecked()) {
                        c_ip = IN_SHORE_IP;
                    }else if(radio1.isChecked()) {
                        c_ip = IN_VESSEL_IP;
                    }else {
                        c_ip = ip.getText().toString();
                        c_port = port.getText().toString();
                        c_filePort = filePort;
                    }
                }else {
                    if(radio0.isChecked()) {
                        c_ip = OUT_SHORE_IP;
                        c_port = OUT_SHORE_PORT;
                        c_filePort = OUT_SHORE_FILEPORT;
                    }else if(radio1.isChecked()) {
                        c_ip = OUT_VESSEL_IP;
                        c_port = OUT_VESSEL_PORT;
                        c_filePort = OUT_VESSEL_FILEPORT;
                    }else {
                        c_ip = ip.getText().toString();
                        c_port = port.getText().toString();
                        c_filePort = filePort;
                    }
                }

                WSUtil.setStatus(WSStatusTypeEnum.c_ip, c_ip);
                WSUtil.setStatus(WSStatusTypeEnum.c_port, c_port);
                WSUtil.setStatus(WSStatusTypeEnum.c_filePort, c_filePort);
                mConnection.refreshConnection();
                finish();
            }catch(Exception e){
                WSUtil.saveExceptionInfo(new WSException(e));
            }
        }
    };



    /**
     * Returns true without inflating items, so no menu entries appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The settings item is consumed without any action; other items go to the base class.
            if (id == R.id.action_settings) {
                return true;
            }
        } catch (Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }

        return super.onOptionsItemSelected(item);
    }
}
