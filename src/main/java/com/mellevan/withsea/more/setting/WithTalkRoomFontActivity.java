/*
 * Lets the user choose one of four talk room font sizes, stored as the strings "10", "14", "18" or
 * "22" under the WSStatusTypeEnum.setSmall status key. onCreate binds the four rows and their
 * boxes in setView, then shows the stored size in setData, then routes row taps to onClick in
 * setEvent. A tap on an unchecked row stores the new size through checkProc, which also resyncs
 * the boxes. After any tap, every row is reset to white and only the tapped row is highlighted. A
 * failure in any setup step is wrapped in WSException and saved, and the steps after it are
 * skipped.
 */
package com.mellevan.withsea.more.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.mellevan.withsea.R;
import com.mellevan.withsea.common.WSAppCompatActivity;
import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

public class WithTalkRoomFontActivity extends WSAppCompatActivity implements View.OnClickListener {
    
    /**
     * setSmall, setMedium, setLarge and setHuge stand for the sizes "10", "14", "18" and "22". For
     * those four values, checkProc leaves exactly one of them checked.
     */
    private CheckBox setFont, setSmall, setMedium, setLarge, setHuge;
    
    /**
     * Tappable rows that hold the boxes; their background colour marks the chosen size, and their
     * clicks drive onClick.
     */
    private View setSmalllayout, setMediumlayout, setLargelayout, setHugelayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.more_withtalkroom_font_activity);
            setBackTitle(getString(R.string.title_activity_font));
            // setView must run first, because setData and setEvent read the fields it assigns; if
            // it throws, the view fields stay null and the later steps are not run.
            setView();
            setData();
            setEvent();
        } catch(Exception e) {
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setView() throws WSException{
        try{
            setSmalllayout = findViewById(R.id.set_fontslayout);
            setMediumlayout = findViewById(R.id.set_fontmlayout);
            setLargelayout = findViewById(R.id.set_fontllayout);
            setHugelayout = findViewById(R.id.set_fontxlLayout);
            setSmall = (CheckBox)findViewById(R.id.set_font_s);
            setMedium = (CheckBox)findViewById(R.id.set_font_m);
            setLarge = (CheckBox)findViewById(R.id.set_font_l);
            setHuge = (CheckBox)findViewById(R.id.set_font_xl);
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    
    private void setData() throws WSException{
        try{
            // An empty stored value defaults to "14", the medium size. A stored value outside the
            // four known strings leaves every box unchecked and every row unhighlighted.
            if(WSUtil.getStatus(WSStatusTypeEnum.setSmall).isEmpty()){
                WSUtil.setStatus(WSStatusTypeEnum.setSmall, "14");
            }
            if(WSUtil.getStatus(WSStatusTypeEnum.setSmall).equals("10")){
                setSmall.setChecked(true);
                setLayoutBackground(setSmalllayout, R.color.C_sub_theme1);
            }
            if(WSUtil.getStatus(WSStatusTypeEnum.setSmall).equals("14")){
                setMedium.setChecked(true);
                setLayoutBackground(setMediumlayout, R.color.C_sub_theme1);
            }
            if(WSUtil.getStatus(WSStatusTypeEnum.setSmall).equals("18")){
                setLarge.setChecked(true);
                setLayoutBackground(setLargelayout, R.color.C_sub_theme1);
            }
            if(WSUtil.getStatus(WSStatusTypeEnum.setSmall).equals("22")){
                setHuge.setChecked(true);
                setLayoutBackground(setHugelayout, R.color.C_sub_theme1);
            }
        } catch(Exception e){
            throw new WSException(e);
        }
    }
    
    private void setEvent() throws WSException{
        try{
            setSmalllayout.setOnClickListener(this);
            setMediumlayout.setOnClickListener(this);
            setLargelayout.setOnClickListener(this);
            setHugelayout.setOnClickListener(this);
        } catch(Exception e){
            throw new WSException(e);
        }
    }
    
    public void onClick(View v){
        try{
            // The isChecked guards skip storing when the row of the size already chosen is tapped;
            // the highlighting below still runs for that row.
            if(v.equals(setSmalllayout) && !setSmall.isChecked()){
                checkProc("10");
            }else if(v.equals(setMediumlayout) && !setMedium.isChecked()){
                checkProc("14");
            }else if(v.equals(setLargelayout) && !setLarge.isChecked()){
                checkProc("18");
            }else if(v.equals(setHugelayout) && !setHuge.isChecked()){
                checkProc("22");
            }
            
            // Clears all highlights, then colours only the tapped view. For example, tapping the
            // large row stores "18", checks setLarge, and leaves only that row in the sub theme
            // colour; if no box is checked, the tapped row stays white.
            removeLayoutBackground();
            if(!setSmall.isChecked() && !setMedium.isChecked() && !setLarge.isChecked() && !setHuge.isChecked()){
                setLayoutBackground(v,R.color.C_white);
            }else{
                setLayoutBackground(v,R.color.C_sub_theme1);
            }
        } catch(Exception e){
            WSUtil.saveExceptionInfo(new WSException(e));
        }
    }
    
    private void checkProc(String size) throws WSException{
        try{
        	// The size is persisted first. Then all four boxes are cleared and only the matching
        	// one is checked, so a size outside the four values leaves none checked.
        	WSUtil.setStatus(WSStatusTypeEnum.setSmall,size);
            setSmall.setChecked(false);          
            setMedium.setChecked(false);         
            setLarge.setChecked(false);           
            setHuge.setChecked(false);  
            if(size.equals("10")){
                setSmall.setChecked(true);
            }
            if(size.equals("14")){
                setMedium.setChecked(true);
            }
            if(size.equals("18")){
                setLarge.setChecked(true);
            }
            if(size.equals("22")){
                setHuge.setChecked(true);
            }
        }catch(Exception e){
            throw new WSException(e);
        }
    }
    
    @SuppressWarnings("deprecation")
    private void setLayoutBackground(View layout, int id){
        // Resources.getDrawable(int) is deprecated, hence the suppression; the colour resource is
        // applied as the row's background drawable.
        layout.setBackground(getResources().getDrawable(id));
    }

    private void removeLayoutBackground(){
        setLayoutBackground(setSmalllayout, R.color.C_white);
        setLayoutBackground(setMediumlayout, R.color.C_white);
        setLayoutBackground(setLargelayout, R.color.C_white);
        setLayoutBackground(setHugelayout, R.color.C_white);
    }
}
